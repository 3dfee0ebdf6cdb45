/*
 * Checks the gift date rules of HJsonDataBase on a bare anonymous subclass, with every date made
 * as a whole-day offset from the moment the test runs. Windows of one day and of several days are
 * tried, as are windows already over or not yet begun, and dates that can't be parsed or are
 * empty.
 */
package com.synetra.nightlight.jsondata.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The gift window: start 00:00 <= now <= end 00:00, unparseable dates give no gift. */
@RunWith(RobolectricTestRunner.class)
public class HJsonDataBaseTest {

    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Both overridden hooks get empty bodies, so the test reaches only the inherited date checks.
     */
    private final HJsonDataBase data = new HJsonDataBase() {
        @Override protected void sort() { }
        @Override protected void syncWithResources(Context ctx) { }
    };

    private static String day(int offset) {
        // Shifts the current time by offset whole days and formats it in the class's own gift
        // format; for example, offset -3 gives the date three days back.
        return new SimpleDateFormat(HJsonDataBase.GIFT_DATE_FORMAT).format(new Date(System.currentTimeMillis() + offset * DAY));
    }

    @Test
    public void giftWindowCoversTodayOnlyUntilTheEndDayStarts() {
        assertTrue(data.isDailyGift(day(0), day(1)));
        assertTrue(data.haveRedeemedGift(day(-3), day(7)));
        // An end day of today fails, because the window closes at today's 00:00, which has already
        // passed.
        assertFalse(data.isDailyGift(day(-3), day(0)));
        assertFalse(data.isDailyGift(day(1), day(7)));
        assertFalse(data.haveRedeemedGift(day(-7), day(-1)));
    }

    @Test
    public void unparseableOrMissingDatesGiveNoGift() {
        assertFalse(data.isDailyGift("someday", day(1)));
        assertFalse(data.haveRedeemedGift(day(-1), ""));
    }
}
