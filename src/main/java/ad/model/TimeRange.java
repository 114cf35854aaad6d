/*
 * Holds a start and end time read from JSON and asks AdUtil whether the current moment falls
 * between them.
 */
package ad.model;

import java.io.Serializable;

import org.json.JSONObject;

import ad.util.AdUtil;

public class TimeRange implements Serializable {

    public static final long serialVersionUID = -8514725943211615821L;

    public String startTime;
    public String endTime;
    public boolean enabled;

    public TimeRange() {
    }

    public boolean isActive() {
        return AdUtil.isWithinTimeRange(startTime, endTime);
    }

    /**
     * A null object gives null and missing keys give empty strings; enabled is not read, so a
     * parsed range has it false.
     */
    public static TimeRange parse(JSONObject json) {
        TimeRange time = null;
        if (json != null) {
            time = new TimeRange();
            time.startTime = json.optString("startTime");
            time.endTime = json.optString("endTime");
        }

        return time;
    }
}
