/*
 * Self-render ad fetcher for the Kuaishou SDK: loadAd builds a one-ad scene from the source id,
 * fails with 203 when KsAdSDK has no load manager, and otherwise marks the request start and calls
 * loadNativeAd. SDK errors are passed straight to fail. A loaded list is handled inside runOnMain,
 * which checks the list, the container, the callback, the destroyed flag and the first ad's image,
 * then wraps every ad in KsNativeAdWrapper, sets a bid price and delivers the list to
 * loadCallback.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.config2.PlacementCfg;
import ad.csj.KsNativeAdWrapper;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.List;

public class KsSelfRenderFetcher extends SelfRenderAdFetcher {
  public final String logTag;

  public KsSelfRenderFetcher(String pid, PlacementCfg pc) {
    super(pid, pc);
    logTag = "ssp_KSSelfRenderFetcher";
  }

  @Override
  public void loadAd(Activity activity, final ViewGroup adContainer) {
    // parseLongSafe converts the source id to the long that the scene builder takes, and adNum(1)
    // limits the request to one ad.
    KsScene scene = new KsScene.Builder(AdUtil.parseLongSafe(getSourceId()))
        .adNum(1)
        .build();

    if (AppEnv.isDebuggable()) LOG.I(logTag, "开始请求");

    KsLoadManager manager = KsAdSDK.getLoadManager();
    // Checked before markRequestStart, so this failure never marks a request start.
    if (manager == null) {
      if (AppEnv.isDebuggable()) LOG.E(logTag, "KsAdSDK.getLoadManager() = null");
      fail(203, "资源缺失");
      return;
    }

    markRequestStart();
    manager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
      @Override
      public void onError(int code, String msg) {
        if (AppEnv.isDebuggable()) {
          LOG.E(logTag + "_onError ", "curThread " + Thread.currentThread().getId()
              + " mainThread " + Looper.getMainLooper().getThread().getId() + "，" + code + " === " + msg + " reqId " + requestToken);
        }
        // The SDK's code and message are forwarded to fail as they are.
        fail(code, msg);
      }

      @Override
      public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
        // The result is handled inside runOnMain, so the destroyed flag and loadCallback are read
        // when the posted task runs, not at the moment of the SDK callback.
        runOnMain(new Runnable() {
          @Override
          public void run() {
            if (adList != null && !adList.isEmpty()) {
              if (AppEnv.isDebuggable()) {
                LOG.D(logTag, "请求成功");
                StringBuilder sbr = new StringBuilder();
                sbr.append("\nreqId: ").append(requestToken);
                for (KsNativeAd ad : adList) {
                  sbr.append("\nMaterialType: ").append(ad.getMaterialType()).append("; \n");
                  sbr.append(ad.getAdDescription()).append("; \n");
                  sbr.append(ad.getProductName()).append("; \n");
                  List<KsImage> pictureList = ad.getImageList();
                  if (pictureList != null) {
                    for (KsImage picture : pictureList) {
                      sbr.append(picture.getImageUrl()).append(", ").append(picture.getWidth()).append("/").append(picture.getHeight()).append(", ");
                    }
                  }
                  sbr.append(" ===========next ").append("\n");
                }
                LOG.I(logTag + " onNativeAdLoad ", sbr.toString() + "curThread " + Thread.currentThread().getId()
                    + " mainThread " + Looper.getMainLooper().getThread().getId() + " isDestroy " + destroyed);
              }
              // If the container is gone, the fetcher is destroyed or no callback is set, the
              // request fails with 203 and nothing is delivered.
              if (adContainer == null || destroyed || loadCallback == null) {
                fail(203, "资源缺失");
                return;
              }

              // The image check looks only at the first ad: first its first image-list entry, then
              // its video cover, and 202 if neither exists.
              KsNativeAd ksNativeAd = adList.get(0);
              KsImage image = null;
              List<KsImage> pictureList = ksNativeAd.getImageList();
              if (pictureList != null && pictureList.size() > 0) {
                image = pictureList.get(0);
              }
              if (image == null) {
                image = ksNativeAd.getVideoCoverImage();
              }

              if (image == null) {
                fail(202, "资源错误");
                return;
              }

              // All ads are wrapped, including any that were not checked for images.
              List bannerAdList = new ArrayList<>(adList.size());
              for (KsNativeAd ad : adList) {
                bannerAdList.add(new KsNativeAdWrapper(ad));
              }

              if (bannerAdList.isEmpty()) {
                return;
              }

              // When isRenderEnabled is false the bid is adPrice; when it is true the first ad's
              // ECPM is used if it is above 0, so an ECPM of 0 gives adPrice and 80 gives 80.
              if (!isRenderEnabled()) {
                setBidPrice(adPrice);
              } else {
                double price = ksNativeAd.getECPM();
                setBidPrice(price > 0 ? price : adPrice);
              }

              if (loadCallback != null) {
                ((AdFetchCallback) loadCallback).onAdFetched(bannerAdList);
              }
            } else {
              // The SDK returning null or an empty list is reported as fail(205).
              if (AppEnv.isDebuggable()) LOG.E(logTag + "onNativeAdLoad", " ad is null!  reqId " + requestToken);
              fail(205, "原生模板广告渲染失败");
            }
          }
        });
      }
    });
  }

  @Override
  public boolean isTemplateRender() {
    return false;
  }
}
