/*
 * Callback set through which NativeExpressAd's EventHandler delivers load errors, loaded ads,
 * tags, status values, label lists and close events; tags and labels may arrive as null.
 */
package app.nativead;

import java.util.List;

import ad.config2.KeyValue;
import ad.model.NativeAdData2;

public interface NativeExpressListener {

    /**
     * 广告加载失败
     * @param keyValue 错误码
     */
    void onError(KeyValue keyValue);

    /**
     * 广告标签
     */
    void onTags(List<String> tags);

    /**
     * 广告加载成功
     */
    void onAdsLoaded(List<NativeAdData2> datas);

    /**
     * 广告行为状态
     */
    void onStatus(int status);

    /**
     * 广告的标签列表
     */
    void onLabels(List<String> labels);

    /**
     * 广告被关闭
     */
    void onAdClosed();
}
