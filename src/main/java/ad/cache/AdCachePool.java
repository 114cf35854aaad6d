/*
 * Keeps ads ready for later display in two stores: a pool sorted best first, and a separate list
 * of bottom (fallback) ads. Callers hand fresh ads to cacheAds, ask shouldRequestNetwork whether
 * more should be loaded, and take ads out with getAd, which drains the pool before falling back to
 * the bottom list. A shared mode field gives hysteresis: the pool switches to REDUCE once it
 * reaches cacheNumber, and back to ADD once it drops to minCacheNumber. Each read path first drops
 * ads whose load time plus getAdIndex() minutes lies before SystemClock.elapsedRealtime(), so the
 * nowTime values passed in must come from that same clock.
 */
package ad.cache;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.torbedor.utils.LOG;

import ad.core2.SspAdManager;
import ad.render.BaseAd;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * 广告缓存池
 *
 * @param <T>
 */
public class AdCachePool<T extends BaseAd> {

    /**
     * Rank given to every ad stored through setBottomAds.
     */
    public static final  int    DEFAULT_BOTTOM_TIER = 30;                       // 默认的
    /**
     * Static and non-final, so one log tag is shared by every pool instance.
     */
    public static        String poolName            = "普通缓存池";

    public          List<T>    bottomAds;  // 打底广告
    /**
     * Only changes the label in the full and low-water log messages of this class.
     */
    public          boolean    merged;     // 是否使用合一的缓存池
    /**
     * Low-water mark: a pool at or below this size returns to ADD. Both thresholds are set only by
     * a successful addToPool, so they stay 0 until then.
     */
    public          int        minCacheNumber;
    public          int        cacheNumber;
    public          CacheMode  mode;
    /**
     * Ordered by AdComparator, so pollFirst yields the highest-priced ad; the comparator never
     * returns 0 for two non-null ads, so tied ads are all kept rather than merged as duplicates.
     */
    public final    TreeSet<T> cachePool;

    /**
     * CacheMode 用来区分时候要从网络端获取广告
     * 如果 mode 为 add 模式说明缓存池中至少小于等于 `minCacheNumber` 可以从网络获取广告
     * 如果 mode 为 reduce 模式说明缓存池至少大于 等于 `cacheNumber` 此时可以从缓存池中取
     * 当缓存池中的数量 大于 `minCacheNumber` 并且小于 `cacheNumber`
     * mode 可以是 add 也可以是 reduce
     */
    public enum CacheMode {
        ADD,
        REDUCE
    }

    public AdCachePool() {
        bottomAds = new ArrayList<>();
        cachePool = new TreeSet<>(new AdComparator<>());
        // Starting in ADD means nothing is served from the empty pool until a batch fills it to
        // cacheNumber.
        mode = CacheMode.ADD;
    }

    /**
     * Only the strategy is replaced, using the one SspAdManager gives for the requesting position;
     * the ad keeps its own getPosition value, so a later request from another position corrects it
     * again.
     */
    private void correctAdConfig(T ad, String position) {
        if (!ad.getPosition().equals(position)) {
            if (AppEnv.isDebuggable()) {
                LOG.D(poolName, "修正广告策略配置:\n取出的是" + getPositionLabel(ad.getPosition()) + "广告\n当前是" + getPositionLabel(position));
            }
            ad.setAdStrategy(SspAdManager.getStrategy(position));
        }
    }

