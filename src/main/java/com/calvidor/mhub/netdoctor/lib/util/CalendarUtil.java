/*
 * Converts between calendar dates, epoch milliseconds and a month index counted from 1970, where
 * January 1970 is 1 and each later month adds one. It also answers day-count, weekday and
 * today-comparison questions on those values. Most month-index methods first turn the index back
 * into a [year, month] pair through convertSumMonthToYear, then delegate to the matching
 * year/month overload. Every Calendar-based method starts from Calendar.getInstance(), so results
 * follow the default time zone, and the class keeps no mutable state.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日历工具类
 */
public class CalendarUtil
{
    /**
     * Indexed by the 0–6 value that getWeekday returns, so index 0 is Sunday.
     */
    public static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六"};
    private static final int YEAR_OF_START = 1970;
    /**
     * 判断是否为闰年
     */
    public static boolean isLeapYear(int year)
    {
        // A year divisible by 4 is a leap year unless it is divisible by 100 but not by 400: 2024
        // and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 获取当期系统日期天
     */
    public static int getSystemDayOfMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取从1970年开始的当前月份
     */
    public static int getSystemMonthsFrom1970()
    {
        Calendar c = Calendar.getInstance();
        return getMonthsFrom1970(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /**
     * 获取从1970年开始的月份
     */
    public static int getMonthsFrom1970(int year, int month)
    {
        // Only the year is checked; a month outside 1–12 is added as is, so (1970, 13) gives 13,
        // the same as (1971, 1).
        if(year<YEAR_OF_START){
            throw new IllegalArgumentException("year must after 1970, and now is " + year);
        }
        // Example: (2024, 3) gives 54 * 12 + 3 = 651; the first month of 1970 is 1, not 0.
        return (year - YEAR_OF_START) * 12 + month;
    }


    /**
     * 通过月份转换成毫秒时间
     *
     * @param monthsFrom1970 以1970年1月为起始点，比如1970年2月为2
     */
    public static long getMillisByMonth(int monthsFrom1970)
    {
        int[] date = convertSumMonthToYear(monthsFrom1970);
        Calendar c = Calendar.getInstance();
        // Calendar.set does not clear MILLISECOND, so the instant still carries the current
        // clock's milliseconds until the truncation below.
        c.set(date[0], date[1] - 1, 1, 0, 0, 0);
        // 毫秒部分不取
        return c.getTimeInMillis() / 1000 * 1000;
    }

    /**
     * 通过年月日时分秒转换成毫秒时间
     */
    public static long getMillisByDay(int year, int month, int day, int hour, int min, int sec)
    {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1.
        c.set(year, month - 1, day, hour, min, sec);
        // 毫秒部分不取
        return c.getTimeInMillis() / 1000 * 1000;
    }

    /**
     * 通过毫秒数转换成1个月的第N天
     */
    public static int convertMillisToDay(long millis)
    {
        Calendar  c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 月份转换成年月 格式是[年,月]
     */
    public static int[] convertSumMonthToYear(int sumMonth)
    {
        // Example: 651 gives 1970 + 54 = 2024 and 651 % 12 = 3, that is March 2024.
        int year = sumMonth / 12 + YEAR_OF_START;
        int month = sumMonth % 12;
        // A remainder of 0 means December of the previous year: 648 first gives 2024 and 0,
        // corrected to [2023, 12], the inverse of getMonthsFrom1970(2023, 12).
        if (month == 0)
        {
            year--;
            month = 12;
        }
        int[] date = new int[]
                {
                        year, month
                };
        return date;
    }

    /**
     * 获取某个月份的总天数
     *
     * @param sumMonth  以1970年1月为起始点，比如1970年2月为2
     */
    public static int getSumDayOfMonth(int sumMonth)
    {
        int[] date = convertSumMonthToYear(sumMonth);
        return getSumDayOfMonth(date[0], date[1]);
    }

    /**
     * 获取某个月的总天数
     */
    public static int getSumDayOfMonth(int year, int month) throws IllegalArgumentException
    {
        int sumDays = 0;
        if (month > 12 || month < 1)
        {
            throw new IllegalArgumentException("month must between 1 to 12:" + month);
        }
        switch (month)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                sumDays = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                sumDays = 30;
                break;
            case 2:
                if (isLeapYear(year))
                {
                    sumDays = 29;
                }
                else
                {
                    sumDays = 28;
                }
                break;
        }
        return sumDays;
    }

    /**
     * 获取某个月的第一天是星期几
     *
     * @param sumMonth 以1970年1月为起始点，比如1970年2月为2
     * @return 0，表示星期天，1表示星期一，2表示星期二，3表示星期三，4表示星期四，5表示星期五，6表示星期六
     */
    public static int getFirstWeekdayOfMonth(int sumMonth)
    {
        return getWeekday(sumMonth, 1);
    }


    /**
     * 获取某个月的第N天是星期几
     *
     * @param sumMonth 以1970年1月为起始点，比如1970年2月为2
     * @param dayOfMonth 1个月的第N天，比如2号为2
     * @return 0，表示星期天，1表示星期一，2表示星期二，3表示星期三，4表示星期四，5表示星期五，6表示星期六
     */
    public static int getWeekday(int sumMonth,int dayOfMonth)
    {
        int[] date = convertSumMonthToYear(sumMonth);
        return getWeekday(date[0], date[1],dayOfMonth);
    }


    /**
     * 获取某年某月的第N天是星期几
     *
     * @param dayOfMonth 1个月的第N天，比如2号为2
     * @return 0，表示星期天，1表示星期一，2表示星期二，3表示星期三，4表示星期四，5表示星期五，6表示星期六
     */
    public static int getWeekday(int year, int month, int dayOfMonth)
    {
        Calendar c = Calendar.getInstance();
        // Only date fields are set and the time of day keeps its current value, which does not
        // affect the weekday; under the default lenient Calendar a day past the month's end rolls
        // over, so (2024, 2, 30) is read as 1 March.
        c.set(year, month - 1, dayOfMonth);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 yields 0–6 matching
        // WEEKS.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     *  JSON数据中，转换成Long类型， 比如/Date(148913122000)/ 转换成148913122000
     */
    public static long convertJsonDateToLong(String jsonDate) {
        if(jsonDate!=null){
            // The first run of digits, with an optional leading minus, is taken; for
            // /Date(1489131220000+0800)/ that is 1489131220000, and the offset after it is
            // ignored. Null or digit-free input yields 0L.
            Pattern p = Pattern.compile("-?\\d+");
            Matcher m = p.matcher(jsonDate);
            if (m.find()) {
                // Long.valueOf throws NumberFormatException when the digits exceed the long range.
                return Long.valueOf(m.group());
            }
        }
        return 0L;
    }

    /**
     * 跟系统日期比较
     *
     * @param monthFrom1970 传入月份， 此月份是从1970年开始计算的月数
     * @param day 传入日
     * @return 1 代表大于系统日期, -1代表小于系统日期, 0代表等于系统日期
     */
    public static int compareSystemDate(int monthFrom1970,int day){
        //获取当前时间
        int monthOfSystem = CalendarUtil.getSystemMonthsFrom1970();
        int dayOfSystem = CalendarUtil.getSystemDayOfMonth();
        int result=1;
        // The month index is compared first and the day only within the same month. With today as
        // index 651, day 10: (651, 12) gives 1, (650, 30) gives -1, (651, 10) gives 0.
        if (monthFrom1970 <= monthOfSystem) {
            if (monthFrom1970 < monthOfSystem) {
                result=-1;
            }
            else if (day <= dayOfSystem) {
                if (day < dayOfSystem) {
                    result=-1;
                }else{
                    result=0;
                }
            }
        }
        return result;
    }


    /**
     * 跟系统日期比较
     *
     * @param millisTime 时间（毫秒）
     * @return 1 代表大于系统日期, -1代表小于系统日期, 0代表等于系统日期
     */
    public static int compareSystemDate(long millisTime){
        Calendar  c = Calendar.getInstance();
        c.setTimeInMillis(millisTime);
        // The millis are split into month index and day in the default time zone; a year before
        // 1970 makes getMonthsFrom1970 throw.
        return compareSystemDate(CalendarUtil.getMonthsFrom1970(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1),c.get(Calendar.DAY_OF_MONTH));
    }

}
