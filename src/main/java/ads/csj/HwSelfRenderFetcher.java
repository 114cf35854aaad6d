/*
 * Self-render ad fetcher for the Huawei native SDK: loadAd builds a NativeAdLoader for the source
 * id, attaches an HwNativeAdListener bound to this fetcher and its container, marks the request
 * start and begins loading. The static methods expose inherited state (requestToken, destroyed,
 * loadCallback, adPrice) and inherited actions (fail, runOnMain, reportSuccessDuration) to the
 * listener and to HwFeedAdsTask, which hold only a reference to the fetcher. Several accessors
 * read the same field, so either member of such a pair returns the same value.
 */
package ads.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AdLog;
import ad.util.AppEnv;

public class HwSelfRenderFetcher extends SelfRenderAdFetcher {
  public final String logTag;

  public HwSelfRenderFetcher(String pid, PlacementCfg pc) {
    super(pid, pc);
    logTag = "ssp_HWSelfRenderFetcher";
  }

  // Static access points used by HwNativeAdListener and HwFeedAdsTask
  public static String getReqId(HwSelfRenderFetcher fetcher) {
    return fetcher.requestToken;
  }

  /**
   * The four fail helpers all call the same fail(code, msg); they differ only in which caller uses
   * them.
   */
  public static void failOnEmptyAd(HwSelfRenderFetcher fetcher, int code, String msg) {
    fetcher.fail(code, msg);
  }

  public static void failOnResourceError(HwSelfRenderFetcher fetcher, int code, String msg) {
    fetcher.fail(code, msg);
  }

  public static void failOnResourceMissing(HwSelfRenderFetcher fetcher, int code, String msg) {
    fetcher.fail(code, msg);
  }

  public static void postToMain(HwSelfRenderFetcher fetcher, Runnable task) {
    fetcher.runOnMain(task);
  }

  public static void failOnListenerError(HwSelfRenderFetcher fetcher, int code, String msg) {
    fetcher.fail(code, msg);
  }

  /**
   * Calls only reportSuccessDuration; HwFeedAdsTask invokes it once a non-empty ad list has
   * arrived.
   */
  public static void beginRequest(HwSelfRenderFetcher fetcher) {
    fetcher.reportSuccessDuration();
  }

  public static String getReqIdForLog(HwSelfRenderFetcher fetcher) {
    return fetcher.requestToken;
  }

  public static boolean isDestroyed(HwSelfRenderFetcher fetcher) {
    return fetcher.destroyed;
  }

  public static Object getListenerForFeed(HwSelfRenderFetcher fetcher) {
    return fetcher.loadCallback;
  }

  public static boolean isDestroyedState(HwSelfRenderFetcher fetcher) {
    return fetcher.destroyed;
  }

  public static double getBasePrice(HwSelfRenderFetcher fetcher) {
    return fetcher.adPrice;
  }

  public static Object getListenerChecked(HwSelfRenderFetcher fetcher) {
    return fetcher.loadCallback;
  }

  public static Object getListenerNullCheck(HwSelfRenderFetcher fetcher) {
    return fetcher.loadCallback;
  }

  @Override
  public void loadAd(Activity activity, final ViewGroup adContainer) {
    LOG.I(logTag, "loadAd , id = " + getSourceId());

    try {
      // The loader gets a single-element array holding this fetcher's source id.
      NativeAdLoader adLoader = new NativeAdLoader(activity, new String[]{getSourceId()});
      adLoader.setListener(new HwNativeAdListener(this, adContainer));

      if (AppEnv.isDebuggable()) {
        AdLog.logVerbose("ssp_sdk_reportAd report ssp monitor: adLoader.loadAds(4, false) : " +
            "当前REQID :" + " " + requestToken + " 当前广告位 : " + getPosId() + " pid : " + getSourceId());
        LOG.I("Kestrel", "adLoader.loadAds(4, false) : " +
            "当前REQID :" + " " + requestToken + " 当前广告位 : " + getPosId());
      }
      // The request start is marked after the loader and listener are set up and just before
      // loadAds is called.
      markRequestStart();
      adLoader.loadAds(4, false);
    } catch (Throwable e){
      if (AppEnv.isDebuggable()) LOG.I(logTag + "_NativeUnifiedAD EXC", e.getMessage());
      fail(202, "资源错误");
    }
  }

  @Override
  public void failAndTryLoadNext(int errCode, String errReason, boolean isStartNextFetcher) {
    if (AppEnv.isDebuggable()) LOG.I(logTag, "failAndTryLoadNext: code: " + errCode +
            ", message: " + errReason + ", asSourceId: " + getSourceId() + ", onFailEvent: " + isStartNextFetcher);
    // Only adds a debug log; failure handling and the decision about starting the next fetcher
    // stay in the superclass.
    super.failAndTryLoadNext(errCode, errReason, isStartNextFetcher);
  }

  @Override
  public boolean isTemplateRender() {
    return false;
  }
}
