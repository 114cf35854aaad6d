/*
 * Posted through the fetcher's runOnMain once the Huawei loader returns, this task merges the
 * loader's map of ad lists into one list and either fails the fetcher or delivers the ads. It
 * fails with 205 when nothing arrived, with 203 when the container, the load callback or a live
 * fetcher is missing, and with 202 when one randomly picked ad has no images. Otherwise it wraps
 * every ad in HwAdWrapper, sets the bid to the fetcher's adPrice and hands the list to the
 * callback, reaching all fetcher state through HwSelfRenderFetcher's static accessors.
 */
package ads.csj;

import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.csj.HwAdWrapper;
import ad.util.AppEnv;
import ad.util.ThreadRandom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HwFeedAdsTask implements Runnable {

  public final HwNativeAdListener listener;
  public final Map adMap;

  public HwFeedAdsTask(HwNativeAdListener listener, Map adMap) {
    this.listener = listener;
    this.adMap = adMap;
  }

  @Override
  public void run() {
    ArrayList<INativeAd> ads = new ArrayList<>();
    // Keys are cast to String, so a non-String key would throw ClassCastException; null or empty
    // lists are skipped, so a map holding only empty lists leaves ads empty.
    for (Object o : adMap.keySet()) {
      List<INativeAd> adList = (List<INativeAd>) adMap.get((String) o);
      if (adList == null || adList.isEmpty()) continue;
      ads.addAll(adList);
    }

    if (ads.isEmpty()) {
      if (AppEnv.isDebuggable())
        LOG.I("ssp_HWSelfRenderFetcher_NativeUnifiedAD: FeedAdLoaded", "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId() + " ad is null!  reqId: " + HwSelfRenderFetcher.getReqId(listener.fetcher));
      HwSelfRenderFetcher.failOnEmptyAd(listener.fetcher, 205, "原生模板广告渲染失败");
      return;
    }

    // The success duration is reported before the container and image checks below, so it is
    // reported even when those checks then fail the request.
    HwSelfRenderFetcher.beginRequest(listener.fetcher);

    Random random = ThreadRandom.getThreadRandom();
    // nextInt(size) gives an index from 0 to size-1; with three ads it yields 0, 1 or 2, and only
    // that ad's images are checked below while the rest pass through unchecked.
    INativeAd ad = ads.get(random.nextInt(ads.size()));

    if (AppEnv.isDebuggable()) {
      LOG.I("ssp_HWSelfRenderFetcher", "请求成功");
      StringBuilder sbr = new StringBuilder();
      sbr.append("reqId: ").append(HwSelfRenderFetcher.getReqIdForLog(listener.fetcher));

      for (INativeAd item : ads) {
        sbr.append("\nDesc: ").append(item.getDescription()).append("; \n");
        sbr.append("Title: ").append(item.getTitle()).append("; \n");
        sbr.append("isAppAd: ").append((item.getAppInfo() != null));
      }

      LOG.I("ssp_HWSelfRenderFetcher _onFeedAdLoad ", sbr.toString() + " isDestroy " + HwSelfRenderFetcher.isDestroyed(listener.fetcher) + "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId());
    }
    if (listener.container == null || HwSelfRenderFetcher.getListenerForFeed(listener.fetcher) == null || HwSelfRenderFetcher.isDestroyedState(listener.fetcher)) {
      HwSelfRenderFetcher.failOnResourceMissing(listener.fetcher, 203, "资源缺失");
      return;
    }

    if (ad.getImageInfos() == null || ad.getImageInfos().size() <= 0) {
      HwSelfRenderFetcher.failOnResourceError(listener.fetcher, 202, "资源错误");
      return;
    }

    List fetchList = new ArrayList<>(ads.size());

    for (INativeAd ad2 : ads) {
      fetchList.add(new HwAdWrapper(ad2));
    }

    // The bid on this path is the fetcher's adPrice; no per-ad price is read.
    listener.fetcher.setBidPrice(HwSelfRenderFetcher.getBasePrice(listener.fetcher));

    if (HwSelfRenderFetcher.getListenerChecked(listener.fetcher) != null) {
      ((AdFetchCallback) HwSelfRenderFetcher.getListenerNullCheck(listener.fetcher)).onAdFetched(fetchList);
    }
  }
}
