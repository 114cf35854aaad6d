/*
 * Local minute-of-day arithmetic: the current minute and parsed H:mm strings both fall in 0 to
 * 1439, so they can be compared directly.
 */
package ad.util;

import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.TimeZone;

public class TimeUtils {
    /**
     * Raw offset, read once at class load, ignoring daylight saving.
     */
    public static long timeZoneOffset = TimeZone.getDefault().getRawOffset();

    public static long currentMinuteOfDay() {
        long current = System.currentTimeMillis() + timeZoneOffset;
        return (current / 60000L) % 1440;
    }

    /**
     * Invalid text gives 0, the same as midnight: "7:05" gives 425 and "24:00" gives 0.
     */
    public static long parseTimeToMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] segs = time.split(":");
        if (segs == null || segs.length != 2 || segs[0].length() > 2 || segs[1].length() > 2) {
            return 0;
        }
        int hour = 0;
        int minute = 0;
        try {
            hour = Integer.parseInt(segs[0]);
            minute = Integer.parseInt(segs[1]);
        } catch (Throwable th) {
            if (DebugMode.isDebug()) {
                LOG.E("LOG", th.getMessage());
            }
            return 0;
        }
        if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
            return (long) ((hour * 60) + minute);
        }
        return 0;
    }
}
