/*
 * Common contract for ad items of every type. It covers loading by code id with an event listener,
 * plus the bid token, price, priority, readiness, cache lifetime and pool entry time that are kept
 * on each item for ranking and caching.
 */
package ad;

import android.app.Activity;

import event.AdEventListener;

/**
 * 统一所有类型广告共有的api
 */
public interface AdItem
{
    void load(Activity context, String codeId, AdEventListener listener);

    void setBidToken(String token);

    void setEnterPoolTimeStamp(long enterPoolTimeStamp);

    long getEnterPoolTimeStamp();

    String getSourceName();

    double getPrice();

    int getType();

    void setReady(boolean ready);

    void setAdId(String adId);

    void setPrice2(double price);

    String getAdId();

    int getPriority();

    boolean isReady();

    void setPriority(int priority);

    void setCacheMin(int cacheMin);

    String getBidToken();

    int getCacheMin();
}
