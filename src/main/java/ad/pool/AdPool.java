/*
 * Caches bid reward-video ads between auction rounds and hands out the highest-priced one on
 * request. addAds stamps each ad with the elapsed-realtime clock and appends it; takeWinners sorts
 * by price, removes the head as winner, tells the winner the runner-up price and each loser the
 * winner, then drops expired ads and trims the cheapest down to maxSize. The price comparator also
 * marks ads cancelable, and only cancelable ads can expire, so a cached ad ages out only after it
 * has been sorted once. Every public method that touches the list holds the pool's monitor.
 */
package ad.pool;

import android.os.SystemClock;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ad.BaseRewardVideoAd;
import ad.config2.ReadTimeCfgManager;
import ad.core2.SspAdManager;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class AdPool {
    public static final String TAG = "激励视频竞价：缓存池";
    public static final boolean DEBUG = true;

    //缓存的广告，取出胜者时按价格从高到低排序
    public final LinkedList<BaseRewardVideoAd> ads = new LinkedList<>();
    /**
     * Used only to tag log lines so several pools can be told apart.
     */
    public int poolType;
    //池子最大容量
    public int maxSize = 0;

    public AdPool() {
    }

    /**
     * Returns the price at the head of the list, or 0 when the list is empty; takeWinners calls it
     * right after polling the winner, so with prices 80, 50 and 30 it yields the runner-up 50.
     */
    private double firstPrice(LinkedList<BaseRewardVideoAd> list) {
        if (list != null && list.size() > 0) {
            return list.peekFirst().getPrice();
        }
        return 0;
    }

    /**
     * An ad qualifies only when the position has a positive configured minimum and the price
     * reaches it inclusively; a minimum of 60 accepts 60 but rejects 59.99, and with no strategy
     * or config the minimum is 0 and nothing qualifies.
     */
    private boolean hasEnoughPrice(double adPrice, String position) {
        int minPrice = getMinPrice(position);
        if (AppEnv.isDebuggable()) {
            LOG.D(TAG, "当前广告价格：" + adPrice + "需要的最小价格：" + minPrice);
        }
        return minPrice > 0 && adPrice >= minPrice;
    }

    private void logPool(String msg) {
        if (DEBUG) {
            LOG.I(TAG, " poolType = " + poolType + ", " + msg);
        }
    }

    private int getMinPrice(String position) {
        ReadTimeCfgManager strategy = SspAdManager.getStrategy(position);
        if (strategy != null && strategy.getPosCfg() != null) {
            return strategy.getPosCfg().minPrice;
        }
        return 0;
    }

    /**
     * 移除插屏广告及过期广告
     */
    private void removeExpired() {
        // Ads tagged with the "rewardToInsert" extra are dropped unconditionally, others only when
        // cancelable and past their window. For example, an ad entered at 1,000,000 ms with
        // cacheMin 10 expires at 1,600,000 and is removed from 1,600,001 on. This method is not
        // synchronized itself; each caller holds the pool lock.
        Iterator<BaseRewardVideoAd> itr = ads.iterator();
        long now = SystemClock.elapsedRealtime();
        while (itr.hasNext()) {
            BaseRewardVideoAd ad = itr.next();
            if ("rewardToInsert".equals(ad.getExtra())) {
                itr.remove();
                logPool("广告属于插屏从缓存池移除：position: " + ad.getBidToken() + "\n" +
                        "优先级 = " + ad.getPriority() + "\n" +
                        "price: " + ad.getPrice() + "\n" +
                        "adFrom: " + ad.getSourceName() + "\n");
            } else {
                if (ad.isCancelable() && ad.getEnterPoolTimeStamp() + TimeUnit.MINUTES.toMillis(ad.getCacheMin()) < now) {
                    itr.remove();
                    logPool("竞价过的广告过期，移除：position: " + ad.getBidToken() + "\n" +
                            "优先级 = " + ad.getPriority() + "\n" +
                            "price: " + ad.getPrice() + "\n" +
                            "adFrom: " + ad.getSourceName() + "\n" +
                            "cacheMin: " + ad.getCacheMin() + "\n" +
                            "enterPoolTime: " + ad.getEnterPoolTimeStamp() + "\n" +
                            "有效期到: " + (ad.getEnterPoolTimeStamp() + TimeUnit.MINUTES.toMillis(ad.getCacheMin())) + "\n"
                    );
                }
            }
        }
    }

    /**
     * 如果超过最大容量，则将低cpm的广告清理掉
     */
    private synchronized void trimToMaxSize() {
        // Polling from the tail drops the cheapest ads only because takeWinners sorted the list
        // descending just before. With maxSize at its default 0, the overflow equals the current
        // size and every ad is removed, so a positive size must be set for any ads to survive a
        // round.
        int overflore = ads.size() - maxSize;
        if (overflore > 0) {
            logPool("容量超了，清理，配置最大容量 = " + maxSize + ", 当前容量：" + ads.size());
            for (int i = 0; i < overflore; i++) {
                ads.pollLast();
            }
        }
    }

    /**
     * 按价格排序，取出胜出者
     */
    public synchronized AdBundle takeWinners() {

        AdBundle adBundle = new AdBundle();

        //对队列中的广告进行排序
        Collections.sort(ads, new PriceComparator());

        adBundle.setPoolKey(AdUtil.generateUuid());

        BaseRewardVideoAd winnerAd = null;

        //取出价格最高的广告
        winnerAd = ads.pollFirst();
        // pollFirst has already removed the winner from the pool and returns null on an empty
        // pool. The logged remaining time is cacheMin in milliseconds minus the time already spent
        // in the pool.
        if (winnerAd != null) {
            long now = SystemClock.elapsedRealtime();
            long aftarteTime = TimeUnit.MINUTES.toMillis(winnerAd.getCacheMin()) - (now - winnerAd.getEnterPoolTimeStamp());
            logPool("videosendWinNotification!竞价后胜出取出的广告：POS=" + winnerAd.getBidToken() +
                    "，价格=" + winnerAd.getPrice() +
                    "，优先级 = " + winnerAd.getPriority() +
                    "，广告源=" + winnerAd.getSourceName() +
                    "，缓存时间(分)=" + winnerAd.getCacheMin() +
                    "，剩余时间(毫秒)=" + aftarteTime);
        }

        if (winnerAd != null) {
            double firstPrice = firstPrice(ads);//必须是在取出竞价胜者后进行,否则第一通知就是胜者自己
            // Setting the rendered flag before notifying keeps this ad from being notified again
            // while the flag stays set. When the winner is the only ad, it is told a runner-up
            // price of 0.
            if (winnerAd.isFullScreen() && !winnerAd.isRendered()) {
                winnerAd.setRendered(true);
                winnerAd.onPriceChanged(firstPrice);
            }
        }

        if (!ads.isEmpty()) {
            // winnerAd can be null here only when the pool was empty, and then this loop has
            // nothing to visit.
            for (BaseRewardVideoAd item : ads) {
                if (item.isFullScreen() && !item.isRendered()) {
                    item.setRendered(true);
                    item.onCompare(winnerAd);
                }
            }
        }

        // Expiry and trimming run after notification, so ads dropped now have still received
        // onCompare this round. The list is still in sorted order, which the trim depends on.
        removeExpired();

        trimToMaxSize();

        //参与竞价后，池里的广告（已经取出了竞价胜出广告）
        logPool("videosendWinNotification!池子当前容量：" + ads.size());
        long now = SystemClock.elapsedRealtime();
        for (BaseRewardVideoAd ad : ads) {
            long aftarteTime = TimeUnit.MINUTES.toMillis(ad.getCacheMin()) - (now - ad.getEnterPoolTimeStamp());
            logPool("videosendWinNotification!竞价获取后池子里的剩下广告：POS=" + ad.getBidToken() +
                    ",价格=" + ad.getPrice() +
                    "，优先级 = " + ad.getPriority() +
                    "，广告源=" + ad.getSourceName() +
                    "，缓存时间(分)=" + ad.getCacheMin() +
                    "，剩余时间(毫秒)=" + aftarteTime);
        }
        logPool("========================================videosendWinNotification!");

        // On an empty pool the winners list holds a single null rather than being empty. The
        // remaining list is a synchronized copy, so later changes to the pool do not show in the
        // bundle.
        List<BaseRewardVideoAd> winners = Collections.singletonList(winnerAd);
        List<BaseRewardVideoAd> remaining = Collections.synchronizedList(new ArrayList<>(ads));
        adBundle.setWinners(winners);
        adBundle.setRemaining(remaining);
        return adBundle;
    }

    /**
     * 清空缓存池
     */
    public synchronized void clear() {
        ads.clear();
        logPool("清空缓存池！！！！！！");
    }

    /**
     * 是否有价格达到该位置最小价格的广告，有一个就为true
     */
    public synchronized boolean hasQualifiedAd(String position) {
        // Expired ads are purged first so they cannot count as qualified; the first qualifying ad
        // ends the search.
        removeExpired();
        if (AppEnv.isDebuggable()) {
            LOG.D(TAG, "当前缓存池数量：" + ads.size());
        }
        for (BaseRewardVideoAd ad : ads) {
            if (hasEnoughPrice(ad.getPrice(), position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否有符合价格和时间条件的广告
     */
    public synchronized boolean hasExpiringAdInRange(int priceLower, int priceUpper) {
        if (ads.size() <= 0) {
            return false;
        }
        logPool("是否有即将过期并满足ecpm区间的广告：[" + priceLower + "," + priceUpper + "]");
        long now = SystemClock.elapsedRealtime();
        for (BaseRewardVideoAd ad : ads) {
            // Both price bounds are inclusive, and the list is not purged first, so an ad already
            // past its window has negative remaining time and still counts. For example, cacheMin
            // 30 with 26 minutes spent in the pool leaves 4 minutes, under the 5-minute limit, so
            // the method returns true.
            if (priceLower <= ad.getPrice() && ad.getPrice() <= priceUpper) {
                long remain = TimeUnit.MINUTES.toMillis(ad.getCacheMin()) - (now - ad.getEnterPoolTimeStamp());
                logPool("过期时间剩余 = " + remain);
                if (remain <= TimeUnit.MINUTES.toMillis(5)) {//最后五分钟
                    logPool("有：单价 = " + ad.getPrice() + ",过期时间剩余 = " + remain);
                    return true;
                }
            }
        }
        logPool("没有");
        return false;
    }

    /**
     * 是否需要根据大小限制容量
     */
    public boolean hasSizeLimit() {
        // True only for a positive maxSize; trimToMaxSize does not consult this method.
        return maxSize > 0;
    }

    /**
     * 传入缓存池
     *
     * @param list 传入缓存池的广告列表
     */
    public synchronized void addAds(List<BaseRewardVideoAd> list) {
        if (list == null || list.size() == 0) {
            logPool("缓存传入列表为空");
            return;
        }
        // Expired ads are purged before the new ones join, but nothing is sorted or trimmed here.
        // The pool therefore keeps insertion order and may exceed maxSize until the next
        // takeWinners.
        removeExpired();

        //固定传入广告的发生时间是当前值
        long now = SystemClock.elapsedRealtime();
        for (BaseRewardVideoAd ad : list) {
            // Any earlier entry time is overwritten with one shared now, so the remaining time
            // logged for a new ad always equals its full cacheMin in milliseconds.
            ad.setEnterPoolTimeStamp(now);
            long aftarteTime = TimeUnit.MINUTES.toMillis(ad.getCacheMin()) - (now - ad.getEnterPoolTimeStamp());
            logPool("videosendWinNotification!进入缓存的广告：POS=" + ad.getBidToken() +
                    "，价格=" + ad.getPrice() +
                    "，优先级 = " + ad.getPriority() +
                    "，广告源=" + ad.getSourceName() +
                    "，缓存时间(分)=" + ad.getCacheMin() +
                    "，剩余时间(毫秒)=" + aftarteTime);
            ads.add(ad);
        }
        logPool("videosendWinNotification!池子当前容量：" + ads.size());
        for (BaseRewardVideoAd ad : ads) {
            long aftarteTime = TimeUnit.MINUTES.toMillis(ad.getCacheMin()) - (now - ad.getEnterPoolTimeStamp());
            logPool("videosendWinNotification!池子里的广告：POS=" + ad.getBidToken() +
                    ",价格=" + ad.getPrice() +
                    "，优先级 = " + ad.getPriority() +
                    "，广告源=" + ad.getSourceName() +
                    "，缓存时间(分)=" + ad.getCacheMin() +
                    "，剩余时间(毫秒)=" + aftarteTime);
        }
        logPool("========================================videosendWinNotification!");
    }

    /**
     * Not synchronized; the new size takes effect at the next trim in takeWinners.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setPoolType(int poolType) {
        this.poolType = poolType;
    }


    /**
     * 按价格降序，价格相同时过期时间晚的在前
     */
    public static class PriceComparator implements Comparator<BaseRewardVideoAd> {

        /**
         * Comparing marks each non-null ad cancelable as a side effect, which is what makes it
         * eligible for expiry in removeExpired. Prices are compared by exact double equality, and
         * on a tie the later expiry goes first. For example, if A expires at 900,000 and B at
         * 1,200,000, Long.compare(1,200,000, 900,000) is positive, so B precedes A.
         */
        @Override
        public int compare(BaseRewardVideoAd ad1, BaseRewardVideoAd ad2) {
            if (ad1 != null)
                ad1.setCancelable(true);
            if (ad2 != null)
                ad2.setCancelable(true);
            if (ad1 != null && ad2 != null) {
                double price1 = ad1.getPrice();
                double price2 = ad2.getPrice();
                if (price1 == price2) { //价格相同
                    long expiredTimeStamp1 = ad1.getEnterPoolTimeStamp() + TimeUnit.MINUTES.toMillis(ad1.getCacheMin());
                    long expiredTimeStamp2 = ad2.getEnterPoolTimeStamp() + TimeUnit.MINUTES.toMillis(ad2.getCacheMin());
                    return Long.compare(expiredTimeStamp2, expiredTimeStamp1); //过期晚的在前
                } else {
                    return price1 > price2 ? -1 : 1; //降序
                }
            }
            // null 排在前面
            return ad1 == null ? -1 : 1;
        }
    }
}
