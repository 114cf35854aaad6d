/*
 * Base for reward-video sources that report outcomes to an AdReporter instead of a load callback.
 * init resets the disposed flag and rejects a null context with code 10000; otherwise it hands off
 * to the subclass's loadAdInternal. Subclasses then call onError or notifyResult, and dispose
 * reports through reportError. setSlot copies the placement's pkgId into codeId, which getBidToken
 * returns.
 */
package ad.fetch;

import android.content.Context;

import com.torbedor.utils.LOG;

import ad.AdReporter;
import ad.AdSource;
import ad.BaseRewardVideoAd;
import ad.config2.PlacementCfg;
import ad.util.AppEnv;

public abstract class RewardVideoAdFetcher implements AdSource {
    public double price;
    public String codeId;
    public int showCount;
    public String positionId;
    public double bidPrice;
    public boolean isMuted;
    public String priceLabel;
    public boolean isClosed;
    public int priority;
    public PlacementCfg adRequest;
    public String sourceChannel;
    public volatile boolean isDisposed = false;//true 当前广告已经被销毁
    public AdReporter rewardListener;
    public String extraTag;

    /**
     * The ready flag is kept in isMuted and read back by isReady.
     */
    @Override
    public void setReady(boolean ready) {
        this.isMuted = ready;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    @Override
    public int getType() {
        return this.showCount;
    }

    /**
     * Returns the disposed flag: true after dispose and false again once init runs.
     */
    @Override
    public boolean isAvailable() {
        return this.isDisposed;
    }

    @Override
    public String getAdId() {
        return this.priceLabel;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public double getBidPrice() {
        return this.bidPrice;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public void setReporter(AdReporter reportListener) {
        this.rewardListener = reportListener;
    }

    @Override
    public void setPosId2(String positionId) {
        this.positionId = positionId;
    }


    /**
     * The muted flag is kept in isClosed and read back by isExpired.
     */
    @Override
    public void setMuted(boolean muted) {
        this.isClosed = muted;
    }

    @Override
    public void setEcpm(double ecpm) {
        this.bidPrice = ecpm;
    }

    @Override
    public void setAdId(String adId) {
        this.priceLabel = adId;
    }

    @Override
    public void setLayerIndex(int layerIndex) {
        this.showCount = layerIndex;
    }

    @Override
    public void init(Context context) {
        this.isDisposed = false;
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_reward_video_report", " 加载新视频...  position " + this.positionId + " from " + getAdSourceName() + " codeId " + getBidToken());
        }
        // With no context nothing loads. The listener is read once into a local so the null check
        // and the call use the same reference.
        if (context == null) {
            AdReporter rewardListener = this.rewardListener;
            if (rewardListener != null) {
                rewardListener.reportAd(getAdSourceName(), this.positionId, 10000, "参数错误");
            }
            return;
        }
        loadAdInternal(context);
    }

    @Override
    public boolean isReady() {
        return this.isMuted;
    }

    @Override
    public boolean isExpired() {
        return this.isClosed;
    }

    @Override
    public void dispose() {
        LOG.E("ssp_reward_video_report", "set dispose");
        // Marks the source disposed, which isAvailable then returns, and reports it under the
        // current position id.
        this.isDisposed = true;
        AdReporter rewardListener = this.rewardListener;
        if (rewardListener != null) {
            rewardListener.reportError(getAdSourceName(), this.positionId);
        }
    }

    @Override
    public String getBidToken() {
        return this.codeId;
    }

    @Override
    public void setSlot(PlacementCfg slot) {
        adRequest = slot;
        // A null slot clears adRequest but leaves the earlier codeId and sourceChannel in place.
        if (slot != null) {
            this.codeId = slot.pkgId;
            this.sourceChannel = slot.typeCode;
        }
    }

    /**
     * Errors are dropped when no reporter is set; debug builds also log them.
     */
    public void onError(String adSource, String placementId, int errorCode, String msg) {
        if (this.rewardListener != null) {
            if (AppEnv.isDebuggable()) {
                LOG.D("ssp_reward_video_report", " onError " + " errorCode " + errorCode + " msg " + msg);
            }
            this.rewardListener.reportAd(adSource, placementId, errorCode, msg);
        }
    }

    /**
     * A bidding slot is one whose config carries the bid flag, as for the splash fetchers.
     */
    public boolean isBidding() {
        return adRequest != null && adRequest.isTrueFlag();
    }

    public abstract String getAdSourceName();

    public abstract void loadAdInternal(Context context);

    /**
     * Passes the loaded ad to the reporter together with this source's name and position.
     */
    public void notifyResult(BaseRewardVideoAd ad) {
        AdReporter rewardListener = this.rewardListener;
        if (rewardListener != null) {
            rewardListener.reportPlayback(getAdSourceName(), positionId, ad);
        }
    }
}
