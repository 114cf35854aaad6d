/*
 * Keeps floor-price ("bottom") ads per position for a merged cache pool, alongside what the
 * AdCachePool base class holds. setBottomAds stores a position's list and stamps each ad, and
 * hasBottomAd checks it. takeBottomAds hands a list out once by removing it, and
 * removeExpiredBottomAds prunes by time through the base class's removeExpiredFrom.
 */
package ad.cache;

import com.torbedor.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.render.BaseAd;
import ad.util.AppEnv;

public class BottomPriceCache extends AdCachePool<BaseAd> {

    public static final String POOL_NAME = "缓存池合一";

    /**
     * Maps a position to its floor-price ads; an entry lives from setBottomAds until takeBottomAds
     * removes it or hasBottomAd finds it unusable.
     */
    public final Map<String, List<BaseAd>> bottomAds2 = new HashMap<>();


    public BottomPriceCache() {
        this.merged = true;
        poolName = POOL_NAME;
    }

    @Override
    public boolean hasBottomAd(String position) {

        List<BaseAd> ads = bottomAds2.get(position);

        // Only the first ad is checked with isBottomPrice; the rest of the list is not inspected.
        boolean hasBottomAd = ads != null && !ads.isEmpty() && ads.get(0).isBottomPrice();

        if (AppEnv.isDebuggable()) {
            LOG.D(poolName, getPositionLabel(position) + (hasBottomAd ? "有打底广告" : "无打底广告"));
        }

        if (!hasBottomAd) {
            // A failed check also discards the position's list, so a later takeBottomAds returns
            // null.
            bottomAds2.remove(position);
        }

        return hasBottomAd;
    }

    @Override
    public List<BaseAd> takeBottomAds(String position) {
        List<BaseAd> ads = bottomAds2.remove(position);
        if (AppEnv.isDebuggable() && ads != null) {
            for (BaseAd one : ads) {
                LOG.D(poolName, getPositionLabel(position) + "取出打底广告 : \n"
                        + "position: " + position + "\n"
                        + "price: " + one.getMinPriceValue() + "\n"
                        + "title: " + one.getTitle() + "\n"
                        + "adFrom: " + one.getAdFrom() + "\n"
                        + "desc: " + one.getAdSdkType() + "\n");
            }
        }
        return ads;
    }

    @Override
    public void setBottomAds(String position, List<BaseAd> ads, long enterTime) {
        // A null or empty list returns here, so any earlier entry for the position stays in place.
        if (ads == null || ads.isEmpty()) {
            LOG.E(poolName, getPositionLabel(position)
                    + "设置打底广告，广告位为 null 或者没有获取到广告");
            return;
        }

        // Replaces any earlier list stored for this position.
        bottomAds2.put(position, ads);
        // 打底广告使用固定的优先级
        for (BaseAd one : ads) {
            one.setSourcePriority(30);
            one.setEnterPoolTime(enterTime);
        }

        if (AppEnv.isDebuggable()) {
            for (BaseAd one : ads) {
                LOG.D(poolName, getPositionLabel(position) + "设置打底广告 : \n"
                        + "position: " + position + "\n"
                        + "price: " + one.getMinPriceValue() + "\n"
                        + "title: " + one.getTitle() + "\n"
                        + "adFrom: " + one.getAdFrom() + "\n"
                        + "desc: " + one.getAdSdkType() + "\n");
            }
        }
    }

    @Override
    public void removeExpiredBottomAds(String position, long nowMs) {
        // Walks the lists of every position, not only the given one, and passes position along to
        // removeExpiredFrom.
        for (List<BaseAd> ads : bottomAds2.values()) {
            removeExpiredFrom(position, ads, nowMs, "Share--移除过期的打底广告 : ");
        }
    }


}
