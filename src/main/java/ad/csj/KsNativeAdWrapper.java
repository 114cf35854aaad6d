package ad.csj;

import android.app.Activity;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdResIds;

/**
 * A Kuaishou native ad as a BaseAd: text and images from the SDK ad; binding reports the exposure
 * and turns a click on any click view into the click report and the listener's onAdClicked.
 */
public class KsNativeAdWrapper extends BaseAd {
    public final KsNativeAd nativeAd;

    public KsNativeAdWrapper(KsNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The bid price the auction settled on for this ad.
     */
    public void setPrice(double price) {
        setEcpm(price);
    }

    public void notifyLoss(BaseAd winner) {
        sendLossNotification(winner);
    }

    @Override
    public String getAdFrom() {
        return "kuaishou";
    }

    @Override
    public String getAdTitle() {
        return nativeAd != null ? nativeAd.getProductName() : "";
    }

    @Override
    public String getAdDescription() {
        return nativeAd != null ? nativeAd.getAdDescription() : "";
    }

    /**
     * The images shown for this ad; a null entry is skipped.
     */
    public List<KsImage> getImages() {
        List<KsImage> images = new ArrayList<>();
        if (nativeAd != null && nativeAd.getImageList() != null) {
            for (KsImage image : nativeAd.getImageList()) {
                if (image != null) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    @Override
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        for (KsImage image : getImages()) {
            urls.add(image.getImageUrl());
        }
        return urls;
    }

    @Override
    public String getImageUrl() {
        List<String> urls = getImageUrls();
        return urls.isEmpty() ? "" : urls.get(0);
    }

    /**
     * 100 for a landscape (or square) picture, 106 for a portrait one.
     */
    @Override
    public int getImageMode() {
        List<KsImage> images = getImages();
        if (!images.isEmpty() && images.get(0).getHeight() > images.get(0).getWidth()) {
            return AD_MODE_106;
        }
        return AD_MODE_100;
    }

    @Override
    public boolean isNewCreative() {
        return true;
    }

    @Override
    @DrawableRes
    public int getAdIconRes() {
        return AdResIds.getKuaishouLogoResId();
    }

    @Override
    public View createAdView(Activity activity) {
        return null;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList,
                              @Nullable List<View> creativeViewList, final AdInteractionListener listener) {
        bindClicksAndExpose(clickViewList, creativeViewList, listener);
    }
}
