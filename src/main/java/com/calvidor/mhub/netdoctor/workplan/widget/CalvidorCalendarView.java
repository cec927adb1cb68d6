/*
 * A vertical LinearLayout that inflates a ViewPager of month pages and keeps a selected month, as
 * a month count from CalendarUtil, and a selected day of month. A separate head view, bound by
 * initHeadView, shows the selection's year, month, day and weekday. When callback is called it
 * updates the selection, redraws that head and passes the year and month, split out by
 * CalendarUtil.convertSumMonthToYear, to the OnDateSeletedListener. Data adapters registered
 * through addDataAdapter are all told of changes by notifyDataChange, while setCurrentAdapter
 * marks one adapter as current and refreshes it.
 */
package com.calvidor.mhub.netdoctor.workplan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;
import com.calvidor.mhub.netdoctor.workplan.adapter.CalendarDataAdapter;
import com.calvidor.mhub.netdoctor.workplan.adapter.CalendarPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CalvidorCalendarView extends LinearLayout
{
    private ViewPager mViewPager;

    private OnDateSeletedListener mDateSeletedListener;

    private TextView mYearText;
    private TextView mMonthText;
    private TextView mDayText;
    private TextView mWeekText;

    /**
     * Both start at the values CalendarUtil reports when the view is built, and change only
     * through callback or the setters below.
     */
    private int mCurrentMonth = CalendarUtil.getSystemMonthsFrom1970();
    private int mCurrentDay = CalendarUtil.getSystemDayOfMonth();

    private List<CalendarDataAdapter> mDataAdapterList;
    /**
     * Compared by reference in setCurrentAdapter; it need not be one of the adapters added through
     * addDataAdapter.
     */
    private CalendarDataAdapter mCurrentDataAdapter;

    public CalvidorCalendarView(Context context)
    {
        this(context, null);
    }

    public CalvidorCalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_calendar_view, this);
        mViewPager = (ViewPager)findViewById(R.id.calendar_vp);
        mViewPager.setAdapter(new CalendarPagerAdapter(this));
        // The page index is one less than the month count that also seeds mCurrentMonth.
        mViewPager.setCurrentItem(CalendarUtil.getSystemMonthsFrom1970() - 1);
    }

    /**
     * Until this runs, the four text fields are null and setHeadView skips them; the stored month
     * and day are shown at once.
     */
    public void initHeadView(View head)
    {
        mYearText = (TextView)head.findViewById(R.id.calendar_year);
        mMonthText = (TextView)head.findViewById(R.id.calendar_month);
        mDayText = (TextView)head.findViewById(R.id.calendar_day);
        mWeekText = (TextView)head.findViewById(R.id.calendar_week);

        setHeadView(mCurrentMonth, mCurrentDay);
    }

    public int getCurrentMonth()
    {
        return mCurrentMonth;
    }

    /**
     * Only stores the value; unlike callback, it neither redraws the head nor notifies the
     * listener.
     */
    public void setCurrentMonth(int month)
    {
        mCurrentMonth = month;
    }

    public int getCurrentDay()
    {
        return mCurrentDay;
    }

    public void setCurrentDay(int day)
    {
        mCurrentDay = day;
    }

    public void addDataAdapter(CalendarDataAdapter adapter)
    {
        if(adapter != null)
        {
            if(mDataAdapterList == null)
            {
                // Created on first use with room for three; null adapters are ignored, and adding
                // the same adapter twice lists it twice.
                mDataAdapterList = new ArrayList<CalendarDataAdapter>(3);
            }
            mDataAdapterList.add(adapter);
        }
    }

    public void setCurrentAdapter(CalendarDataAdapter adapter)
    {
        // Reselecting the current adapter does nothing, and a different one is refreshed at once;
        // passing null while another adapter is current throws at refreshToVisibilty.
        if(mCurrentDataAdapter != adapter)
        {
            mCurrentDataAdapter = adapter;
            mCurrentDataAdapter.refreshToVisibilty();
        }
    }

    private void setHeadView(int month, int day)
    {
        // temp[0] is used as the year and temp[1] as the month within it.
        int[] temp = CalendarUtil.convertSumMonthToYear(month);

        if(mYearText != null)
        {
            mYearText.setText(temp[0] + "年");
        }
        if(mMonthText != null)
        {
            mMonthText.setText(String.valueOf(temp[1]));
        }
        if(mDayText != null)
        {
            mDayText.setText(String.valueOf(day));
        }
        if(mWeekText != null)
        {
            // getWeekday's result for this month count and day is used as an index into WEEKS.
            mWeekText.setText(CalendarUtil.WEEKS[CalendarUtil.getWeekday(month, day)]);
        }
    }

    public void notifyDataChange()
    {
        if(mDataAdapterList != null)
        {
            for(int i = 0; i < mDataAdapterList.size(); i++)
            {
                // Adapters are told in the order they were added; before the first addDataAdapter
                // this does nothing.
                mDataAdapterList.get(i).notifyDataChanged();
            }
        }
    }

    public void setOnDateSeletedListener(OnDateSeletedListener listener)
    {
        mDateSeletedListener = listener;
    }

    public void callback(int month, int day)
    {
        // The fields are set before the listener runs, so getCurrentMonth and getCurrentDay
        // already return the new date inside onDateSelected, while the listener itself gets the
        // year and month rather than the month count.
        mCurrentMonth = month;
        mCurrentDay = day;
        setHeadView(month, day);
        if(mDateSeletedListener != null)
        {
            int[] temp = CalendarUtil.convertSumMonthToYear(month);
            mDateSeletedListener.onDateSelected(temp[0], temp[1], day);
        }
    }

    public interface OnDateSeletedListener
    {
        public void onDateSelected(int year, int month, int day);
    }
}
