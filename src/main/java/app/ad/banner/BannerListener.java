package app.ad.banner;

import java.util.List;

import ad.config2.KeyValue;

import ad.model.NativeAdData2;

/**
 * banner广告回调监听类
 */

public interface BannerListener {
    
    /**
     * banner 广告加载成功
     */
    public void onADReceive();
    
    /**
     * banner 广告加载失败
     */
    public void onADError(KeyValue error);
    
    /**
     * banner 用户点击banner广告
     */
    public void onADClicked();
    
    /**
     * banner 广告曝光
     */
    public void onADExposed();
    
    /**
     * banner 广告关闭
     */
    public void onADClosed();
    
    /**
     * banner 广告离开应用
     */
    public void onADLeftApplication();
    
    /**
     * 广告列表加载成功
     */
    public void onADLoaded(List<NativeAdData2> lstAD);
    
    /**
     * 广告状态变更
     */
    public void onADStateChanged(int state);
    
    /**
     * 广告监控URL返回
     */
    public void onADMonitorUrls(List<String> extradata);
    
    /**
     * 广告曝光URL返回
     */
    public void onADExposureUrls(List<String> extradata);
    
}
