/*
 * Wraps a VideoAdController so calls can be chained: each setter forwards to the controller when
 * one is set and then returns the handle typed as T.
 */
package ad.model;

import ad.controller.VideoAdController;

public class AdHandle<T> {
    /**
     * Unchecked cast: T is expected to be the concrete subclass, so that chained calls keep that
     * subclass type.
     */
    public final T self = (T) this;
    public VideoAdController ad;
    /**
     * 返回视频广告是否已展示
     */
    public boolean isShown() {
        return ad != null && ad.hasShown();
    }

    /**
     * 加载
     */
    public T load() {
        if (ad != null) ad.loadAD();
        return self;
    }

    /**
     * 设置 adId
     */
    public T setAdId(String adId) {
        if (ad != null) ad.setBidId(adId);
        return self;
    }

    /**
     * 设置 listener
     */
    public T setListener(AdEventListener listener) {
        if (ad != null) ad.setParams(listener);
        return self;
    }

    /**
     * 设置是否开启声音
     */
    public T setVolume(boolean enable) {
        if (ad != null) ad.setVolumeOn(enable);
        return self;
    }

    /**
     * show
     */
    public T show() {
        if (ad != null) ad.showAD();
        return self;
    }

}
