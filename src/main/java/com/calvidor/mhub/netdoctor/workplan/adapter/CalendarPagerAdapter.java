/*
 * Supplies the months of the calendar view as pager pages, each a seven-column grid backed by its
 * own CalendarDataAdapter. Page position p shows month p + 1 counted from 1970. Destroyed grids go
 * into a queue, and getPagerView reuses them by switching their adapter to the new month.
 * setPrimaryItem hands the visible page's adapter to the calendar view.
 */
package com.calvidor.mhub.netdoctor.workplan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calvidor.mhub.netdoctor.workplan.widget.ExpandGridView;
import com.calvidor.mhub.netdoctor.workplan.widget.CalvidorCalendarView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The ViewPager adapter
 */
public class CalendarPagerAdapter extends PagerAdapter {
    private CalvidorCalendarView mCalendarView;
    private Queue<View> mRecycleBin;
    private float mDensity;

    public CalendarPagerAdapter(CalvidorCalendarView calendarView) {
        mCalendarView = calendarView;
        mDensity = mCalendarView.getContext().getResources().getDisplayMetrics().density;
        mRecycleBin = new LinkedList<View>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getPagerView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mRecycleBin.add((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The maximum int lets paging run on practically without end, and each position still maps
        // straight to a month.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is always the GridView that getPagerView returned, so the casts to it and to
        // its adapter hold.
        mCalendarView.setCurrentAdapter((CalendarDataAdapter) ((GridView) object).getAdapter());
    }

    /**
     * 获取每个item的实体
     * 
     * @param container 父容器
     * @param position item位置
     * @return View
     */
    private View getPagerView(ViewGroup container, int position) {
        final GridView gv;
        int monthsFrom1970 = position + 1;
        if (mRecycleBin.isEmpty()) {
            gv = new ExpandGridView(mCalendarView.getContext());
            gv.setNumColumns(7);
            // This is one dp in pixels, truncated; e.g. a density of 1.5 gives a 1-pixel gap.
            gv.setHorizontalSpacing((int) mDensity);
            gv.setVerticalSpacing((int) mDensity);
            gv.setStretchMode(ExpandGridView.STRETCH_COLUMN_WIDTH);

            CalendarDataAdapter adapter = new CalendarDataAdapter(mCalendarView, monthsFrom1970);
            gv.setAdapter(adapter);
            // Only new adapters are registered here, because a reused grid's adapter was
            // registered when it was created.
            mCalendarView.addDataAdapter(adapter);
        } else {
            gv = (GridView) mRecycleBin.poll();
            CalendarDataAdapter adapter = (CalendarDataAdapter) gv.getAdapter();
            // monthChanged resets the reused adapter's month state and redraws its grid.
            adapter.monthChanged(monthsFrom1970);
        }
        container.addView(gv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return gv;
    }
}
