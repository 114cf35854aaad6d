/*
 * Receives the Huawei native loader's callbacks for one HwSelfRenderFetcher and its container:
 * failures go straight to the fetcher's fail path, and loaded ads are handed to an HwFeedAdsTask
 * posted through runOnMain.
 */
package ads.csj;

import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.torbedor.utils.LOG;

import java.util.List;
import java.util.Map;

public class HwNativeAdListener implements NativeAdListener {

  public final HwSelfRenderFetcher fetcher;
  public final ViewGroup container;

  public HwNativeAdListener(HwSelfRenderFetcher fetcher, ViewGroup container) {
    this.fetcher = fetcher;
    this.container = container;
  }

  @Override
  public void onAdFailed(int errorCode) {
    // The failure message is just the error code's decimal text.
    HwSelfRenderFetcher.failOnListenerError(fetcher, errorCode, String.valueOf(errorCode));
    LOG.I("ssp_HWSelfRenderFetcher", "请求失败，错误码：" + errorCode);
  }

  @Override
  public void onAdsLoaded(Map<String, List<INativeAd>> adsMap) {
    LOG.I("ssp_HWSelfRenderFetcher", "onAdsLoaded：id = " + fetcher.getSourceId());
    HwSelfRenderFetcher.postToMain(fetcher, new HwFeedAdsTask(this, adsMap));
  }
}
