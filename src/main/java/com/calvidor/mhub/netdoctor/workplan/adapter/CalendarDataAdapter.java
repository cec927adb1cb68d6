/*
 * Fills a 42-cell, seven-column grid with the days of one month, counted as months since 1970, and
 * keeps the selected day in step with the shared calendar view. init works out the month length,
 * the starting column and the work plan flags. getView binds each cell and records it by day.
 * selectedDay moves the highlight, writes the month and day back to the calendar view and fires
 * its callback. A month change must go through monthChanged so that init runs before the grid is
 * redrawn.
 */
package com.calvidor.mhub.netdoctor.workplan.adapter;

import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.manager.WorkPlanManager;
import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;
import com.calvidor.mhub.netdoctor.workplan.widget.CalvidorCalendarView;

/**
 * The GridView adapter
 */
public class CalendarDataAdapter extends BaseAdapter {
    private static final String TEXT_COLOR_TODAY = "#FF5D07"; // 今天字体颜色
    private static final String TEXT_COLOR_SELECTED = "#FFFFFF"; // 点击之后字体颜色

    private static final String TEXT_COLOR_DEFAULT = "#2B2B2B"; // 默认字体的颜色
    private static final String TEXT_COLOR_WEEKEND = "#B0B2B4"; // 周末字体颜色

    private static final String BG_COLOR_SELECTED = "#5ECCFF"; // 选中日期的背景颜色
    private static final String BG_COLOR_DEFAULT = "#ECF3F5"; // 日期的背景颜色
    public static final int IMAGE_VALID = R.drawable.icon_star; // 彩色的星
    public static final int IMAGE_INVALID = R.drawable.icon_star_gray; // 灰色的星

    // The number of days in the month.
    private int mSumDayOfMonth;

    // Months from 1970 until to the displayed month.
    private int mMonthsFrom1970;

    // Days of the month that have work plans.
    private SparseBooleanArray mFlagMap;

    /**
     * Every month's adapter shares this view. It holds the selected month and day that getView and
     * selectedDay read and write, and it receives the selection callback.
     */
    private CalvidorCalendarView mCalendarView;
    // The layout inflater from the Context
    private LayoutInflater mInflater;
    // The data manager for get the work plan flags
    private WorkPlanManager mDataManager;

    // The current month of system.
    private int mSystemMonthFrom1970;

    // The current day of the month of system.
    private int mSystemDay;

    // The first weekday of the month.
    private int mFirstWeekdayOfMonth;

    /**
     * The cell that is currently highlighted. Its background and text color are restored before
     * another cell takes the highlight.
     */
    private View mSelectedView;

    // Hold all item views and put into the SparseArray.
    private SparseArray<View> mItemViews;

    public CalendarDataAdapter(CalvidorCalendarView calendarView, int monthsFrom1970) {
        mCalendarView = calendarView;
        mMonthsFrom1970 = monthsFrom1970;
        mDataManager = new WorkPlanManager(calendarView.getContext());
        mInflater = LayoutInflater.from(calendarView.getContext());
        init();
    }

    /**
     * The month changed, do following method to init adapter.
     * 
     * @param monthsFrom1970
     */
    public void monthChanged(int monthsFrom1970) {
        // init must run before notifyDataSetChanged, because getView reads the month length, first
        // column and flags that init computes.
        mMonthsFrom1970 = monthsFrom1970;
        init();
        notifyDataSetChanged();
    }

    /**
     * When the work plan data changed, just call this method to flush the
     * display.
     */
    public void notifyDataChanged() {
        // Only the flags are reloaded here, while the month layout and the stored cells stay as
        // they are.
        mFlagMap = mDataManager.getFlagByMonth(mMonthsFrom1970);
        notifyDataSetChanged();
    }

    /**
     * Select again the current day of the calendarView.
     */
    public void refreshToVisibilty() {
        // No view is passed, so selectedDay looks the cell up in mItemViews by its day.
        selectedDay(mCalendarView.getCurrentDay());
    }

    /**
     * Init the member variables.
     */
    private void init() {
        mSystemMonthFrom1970 = CalendarUtil.getSystemMonthsFrom1970();
        mSystemDay = CalendarUtil.getSystemDayOfMonth();
        mSumDayOfMonth = CalendarUtil.getSumDayOfMonth(mMonthsFrom1970);
        mFirstWeekdayOfMonth = CalendarUtil.getFirstWeekdayOfMonth(mMonthsFrom1970);
        mFlagMap = mDataManager.getFlagByMonth(mMonthsFrom1970);
        // Clearing drops the previous month's day-to-cell entries, so a lookup by day cannot
        // return a cell bound for another month.
        if (mItemViews == null) {
            mItemViews = new SparseArray<View>(mSumDayOfMonth);
        } else {
            mItemViews.clear();
        }
    }

