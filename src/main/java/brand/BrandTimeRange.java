package brand;

import android.text.TextUtils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The period a brand ad runs in, from the ad's "brandTimeRange" object: "startTime" and "endTime"
 * as "yyyy-MM-dd HH:mm:ss" local time, kept as epoch millis (0 when missing or unreadable).
 * init() sets up the shared date format once at start-up.
 */
public class BrandTimeRange {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static SimpleDateFormat sFormat;

    public long startTime;
    public long endTime;

    public static synchronized void init() {
        if (sFormat == null) {
            sFormat = new SimpleDateFormat(PATTERN, Locale.CHINA);
        }
    }

    /** Null for a null object. */
    public static BrandTimeRange fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BrandTimeRange range = new BrandTimeRange();
        range.startTime = parse(json.optString("startTime"));
        range.endTime = parse(json.optString("endTime"));
        return range;
    }

    private static synchronized long parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        init();
        try {
            return sFormat.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
