package ad.cache;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;

/**
 * Result of one fetchAds call. position is the fetch id stamped on the taken ads, and pooledAds is
 * a copy of what stayed.
 */
public class PoolResult {

    public String position;

    // 池中剩余的广告
    public List<BaseAd> pooledAds = new ArrayList<BaseAd>();

    // 符合筛选条件的结果集
    public List<BaseAd> ads = new ArrayList<BaseAd>();

    public String getPosition() {
        return position;
    }

    public List<BaseAd> getPooledAds() {
        return pooledAds;
    }

    public List<BaseAd> getAds() {
        return ads;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPooledAds(List<BaseAd> pooledAds) {
        this.pooledAds = pooledAds;
    }

    public void setAds(List<BaseAd> ads) {
        this.ads = ads;
    }

    /** The id generated for this fetch, which the bid reports carry as the bid id. */
    public String getBidId() {
        return position;
    }
}
