/*
 * Abstract base that keeps the state shared by reward video ads in public fields and implements
 * the AdItem getters and setters over them; load and getSourceName are left to subclasses. Writing
 * a field directly has the same effect as calling its setter. onCompare and onPriceChanged do
 * nothing here and are hooks for subclasses to override. Only rendered is volatile, so it is the
 * one field whose writes are guaranteed to be seen by reads on other threads.
 */
package ad;

public abstract class BaseRewardVideoAd implements AdItem
{
    //竞价广告最终成交价格
    public double price;

    //广告原始id
    public String adId;

    //优先级
    public int priority;

    //缓存有效期
    public int cacheMin;

    //竞价Token
    public String bidToken;

    /**
     * Not part of AdItem; it is read and written here only through getPlacementId and
     * setPlacementId.
     */
    public String placementId;

    /**
     * 广告是否可用
     */
    public boolean ready;

    /**
     * 广告是否已渲染
     */
    public volatile boolean rendered;


    /**
     * 广告类型
     */
    public int adType;

    /**
     * 是否可跳过
     */
    public boolean skippable;

    /**
     * 重试次数
     */
    public int retryCount;

    public String extra;

    public String adSourceId;

    /**
     * 是否全屏
     */
    public boolean fullScreen;

    /**
     * Defaults to false and changes only through setCancelable or a direct field write.
     */
    public boolean cancelable;

    /**
     * Holds whatever setEnterPoolTimeStamp was given; getEnterPoolTimeStamp returns it unchanged
     * and toString prints it.
     */
    public long enterPoolTimeStamp;


    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public void setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    public void setRendered(boolean rendered)
    {
        this.rendered = rendered;
    }

    public void setSkippable(boolean skippable)
    {
        this.skippable = skippable;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setAdType(int adType)
    {
        this.adType = adType;
    }

    @Override
    public void setBidToken(String token)
    {
        bidToken = token;
    }

    @Override
    public double getPrice()
    {
        return price;
    }

    @Override
    public int getType()
    {
        return adType;
    }

    @Override
    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    /**
     * Empty hook; a subclass overrides it to react when it is compared with another ad.
     */
    public void onCompare(BaseRewardVideoAd comparableAd)
    {
    }

    /**
     * Empty hook; a subclass overrides it to react to a new price, since setPrice2 itself does not
     * call it.
     */
    public void onPriceChanged(double price)
    {

    }

    public String getPlacementId()
    {
        return placementId;
    }

    @Override
    public void setAdId(String adId)
    {
        this.adId = adId;
    }

    /**
     * Writes the same price field that getPrice returns, so through AdItem this is the way to
     * change the reported price.
     */
    @Override
    public void setPrice2(double price)
    {
        this.price = price;
    }

    @Override
    public String getAdId()
    {
        return adId;
    }

    @Override
    public int getPriority()
    {
        return priority;
    }

    @Override
    public boolean isReady()
    {
        return ready;
    }

    @Override
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    @Override
    public void setCacheMin(int cacheMin)
    {
        this.cacheMin = cacheMin;
    }

    @Override
    public String getBidToken()
    {
        return bidToken;
    }

    @Override
    public void setEnterPoolTimeStamp(long enterPoolTimeStamp)
    {
        this.enterPoolTimeStamp = enterPoolTimeStamp;
    }

    @Override
    public long getEnterPoolTimeStamp()
    {
        return enterPoolTimeStamp;
    }

    @Override
    public int getCacheMin()
    {
        return cacheMin;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public String getExtra()
    {
        return extra;
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    @Override
    public String toString()
    {
        // Prints only pool entry time, cache lifetime and price, for example
        // BaseRewardVideoAd{enterPoolTimeStamp=5, cacheMin=30, price=1.5}.
        return "BaseRewardVideoAd{" +
                "enterPoolTimeStamp=" + enterPoolTimeStamp +
                ", cacheMin=" + cacheMin +
                ", price=" + price +
                '}';
    }

    public boolean isRendered()
    {
        return rendered;
    }

    public boolean isSkippable()
    {
        return skippable;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public void setPlacementId(String placementId)
    {
        this.placementId = placementId;
    }
}
