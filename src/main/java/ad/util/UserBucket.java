package ad.util;

import ad.store.AdRuntime;

public class UserBucket {
    public static Boolean cachedBucket;

    // Users whose id hash gives 3 modulo 10 fall into the bucket; the result is cached.
    public static boolean isInBucket() {
        if (cachedBucket != null) {
            return cachedBucket;
        }
        boolean value = false;
        try {
            // On any failure the cache stays null, so the next call tries again.
            value = cachedBucket = (AdRuntime.getInstance().getAdConfig().getUsr().hashCode() % 10) == 3;
        } catch (Throwable th) {
        }
        return value;
    }
}