    private List<T> selectTopAd(List<T> ads) {
        List<T> result = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            // 使用排序器先排序一下保证打底广告是最优的那个
            Collections.sort(ads, new AdComparator<>());
            result.add(ads.get(0));
        }
        return result;
    }

    /**
     * 是否是从缓存池取数据的的模式
     */
    private boolean isReduceMode() {
        return mode == CacheMode.REDUCE;
    }

    /**
     * 从缓存池中取出广告
     */
    private T pollAd(String position) {
        T ad = cachePool.pollFirst();
        // The low-water check runs only when an ad was actually removed.
        if (ad != null) {
            checkPoolBelowMin(position);
        }
        if (AppEnv.isDebuggable()) {
            if (ad == null) {
                LOG.E(poolName, getPositionLabel(position) + "从缓冲池中取出的广告为 null");
            } else {
                LOG.D(poolName, getPositionLabel(position) + "从缓冲池中取出广告 : " + "\nposition: " + position + "\nprice: " + ad.getMinPriceValue()
                        + "\ntitle: " + ad.adPlacement()
                        + "\ndesc: " + ad.getAdSdkType()
                        + "\nadFrom: " + ad.getAdFrom()
                        + "\ncacheMin: " + ad.getAdIndex()
                        + "\nenterPoolTime: " + ad.getLoadTime()
                        + "\n缓存池数量: " + cachePool.size()
                        + "\n有效期到: " + (ad.getLoadTime() + TimeUnit.MINUTES.toMillis(ad.getAdIndex())) + "\n"
                );
            }
        }
        return ad;
    }

    /**
     * 将广告添加到缓存池中
     */
    @SuppressLint("NewApi")
    private void addToPool(String position, List<T> ads, int cacheNumber, int minCacheNumber, int adIndex, long nowTime) {
        if (ads == null || ads.isEmpty()) {
            LOG.E(poolName, getPositionLabel(position) + "广告存入缓存池时，广告位为 null 或者没有获取到广告");
            return;
        }
        // Invalid thresholds reject the whole batch before anything is purged, and the previous
        // cacheNumber and minCacheNumber stay in force.
        if (minCacheNumber >= cacheNumber) {
            LOG.E(poolName, getPositionLabel(position) + "最低缓存条数大于等于了缓存条数");
            return;
        }
        // Stale entries go first so the fullness check below counts only live ads.
        removeExpired(position);
        for (T ad : ads) {
            ad.setCached(true);                  // 说明是加到缓存池中的广告 会有缓存时间
            ad.setRank(adIndex);
            // Each ad in the batch then expires at nowTime plus its getAdIndex() minutes.
            ad.setLoadTime(nowTime); // 加入时间戳用来计算是否超过了缓存时间
        }
        this.cacheNumber = cacheNumber;
        this.minCacheNumber = minCacheNumber;
        // Reset before adding, so a batch that stays short of cacheNumber keeps asking for more:
        // with cacheNumber 5 and min 2, a pool of 1 plus 3 ads ends at 4 and stays ADD, while 4
        // ads reach 5 and checkPoolFull switches to REDUCE.
        this.mode = CacheMode.ADD;
        cachePool.addAll(ads);
        if (AppEnv.isDebuggable()) {
            for (T ad : ads) {
                LOG.D(poolName, getPositionLabel(position) + "广告加入缓存池 : "
                        + "\nposition: " + position
                        + "\nprice: " + ad.getMinPriceValue()
                        + "\ntitle: " + ad.adPlacement()
                        + "\ndesc: " + ad.getAdSdkType()
                        + "\ncacheMin: " + ad.getAdIndex()
                        + "\nadFrom: " + ad.getAdFrom()
                        + "\n代码位id: " + ad.getAdPrice()
                        + "\n加入缓存池时间戳: " + ad.getLoadTime()
                        + "\n有效期到: " + (ad.getLoadTime() + TimeUnit.MINUTES.toMillis(ad.getAdIndex()))
                        + "\n缓存池数量: " + cachePool.size()
                        + "\ncacheNumber: " + cacheNumber
                        + "\nminCacheNumber: " + minCacheNumber
                );
            }
        }
        checkPoolFull(position);
    }

    /**
     * 移除过期的广告
     */
    private void removeExpired(String position) {
        // One timestamp serves both stores so they share the same cutoff.
        long currentTimeStamp = SystemClock.elapsedRealtime();
        removeExpiredPoolAds(position, currentTimeStamp);
        removeExpiredBottomAds(position, currentTimeStamp);
    }

    /**
     * 移除缓存池中过期的广告
     */
    private void removeExpiredPoolAds(String position, long currentTimeStamp) {
        removeExpiredFrom(position, cachePool, currentTimeStamp, "移除过期的缓存id广告 : ");
    }

    /**
     * 检查缓存池是否满了, 如果满了将模式设置为 REDUCE 这样读取缓存的时候就知道可以正常读取了
     */
    private void checkPoolFull(String position) {
        // Uses >= so a batch that overshoots cacheNumber still switches the mode.
        if (cachePool.size() >= cacheNumber) {
            mode = CacheMode.REDUCE;
            if (AppEnv.isDebuggable()) {
                LOG.D(poolName, (merged ? "合一" : getPositionLabel(position)) + "缓存池已满 : " + "\nposition: " + position
                        + "\ncacheNumber: " + cacheNumber
                        + "\nminCacheNumber: " + minCacheNumber
                );
            }
        }
    }

    /**
     * 检查缓存池数量是否小于等于最小值 如果是需要从网络拉取数据，通过 mode 来控制
     */
    private void checkPoolBelowMin(String position) {
        // Uses <= so reaching the mark exactly counts: with min 2, a pool of 3 polled down to 2
        // goes back to ADD.
        if (cachePool.size() <= minCacheNumber) {
            mode = CacheMode.ADD;
            if (AppEnv.isDebuggable()) {
                LOG.D(poolName, (merged ? "合一" : getPositionLabel(position)) + "缓存池已到下限 : " + "\nposition: " + position
                        + "\n缓存池数量: " + cachePool.size()
                        + "\ncacheNumber: " + cacheNumber
                        + "\nminCacheNumber: " + minCacheNumber
                );
            }
        }
    }

    /**
     * 取出打底广告
     */
    public List<T> takeBottomAds(String position) {
        // Hands over the current list itself and installs a fresh empty one afterwards, so each
        // bottom ad is given out once; validity is not checked here.
        List<T> list = bottomAds;
        // 这里的广告位是之前的广告位 要设置成当前广告位
        for (T ad : list) {
            if (ad != null) {
                correctAdConfig(ad, position);
            }
        }
        if (AppEnv.isDebuggable()) {
            for (T ad : list) {
                LOG.D(poolName, getPositionLabel(position) + "取出打底广告 : "
                        + "\nposition: " + position
                        + "\nprice: " + ad.getMinPriceValue()
                        + "\ntitle: " + ad.adPlacement()
                        + "\nadFrom: " + ad.getAdFrom()
                        + "\ndesc: " + ad.getAdSdkType()
                        + "\n"
                );
            }
        }
        bottomAds = new ArrayList<>();
        return list;
    }

    public List<T> getAd(String position, boolean isBottomId) {
        // Purge and low-water check come before the mode test, so a pool emptied by expiry is not
        // read under a stale REDUCE.
        removeExpired(position);
        checkPoolBelowMin(position);
        // Null tells the caller not to serve from cache; it differs from the empty list that
        // takeBottomAds returns when both stores are empty. With isBottomId true the pool is read
        // in either mode.
        if (!isReduceMode() && !isBottomId) {
            return null;
        }
        T ad = pollAd(position);
        if (ad != null) {
            // 修正取出广告的广告策略配置
            correctAdConfig(ad, position);
            List<T> result = new ArrayList<>();
            result.add(ad);
            return result;
        } else {
            // 如果缓存池子为空的话，就从尝试获取打底广告
            return takeBottomAds(position);
        }
    }

    /**
     * 是否有打底广告（有效期内）
     */
    public boolean hasBottomAd(String position) {
        // Only the first element's isValid decides, and a false result discards the whole bottom
        // list, so this check changes state.
        boolean bottom = bottomAds != null && !bottomAds.isEmpty() && bottomAds.get(0).isValid();
        if (AppEnv.isDebuggable()) {
            LOG.D(poolName, getPositionLabel(position) + (bottom ? "有打底广告" : "无打底广告"));
        }
        if (!bottom) {
            bottomAds = new ArrayList<>();
        }
        return bottom;
    }

    public String getPositionLabel(String position) {
        // The string switch needs a non-null position; any other value gets an empty label.
        switch (position) {
            case "READ_END":
                return "底通";
            case "PAGES":
                return "插页";
            default:
                return "";
        }
    }

    public void cacheAds(String position, boolean isPool, List<T> ads, int cacheNumber, int minCacheNumber, int rank, long nowTime) {
        // The bottom path keeps only the single best ad of the batch and replaces any current
        // bottom ads.
        if (isPool) {
            addToPool(position, ads, cacheNumber, minCacheNumber, rank, nowTime);
        } else {
            setBottomAds(position, selectTopAd(ads), nowTime);
        }
    }

    /**
     * Works on both stores through iterator.remove. The test is strict: an ad loaded at 10000 ms
     * with getAdIndex 5 expires at 310000, is kept when the time is exactly 310000, and is removed
     * at 310001.
     */
    public void removeExpiredFrom(String position, Collection<T> ads, long currentTimeStamp, String label) {
        if (ads == null) {
            return;
        }
        Iterator<T> iterator = ads.iterator();
        while (iterator.hasNext()) {
            BaseAd ad = iterator.next();
            if (ad.getLoadTime() + TimeUnit.MINUTES.toMillis(ad.getAdIndex()) < currentTimeStamp) {
                iterator.remove();
                if (AppEnv.isDebuggable()) {
                    LOG.D(poolName, getPositionLabel(position) + label + "\nposition: " + position
                            + "\nprice: " + ad.getMinPriceValue()
                            + "\ntitle: " + ad.adPlacement()
                            + "\nadFrom: " + ad.getAdFrom()
                            + "\ndesc: " + ad.getAdSdkType()
                            + "\ncacheMin: " + ad.getAdIndex()
                            + "\nsize11111: " + ads.size()
                            + "\nenterPoolTime: " + ad.getLoadTime()
                            + "\n有效期到: " + (ad.getLoadTime() + TimeUnit.MINUTES.toMillis(ad.getAdIndex()))
                            + "\n"
                    );
                }
            }
        }
    }

    /**
     * 移除过期的打底广告
     */
    public void removeExpiredBottomAds(String position, long currentTimeStamp) {
        removeExpiredFrom(position, bottomAds, currentTimeStamp, "移除过期的打底广告 : ");
    }

    /**
     * setBottomAds 设置打底广告
     */
    public void setBottomAds(String position, List<T> ads, long nowTime) {
        // Empty input leaves existing bottom ads in place instead of clearing them.
        if (ads == null || ads.isEmpty()) {
            LOG.I(poolName, getPositionLabel(position) + "设置打底广告，广告位为 null 或者没有获取到广告");
            return;
        }
        // Stores the caller's list itself, which takeBottomAds later returns as is.
        bottomAds = ads;
        for (T ad : ads) {
            ad.setRank(DEFAULT_BOTTOM_TIER); // 打底广告使用默认等级
            ad.setLoadTime(nowTime); //保存加入时间
        }

        if (AppEnv.isDebuggable()) {
            for (T ad : ads) {
                LOG.D(poolName, getPositionLabel(position) + "设置打底广告 : "
                        + "\nposition: " + position
                        + "\nprice: " + ad.getMinPriceValue()
                        + "\ntitle: " + ad.adPlacement()
                        + "\nadFrom: " + ad.getAdFrom()
                        + "\ndesc: " + ad.getAdSdkType()
                        + "\n"
                );
            }
        }
    }

    /**
     * 是否有必要请求网络接口
     */
    public boolean shouldRequestNetwork(String position, boolean isBottomAdPosition) {
        // Expired ads leave first, so a pool they emptied asks for the network again.
        removeExpired(position);
        checkPoolBelowMin(position);
        // hasBottomAd may clear an invalid bottom list before the decision below.
        boolean hasBottomAd = hasBottomAd(position);
        boolean reduceMode = isReduceMode();
        // A valid bottom ad satisfies positions that do not take bottom ads from cache; bottom
        // positions fall through to the mode check.
        if (hasBottomAd && !isBottomAdPosition) {
            if (AppEnv.isDebuggable()) {
                LOG.D(poolName, getPositionLabel(position) + "有打底广告并且当前是不使用缓存的投放ID，不需要网络请求");
            }
            return false;
        }
        // REDUCE means the pool has not yet dropped to minCacheNumber since it last filled;
        // otherwise, with no bottom ad covering this call, a load is needed.
        if (reduceMode) {
            if (AppEnv.isDebuggable()) {
                LOG.D(poolName, getPositionLabel(position) + "当前是使用缓存的投放ID但是缓存池数量大于最低缓存池数量，不需要网络请求");
            }
            return false;
        }
        return true;
    }

    /**
     * 按照价格从高到低比较
     * 价格相同的话，较早过期的排在前面
     */
    public static class AdComparator<T extends BaseAd> implements Comparator<T> {

        @Override
        public int compare(T adA, T adB) {
            // A null sorts before any ad, and two nulls give -1.
            if (adA == null || adB == null) {
                return adA == null ? -1 : 1;
            }
            double priceA = adA.getMinPriceValue();
            double priceB = adB.getMinPriceValue();
            if (priceA == priceB) {
                // Despite the names, these values are expiry times, so the ad that expires sooner
                // sorts first.
                long enterPoolTimeA = adA.getLoadTime() + TimeUnit.MINUTES.toMillis(adA.getAdIndex());
                long enterPoolTimeB = adB.getLoadTime() + TimeUnit.MINUTES.toMillis(adB.getAdIndex());
                if (enterPoolTimeA == enterPoolTimeB) {
                    int compareTo = adA.getAdType().compareTo(adB.getAdType());
                    if (compareTo != 0) {
                        return compareTo;
                    }
                    // Returning 1 instead of 0 keeps fully tied ads as separate TreeSet entries.
                    return 1;
                }
                return enterPoolTimeA > enterPoolTimeB ? 1 : -1;
            }
            // The higher price returns -1 and sorts first, e.g. 4.5 against 3.0 gives -1.
            return priceA > priceB ? -1 : 1;
        }
    }
}
