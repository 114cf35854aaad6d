/*
 * Holds loaded reward video ads sorted by price, so the best ad is taken first. put and poll are
 * synchronized on the pool. Each first drops expired ads and then adds to or takes from the sorted
 * set; poll always trims the cheapest ads beyond maxSize, while put trims only when asked.
 * Capacity starts at 0, which leaves the pool disabled, until setCapacityFromConfig reads a limit
 * from the slot config found through SspAdManager. Expiry compares enterPoolTimeStamp plus
 * cacheMin minutes with SystemClock.elapsedRealtime, so timestamps must come from that clock.
 */
package ad.media;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import ad.BaseRewardVideoAd;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;

/**
 * 激励视频缓存池
 * 1.存
 * 超出缓存池，剔除价格低的
 */
public class RewardVideoCachePool {

    public static final boolean LOG_ENABLED = true;
    public static final String TAG = "RewardVideoCachePool";

    /**
     * Only grows, through setCapacityFromConfig; while it is 0, any trim removes every entry.
     */
    public int maxSize = 0;

    public int poolType;

    private void log(String msg) {
        if (LOG_ENABLED) {
            LOG.I("ssp_reward_video_report", "RewardVideoCachePool  poolType = " + poolType + ", " + msg);
        }
    }

    public RewardVideoCachePool() {

    }

    /**
     * Sorts the highest price first; for equal prices, the later expiry comes first. For two ads
     * priced 5, A entered at 1000 ms with 10 minutes (ends at 601000) and B entered at 2000 ms
     * with 10 minutes (ends at 602000), so B sorts ahead. It never returns 0 for two non-null ads,
     * so ties are kept as separate entries and not merged.
     */
    public static class PriceComparator implements Comparator<BaseRewardVideoAd> {
        @Override
        public int compare(BaseRewardVideoAd lhs, BaseRewardVideoAd rhs) {
            if (lhs != null && rhs != null) {
                double priceL = lhs.getPrice();
                double priceR = rhs.getPrice();
                if (priceL == priceR) {
                    long timeStampL = lhs.getEnterPoolTimeStamp();
                    long timeStampR = rhs.getEnterPoolTimeStamp();
                    long endTimeL = timeStampL + TimeUnit.MINUTES.toMillis(lhs.getCacheMin());
                    long endTimeR = timeStampR + TimeUnit.MINUTES.toMillis(rhs.getCacheMin());
                    // 越新鲜,排着越前面
                    return endTimeL < endTimeR ? 1 : -1;
                } else {
                    //价格越高，排着越前面
                    return priceL > priceR ? -1 : 1;
                }
            } else if (lhs == null) {
                // A null left-hand ad sorts before everything and a null right-hand ad after
                // everything; put rejects null anyway.
                return -1;
            }
            return 1;
        }
    }

    /**
     * The first entry is the best ad and the last is the cheapest, which is the one trimToMaxSize
     * drops.
     */
    public final TreeSet<BaseRewardVideoAd> entries = new TreeSet<>(new PriceComparator());

    // 移除过期的
    private void removeExpired() {
        long now = SystemClock.elapsedRealtime();
        Iterator<BaseRewardVideoAd> iterator = entries.iterator();
        while (iterator.hasNext()) {
            BaseRewardVideoAd entry = iterator.next();
            long entryTime = entry.getEnterPoolTimeStamp();
            // Uses strictly less than, so an ad is kept at its exact expiry: an ad entered at
            // 60000 with cacheMin 1 survives at now 120000 and is removed at 120001.
            if (entryTime + TimeUnit.MINUTES.toMillis(entry.getCacheMin()) < now) {
                iterator.remove();
                log("广告过期，移除：" +
                        "position: " + entry.getBidToken() +
                        "\nprice: " + entry.getPrice() +
                        "\nadFrom: " + entry.getSourceName() +
                        "\ncacheMin: " + entry.getCacheMin() +
                        "\nenterPoolTime: " + entry.getEnterPoolTimeStamp() +
                        "\n有效期到: " + (entry.getEnterPoolTimeStamp() + TimeUnit.MINUTES.toMillis(entry.getCacheMin())) +
                        "\n");
            }
        }
    }

    //超出最大容量时，剔除排在最后的广告
    private void trimToMaxSize() {
        int size = entries.size();
        // Example: maxSize 3 with 5 entries gives excess 2, so the last two entries are polled; a
        // zero or negative excess removes nothing.
        int excess = size - maxSize;
        if (excess > 0) {
            log("容量超了，清理，配置最大容量 = " + maxSize + ", 当前容量：" + entries.size());

            //最右边(最后面)的价格最低
            for (int i = 0; i < excess; i++) {
                entries.pollLast();
            }
        }
    }

