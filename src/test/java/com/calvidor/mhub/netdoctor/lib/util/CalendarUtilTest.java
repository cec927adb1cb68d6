package com.calvidor.mhub.netdoctor.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The month arithmetic and date parsing the work plan calendar rests on. */
public class CalendarUtilTest {

    @Test
    public void monthsCountFromJanuary1970() {
        assertEquals(651, CalendarUtil.getMonthsFrom1970(2024, 3));
        assertArrayEquals(new int[]{2024, 3}, CalendarUtil.convertSumMonthToYear(651));
        assertArrayEquals(new int[]{1970, 12}, CalendarUtil.convertSumMonthToYear(12));
        assertEquals(29, CalendarUtil.getSumDayOfMonth(CalendarUtil.getMonthsFrom1970(2024, 2)));
        assertEquals(5, CalendarUtil.getFirstWeekdayOfMonth(CalendarUtil.getMonthsFrom1970(2024, 3)));
    }

    @Test
    public void jsonDatesGiveMillis() { // the plain "/Date(ms)/" form comes through WorkPlanTest's sync
        assertEquals(1704153600000L, CalendarUtil.convertJsonDateToLong("/Date(1704153600000+0800)/"));
        assertEquals(0L, CalendarUtil.convertJsonDateToLong(null));
    }
}
