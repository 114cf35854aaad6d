package app.ad.splashad;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdResIds;

/**
 * 穿山甲(头条)开屏素材，作为一条信息流广告交出：视图就是 SDK 的开屏视图。
 */
public class ToutiaoSplashAd extends BaseAd {

    public final TTSplashAd splashAd;
    public AdInteractionListener interactionListener;

    public ToutiaoSplashAd(TTSplashAd splashAd) {
        this.splashAd = splashAd;
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(view, ToutiaoSplashAd.this);
                }
                reportClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(ToutiaoSplashAd.this);
                }
                reportExpose();
            }

            @Override
            public void onAdSkip() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (interactionListener != null) {
                    interactionListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public String getSdkType() {
        return "csj";
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList,
                              @Nullable List<View> creativeViewList, AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public String getCreativeId() {
        return "";
    }

    @Override
    public View createAdView(Activity activity) {
        return splashAd.getSplashView();
    }

    @Override
    public List<String> getImageUrls() {
        return new ArrayList<>();
    }

    @Override
    public int getImageMode() {
        return AD_MODE_103;
    }

    @Override
    public boolean isNewCreative() {
        return false;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public int getAdIconRes() {
        return AdResIds.getCsjLogoResId();
    }
}
