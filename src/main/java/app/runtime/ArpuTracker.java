/*
 * Adds up a daily total from ad prices, keeps it in AdConfigStore, and sets it back to zero when
 * the stored reset time is not on the same day.
 */
package app.runtime;

import com.torbedor.utils.LOG;

import ad.util.AdConfigStore;
import ad.util.AdUtil;

/**
 * 统计展示广告的arpu
 */
public class ArpuTracker {

    private static final String ARPU_KEY = "ad_arpu";
    private static final String RESET_TIME_KEY = "ad_arpu_reset_time";
    public static final String TAG = "ArpuStatistics";

    public volatile float arpu;

    public static class InstanceHolder {
        public static final ArpuTracker sArpuTracker = new ArpuTracker();

        public static ArpuTracker getInstance() {
            return sArpuTracker;
        }
    }

    public ArpuTracker() {
        // Restores the persisted total, or 0 when nothing was stored.
        arpu = AdConfigStore.getInstance().getFloat(ARPU_KEY, 0);
    }

    public static ArpuTracker getInstance() {
        return InstanceHolder.getInstance();
    }

    private void resetIfExpired() {
        // A missing reset time reads as 0. A reset stores the current time, so later calls on the
        // same day keep the total.
        boolean isSameDay = AdUtil.isSameDay(AdConfigStore.getInstance().getLong(RESET_TIME_KEY, 0L));
        if (!isSameDay) {
            AdConfigStore.getInstance().putFloat(ARPU_KEY, 0);
            AdConfigStore.getInstance().putLong(RESET_TIME_KEY, System.currentTimeMillis());
            arpu = 0;
            LOG.I(TAG, "重置Arpu值");
        }
    }

    public double getArpu() {
        resetIfExpired();
        return arpu;
    }

    public synchronized void recordPrice(float price) {
        resetIfExpired();
        // Each price adds one thousandth of itself: a price of 1500 adds 1.5.
        float addArpu = (float) price / (float) 1000;
        arpu += addArpu;
        LOG.I(TAG, "recordPrice：广告单价 = " + price + "（分）, arpu增加：" + addArpu + "（分）, 当前arpu = " + arpu + "（分）");
        AdConfigStore.getInstance().putFloat(ARPU_KEY, arpu);
    }

}
