/*
 * Carries the result of one auction round: the winning ads, the ads still left in the pool, and a
 * key for the round. Both lists start empty, and AdPool replaces them through the setters when it
 * fills a bundle.
 */
package ad.pool;

import java.util.ArrayList;
import java.util.List;

import ad.BaseRewardVideoAd;

public class AdBundle {
    public List<BaseRewardVideoAd> winners;//胜出的广告
    public List<BaseRewardVideoAd> remaining; //池中剩余的广告
    public String poolKey;

    public AdBundle() {
        this.winners = new ArrayList<>();
        this.remaining = new ArrayList<>();
    }

    public String getPoolKey() {
        return poolKey;
    }

    public List<BaseRewardVideoAd> getRemaining() {
        return remaining;
    }

    public List<BaseRewardVideoAd> getWinners() {
        return winners;
    }

    public void setPoolKey(String poolKey) {
        this.poolKey = poolKey;
    }

    public void setRemaining(List<BaseRewardVideoAd> remaining) {
        this.remaining = remaining;
    }

    public void setWinners(List<BaseRewardVideoAd> winners) {
        this.winners = winners;
    }

}
