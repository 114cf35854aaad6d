/*
 * Contract for one disposable ad source within a layered setup. It is given a layer index,
 * position id and placement, then initialized with a context. After that it exposes price, bid
 * price, readiness, expiry, priority and bid token, and it sends its reports through an
 * AdReporter.
 */
package ad;

import android.content.Context;

import ad.config2.PlacementCfg;

public interface AdSource extends Disposable
{
    void setLayerIndex(int layerIndex);

    /**
     * 设置广告位
     */
    void setPosId2(String posId);

    void setSlot(PlacementCfg placementCfg);

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 静音
     */
    void setMuted(boolean mute);

    /**
     * @return 最终成交价
     */
    double getPrice();

    void setPrice(double ecpm);

    int getType();

    double getBidPrice();

    void setReady(boolean ready);

    void setAdId(String adId);

    String getAdId();

    String getBidToken();

    int getPriority();

    void setPriority(int priority);

    boolean isReady();

    boolean isExpired();

    void setEcpm(double ecpm);

    void setReporter(AdReporter reporter);
}
