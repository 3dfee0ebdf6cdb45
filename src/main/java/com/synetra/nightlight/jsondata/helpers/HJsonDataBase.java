/*
 * Base for the JSON-backed singleton helpers. Each subclass sorts its loaded entries and resolves
 * resource names to ids, and all of them share the date-window checks used for gift entries.
 */
package com.synetra.nightlight.jsondata.helpers;

import android.content.Context;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class HJsonDataBase {

    protected abstract void sort() throws SingletonDataUnavailable;

    /*
        Iterate through the entries and resolve their resource names into binary resource ids.
     */
    protected abstract void syncWithResources(Context ctx);

    /**
     * Pattern shared by both gift checks; each date parses to the start of its day in the default
     * time zone.
     */
    public static final String GIFT_DATE_FORMAT = "yyy-MM-dd";

    /**
     * True only when the current time lies between the two parsed dates, with both bounds
     * inclusive. If either string cannot be parsed, the result is false.
     */
    protected boolean isDailyGift(String giftStart, String giftEnd) {
        boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat(GIFT_DATE_FORMAT);
        Date startDate;
        Date endDate;
        try {
            startDate = format.parse(giftStart);
            endDate = format.parse(giftEnd);
        } catch (ParseException e) {
            return result;
        }
        long millisecondsToCompare = System.currentTimeMillis();
        if (startDate.getTime() <= millisecondsToCompare && millisecondsToCompare <= endDate.getTime()) {
            result = true;
        }
        return result;
    }

    /**
     * Applies the same inclusive window test as isDailyGift to the expiry bounds, so it reports
     * whether now falls inside them; unparsable input gives false.
     */
    protected boolean haveRedeemedGift(String giftExpireStart, String giftExpireEnd) {
        boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat(GIFT_DATE_FORMAT);
        Date startDate;
        Date endDate;
        try {
            startDate = format.parse(giftExpireStart);
            endDate = format.parse(giftExpireEnd);
        } catch (ParseException e) {
            return result;
        }
        long millisecondsToCompare = System.currentTimeMillis();
        if (startDate.getTime() <= millisecondsToCompare && millisecondsToCompare <= endDate.getTime()) {
            result = true;
        }
        return result;
    }

}
