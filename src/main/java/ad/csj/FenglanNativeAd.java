/*
 * Adapts one NativeAdData from a second native ad SDK to BaseAd, so the same self-render pipeline
 * can show and track it. bindContainer wires each click view to the SDK and registers an item
 * listener that reports clicks and exposure, updates the button label when a download finishes or
 * installs, then hands the container to the SDK through onExposed. bindView sets the starting
 * label from the interaction type, and onDestroy releases the SDK object after the BaseAd cleanup.
 * Getters read nativeAdData and fall back to empty values when it is null.
 */
package ad.csj;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.maplehaze.adsdk.nativ.NativeAdData;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdResIds;
import ad.util.AppEnv;

public class FenglanNativeAd extends BaseAd {

  /**
   * 日志打印tag
   */
  public final String logTag = "枫岚：SelfRenderAd";

  public NativeAdData nativeAdData;

  public FenglanNativeAd(NativeAdData nativeAdData) {
    this.nativeAdData = nativeAdData;
  }

  @Override
  public String getAdDescription() {
    if (nativeAdData != null) {
      return nativeAdData.getDesc();
    }
    return "";
  }

  @Override
  public void bindContainer(final Activity activity,
      @NonNull final SelfRenderContainer container,
      @NonNull List<View> clickViews,
      @Nullable List<View> creativeViews,
      final AdInteractionListener interactionListener
  ) {
    if (nativeAdData != null) {
      ImageView imageView = null;
      // Every non-null view passes its taps to the SDK. The last ImageView in the list that has an
      // id becomes imageView, so list order decides which image id reaches onExposed.
      if (clickViews != null) {
        for (View v : clickViews) {
          if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                nativeAdData.onClicked(v);
              }
            });
            if (v instanceof ImageView) {
              if (v.getId() != View.NO_ID) {
                imageView = (ImageView) v;
              }
            }
          }
        }
      }

      nativeAdData.registerNativeItemListener(new NativeAdData.NativeAdItemListener() {
        @Override
        public void onADClicked() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onADClicked");
          }
          // Clicks and exposures are reported each time the SDK calls back; there is no shown flag
          // here like the one in CsjInteractionListener.
          reportClick();
          if (interactionListener != null) {
            interactionListener.onAdClicked(container, FenglanNativeAd.this);
          }
        }

        @Override
        public void onADClosed() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onADClosed");
          }
        }

        @Override
        public void onADExposed() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onADExposed");
          }
          reportExpose();
          if (interactionListener != null) {
            interactionListener.onAdShow(FenglanNativeAd.this);
          }
        }

        @Override
        public void onDownloadFailed() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onDownloadFailed");
          }
        }

        @Override
        public void onDownloadFinished() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onDownloadFinished");
          }
          // Only finish and install change the label. Progress, failure and idle just log, so the
          // label keeps the text bindView set until one of these two events arrives.
          TextView tv = container.getCreativeButton();
          if (tv != null) {
            tv.setText("立即安装");
          }
        }

        @Override
        public void onIdle() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onIdle");
          }
        }

        @Override
        public void onInstalled() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onInstalled");
          }
          TextView tv = container.getCreativeButton();
          if (tv != null) {
            tv.setText("打开应用");
          }
        }

        @Override
        public void onProgressUpdate(int i) {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onProgressUpdate");
          }
        }

        @Override
        public void onVideoPlayComplete() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onVideoPlayComplete");
          }
        }

        @Override
        public void onVideoPlayError(int i) {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onVideoPlayError");
          }
        }

        @Override
        public void onVideoPlayStart() {
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "onVideoPlayStart");
          }
        }
      });
      try {
        // Looks for an SDK container by tag inside the render container. When it is found, the
        // media and image view ids go with it, with 0 meaning no such view; otherwise the whole
        // container is passed with both ids 0.
        View nativeADContainer = container.findViewWithTag("tag_sdk_native_container");
        if (nativeADContainer != null) {
          View flSdkMediaView = nativeADContainer.findViewWithTag("tag_fl_sdk_media_view");
          int mediaId = 0;
          if (flSdkMediaView != null) {
            mediaId = flSdkMediaView.getId();
          }

          int imageId = 0;
          if (imageView != null) {
            imageId = imageView.getId();
          }

          if (AppEnv.isDebuggable()) {
            LOG.D(logTag, "mediaId:" + mediaId + "imageId:" + imageId);
          }
          nativeAdData.onExposed(nativeADContainer, clickViews, mediaId, imageId);
        } else {
          nativeAdData.onExposed(container, clickViews, 0, 0);
        }
      } catch (Throwable t) {
        LOG.e(logTag + "onExposed 异常：", t);
      }
    }

  }

  @Override
  public String getAdTitle() {
    if (nativeAdData != null) {
      return nativeAdData.getTitle();
    }
    return "";
  }

  @Override
  public View createAdView(Activity activityRef) {
    if (nativeAdData != null) {
      return nativeAdData.getVideoView(activityRef);
    }
    return null;
  }

  @Override
  public void bindView(Activity activityRef, @NonNull SelfRenderContainer container,
      @NonNull List<View> clickableViews, @Nullable List<View> creatives,
      AdInteractionListener interactionListener, AdLoadListener adLoadListener) {
    super.bindView(activityRef, container, clickableViews, creatives, interactionListener,
        adLoadListener);
    TextView tv = container.getCreativeButton();
    if (nativeAdData != null && tv != null) {
      // Type 0 shows view details and type 1 shows download, the same value isDownloadApp checks.
      // Other types hide the button.
      switch (nativeAdData.getInteractType()) {
        case 0:// 打开
          tv.setVisibility(View.VISIBLE);
          tv.setText("查看详情");
          break;
        case 1:// 下载
          tv.setVisibility(View.VISIBLE);
          tv.setText("开始下载");
          break;
        default:
          tv.setVisibility(View.GONE);
          if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "交互类型异常");
          }
          break;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The BaseAd cleanup runs first and the SDK object is destroyed after it; nativeAdData still
    // holds its reference afterwards.
    if (nativeAdData != null) {
      nativeAdData.destroy();
    }
  }

  @Override
  public List<String> getImageUrls() {
    if (nativeAdData != null) {
      List<String> temp = new ArrayList<String>();
      // Always a one-element list holding whatever getImageUrl returns, which may be the icon URL
      // when the ad has no image URL.
      temp.add(getImageUrl());
      return temp;
    }
    return null;
  }

  @Override
  public int getImageMode() {
    // Maps native type and direction type to the shared codes. Type 0 gives 105, 106 or 100, and
    // type 1 gives 104, 103 or 102, for direction 0, 1 or any other value. For example, type 1
    // with direction 1 gives 103, and a null ad or any other native type gives 0.
    if (nativeAdData != null) {
      if (nativeAdData.getNativeType() == 0) {
        if (nativeAdData.getDirectionType() == 0) {
          return 105;
        } else if (nativeAdData.getDirectionType() == 1) {
          return 106;
        }
        return 100;
      } else if (nativeAdData.getNativeType() == 1) {
        if (nativeAdData.getDirectionType() == 0) {
          return 104;
        } else if (nativeAdData.getDirectionType() == 1) {
          return 103;
        }
        return 102;

      }
    }
    return 0;
  }

  @Override
  public String getAdFrom() {
    return "fenglanSDK";
  }

  @Override
  public boolean isDownloadApp() {
    return nativeAdData != null && nativeAdData.getInteractType() == 1;
  }

  @Override
  public String getImageUrl() {
    if (nativeAdData != null) {
      // A null or empty image URL falls back to the icon URL, since TextUtils.isEmpty treats null
      // and empty alike.
      if (!TextUtils.isEmpty(nativeAdData.getImgUrl())) {
        return nativeAdData.getImgUrl();
      } else {
        return nativeAdData.getIconUrl();
      }
    }
    return "";
  }

  @Override
  public int getAdIconRes() {
    return AdResIds.getFlLogoResId();
  }
}
