/*
 * Counts how many times each non-empty message has been seen.
 */
package app.runtime;

import android.text.TextUtils;

import java.util.HashMap;

public class HitCounter {
    public static HashMap<String, Integer> counts = new HashMap<>();

    /**
     * Returns the count from before this call, so the first call gives 0 and the second gives 1.
     * Empty messages give 0 and are not recorded.
     */
    public static synchronized int nextCount(String message) {
        if (!TextUtils.isEmpty(message)) {
            Integer cnt;
            cnt = counts.get(message);
            if (cnt == null) {
                cnt = 0;
            }
            counts.put(message, cnt + 1);
            return cnt;
        }
        return 0;
    }
}
