/*
 * Decides whether the current local time of day falls inside any of a list of start/end periods.
 * Each period converts its bounds once with AdUtil and caches them on the object. A null or empty
 * list counts as always valid, and a period with a blank bound never matches.
 */
package com.zy.base_module.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Calendar;
import java.util.List;

import ad.util.AdUtil;

@Keep
public class CfgPeriod {
    public String start;
    public String end;

    /**
     * Cache what parseHmToSeconds returns for start and end, compared with the toSeconds value of
     * the current hour and minute; 0 marks them as not yet parsed.
     */
    public long startTimeMillis;
    public long endTimeMillis;

    public static boolean isTimeValid(List<CfgPeriod> periods) {
        if (periods == null || periods.isEmpty()) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        for (CfgPeriod period : periods) {
            if (period.isValid(calendar)) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid(Calendar calendar) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return false;
        }

        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        long time = AdUtil.toSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0L);
        // Parsing happens once per object, except that a start which parses to 0 is parsed again
        // on every call.
        if(startTimeMillis == 0) {
            startTimeMillis = AdUtil.parseHmToSeconds(start);
            endTimeMillis = AdUtil.parseHmToSeconds(end);
        }
        // A start later than the end means the period wraps past midnight. With start 22:00 and
        // end 06:00, times of 23:30 and 05:00 match but 12:00 does not. Both bounds are inclusive.
        if (startTimeMillis > endTimeMillis) {
            return time >= startTimeMillis || time <= endTimeMillis;
        }
        return time >= startTimeMillis && time <= endTimeMillis;
    }
}