    @Override
    public int getCount() {
        // Six rows of seven columns hold any month, whatever column its first day falls in.
        return 42;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Maps a cell to a day number, with 0 for cells before day 1 or after the last day; e.g.
        // with mFirstWeekdayOfMonth 3 and a 30-day month, positions 0 to 2 give 0, position 3
        // gives 1, position 32 gives 30 and position 33 gives 0.
        int day = position - mFirstWeekdayOfMonth + 1;
        return (day > 0 && day <= mSumDayOfMonth) ? day : 0;
    }

    /**
     * 加载日期对应的日程，是否加载星标
     * 
     * @param flagView 星标控件
     * @param day 对应的几号
     */
    private void loadFlag(ImageView flagView, int day) {
        // A star shows only for days flagged in mFlagMap: the colored one when compareSystemDate
        // returns zero or more, the gray one otherwise. Unflagged days hide the icon.
        if (mFlagMap != null && mFlagMap.get(day)) {
            if (CalendarUtil.compareSystemDate(mMonthsFrom1970, day)>=0) {
                flagView.setImageResource(IMAGE_VALID);
            } else {
                flagView.setImageResource(IMAGE_INVALID);
            }
            if (flagView.getVisibility() != View.VISIBLE) {
                flagView.setVisibility(View.VISIBLE);
            }
        } else {
            if (flagView.getVisibility() != View.GONE) {
                flagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_calendar_day, parent, false);
            vh = new ViewHolder();
            vh.dayText = (TextView) convertView.findViewById(R.id.calendar_day_date);
            vh.flagView = (ImageView) convertView.findViewById(R.id.calendar_day_flag);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The position is stored on each bind because a recycled cell may now sit in another
        // column, and the weekend color depends on that column.
        vh.position = position;
        final int day = (int) getItemId(position);
        if (day > 0) {
            vh.day = day;

            loadFlag(vh.flagView, vh.day);
            vh.dayText.setText(String.valueOf(vh.day));

            // The text color is reset first, since a recycled cell may still carry the selected
            // color.
            setTextColor(vh, false);

            // The selection is reapplied when the redrawn grid holds the selected month and day,
            // for example after a month change or a flag refresh.
            if (mCalendarView.getCurrentDay() == vh.day
                    && mCalendarView.getCurrentMonth() == mMonthsFrom1970) {
                // 在数据刷新之前以及已选天日程
                selectedDay(vh.day, convertView);
            }
            // This entry lets selectedDay(int) find the cell by its day when no view is passed.
            mItemViews.put(vh.day, convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDay(day, v);
                }
            });
        } else {
            // Blank cells get no text, no star and no click handler.
            vh.dayText.setText("");
            vh.flagView.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    private void selectedDay(int day) {
        selectedDay(day, null);
    }

    private void selectedDay(int day, View v) {
        // Clamps the day to the month length; e.g. day 31 carried into a 30-day month becomes 30.
        if (day > mSumDayOfMonth) {
            day = mSumDayOfMonth;
        }
        if (mSelectedView != null) {
            mSelectedView.setBackgroundColor(Color.parseColor(BG_COLOR_DEFAULT));
            setTextColor(mSelectedView, false);
        }
        mSelectedView = v;
        if (mSelectedView == null) {
            mSelectedView = mItemViews.get(day);
        }
        if (mSelectedView != null) {
            mSelectedView.setBackgroundColor(Color.parseColor(BG_COLOR_SELECTED));
            setTextColor(mSelectedView, true);
        }
        // The calendar view is updated even when no cell was found, and the callback then reports
        // the month and the possibly clamped day.
        mCalendarView.setCurrentMonth(mMonthsFrom1970);
        mCalendarView.setCurrentDay(day);

        // 选择日期改变，通知外部监听
        mCalendarView.callback(mMonthsFrom1970, day);
    }

    private void setTextColor(View v, boolean isSelected) {
        if (v != null) {
            ViewHolder vh = (ViewHolder) v.getTag();
            setTextColor(vh, isSelected);
        }
    }

    private void setTextColor(ViewHolder vh, boolean isSelected) {
        if (vh != null) {
            if (isSelected) {
                vh.dayText.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
            } else if (vh.day == mSystemDay && mMonthsFrom1970 == mSystemMonthFrom1970) {
                vh.dayText.setTextColor(Color.parseColor(TEXT_COLOR_TODAY));
            } else if (vh.position % 7 == 0 || vh.position % 7 == 6) {
                vh.dayText.setTextColor(Color.parseColor(TEXT_COLOR_WEEKEND));
            } else {
                vh.dayText.setTextColor(Color.parseColor(TEXT_COLOR_DEFAULT));
            }
        }
    }

    /**
     * Per-cell state, stored as the view's tag. setTextColor uses its day and position to pick a
     * color.
     */
    static class ViewHolder {
        private int day;
        private TextView dayText;
        private ImageView flagView;
        private int position;
    }
}