    //取出缓存的广告
    public synchronized BaseRewardVideoAd poll() {
        // Runs first so the ad returned is not already expired at this moment; pollFirst then
        // gives null if the pool is empty.
        removeExpired();
        BaseRewardVideoAd first = entries.pollFirst();
        if (first != null) {
            long now = SystemClock.elapsedRealtime();
            long remainTime = TimeUnit.MINUTES.toMillis(first.getCacheMin()) - (now - first.getEnterPoolTimeStamp());
            log("获取的广告：POS=" + first.getBidToken() + "，价格=" + first.getPrice() + "，广告源=" + first.getSourceName() + "，缓存时间(分)=" + first.getCacheMin() + "，剩余时间(毫秒)=" + remainTime);
        }
        // Also clears any overflow left by put calls made with checkIsOver set to false.
        trimToMaxSize();
        log("池子当前容量：" + entries.size());

        long now = SystemClock.elapsedRealtime();
        for (BaseRewardVideoAd entry : entries) {
            long remainTime = TimeUnit.MINUTES.toMillis(entry.getCacheMin()) - (now - entry.getEnterPoolTimeStamp());
            log("池子里的广告：POS=" + entry.getBidToken() + ",价格=" + entry.getPrice() + "，广告源=" + entry.getSourceName() + "，缓存时间(分)=" + entry.getCacheMin() + "，剩余时间(毫秒)=" + remainTime);
        }
        log("========================================");
        return first;
    }

    //获取当前广告位的权重。区分广告位
    public int getPosWeight(String from, String posId) {
        int ret = 0;
        SlotCfg config2 = getConfig(from);
        if (config2 != null && config2.showLimits != null) {
            for (int i = 0; i < config2.showLimits.size(); i++) {
                if (TextUtils.equals(config2.showLimits.get(i).source, posId)) {
                    ret = config2.showLimits.get(i).limit;
                    break;
                }
            }
        }
        return ret;
    }

    public SlotCfg getConfig(String from) {
        SlotCfg config = null;
        // If no strategy is found, the result is a null config.
        if (SspAdManager.getStrategy(from) != null) {
            config = SspAdManager.getStrategy(from).getPosCfg();
        }
        return config;
    }

    public boolean isEnabled() {
        return maxSize > 0;
    }

    public synchronized void put(BaseRewardVideoAd rewardAd, boolean checkIsOver) {
        // A null ad is only logged and dropped, so this path never adds null to the set.
        if (rewardAd == null) {
            log("缓存对象为null");
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long remainTime = TimeUnit.MINUTES.toMillis(rewardAd.getCacheMin()) - (now - rewardAd.getEnterPoolTimeStamp());
        log("进入缓存的广告：POS=" + rewardAd.getBidToken() + "，价格=" + rewardAd.getPrice() + "，广告源=" + rewardAd.getSourceName() + "，缓存时间(分)=" + rewardAd.getCacheMin() + "，剩余时间(毫秒)=" + remainTime);

        // Clearing expired ads first means the trim below counts only live ads.
        removeExpired();
        entries.add(rewardAd);
        // With checkIsOver false, the pool may exceed maxSize until the next poll or a checked
        // put.
        if (checkIsOver) {
            trimToMaxSize();
        }
        log("池子当前容量：" + entries.size());

        long nowHasUsed = SystemClock.elapsedRealtime();
        for (BaseRewardVideoAd entry : entries) {
            long entryRemainTime = TimeUnit.MINUTES.toMillis(entry.getCacheMin()) - (nowHasUsed - entry.getEnterPoolTimeStamp());
            log("池子里的广告：POS=" + entry.getBidToken() + ",价格=" + entry.getPrice() + "，广告源=" + entry.getSourceName() + "，缓存时间(分)=" + entry.getCacheMin() + "，剩余时间(毫秒)=" + entryRemainTime);
        }
        log("========================================");
    }

    public void setCapacityFromConfig(String from) {
        SlotCfg config = getConfig(from);
        if (config != null) {
            log("设置缓存池长度" + from + " 广告位配置长度: " + config.limitCount + "  ,广告池当前长度: " + maxSize);
            // Capacity never shrinks: maxSize 3 with limitCount 2 stays 3, while limitCount 5
            // raises it to 5.
            maxSize = Math.max(config.limitCount, maxSize);
        }
    }

    public void setPoolType(int type) {
        this.poolType = type;
    }

}
