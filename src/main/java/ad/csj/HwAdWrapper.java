/*
 * Adapts a Huawei INativeAd to the BaseAd interface the renderers use. Each getter reads the SDK
 * ad on demand and tolerates a null ad, returning empty text, an empty list or the landscape mode.
 * Image URLs and the image mode both come from the same getImageInfos list.
 */
package ad.csj;

import android.app.Activity;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;
import ad.util.AdResIds;

/**
 * A Huawei native ad as a BaseAd: text and images from the SDK ad; binding reports the exposure
 * and turns a click on any click view into the click report and the listener's onAdClicked.
 */
public class HwAdWrapper extends BaseAd {
    public final INativeAd nativeAd;

    public HwAdWrapper(INativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAdFrom() {
        return "huawei";
    }

    @Override
    public String getAdTitle() {
        return nativeAd != null ? nativeAd.getTitle() : "";
    }

    @Override
    public String getAdDescription() {
        return nativeAd != null ? nativeAd.getDescription() : "";
    }

    @Override
    public String getIconUrl() {
        // Unlike title and description, a missing ad or a missing icon gives null here, not an
        // empty string.
        return nativeAd != null && nativeAd.getIcon() != null ? nativeAd.getIcon().getUrl() : null;
    }

    /**
     * An ad that carries app info downloads that app.
     */
    @Override
    public boolean isDownloadApp() {
        return nativeAd != null && nativeAd.getAppInfo() != null;
    }

    @Override
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        if (nativeAd != null && nativeAd.getImageInfos() != null) {
            // Null entries are skipped, but a non-null entry's URL is added as returned, so the
            // list can still hold a null URL.
            for (ImageInfo info : nativeAd.getImageInfos()) {
                if (info != null) {
                    urls.add(info.getUrl());
                }
            }
        }
        return urls;
    }

    @Override
    public String getImageUrl() {
        List<String> urls = getImageUrls();
        // Returns an empty string, not null, when the ad has no images.
        return urls.isEmpty() ? "" : urls.get(0);
    }

    /**
     * 100 for a landscape (or square) picture, 106 for a portrait one.
     */
    @Override
    public int getImageMode() {
        if (nativeAd != null && nativeAd.getImageInfos() != null && !nativeAd.getImageInfos().isEmpty()) {
            ImageInfo first = nativeAd.getImageInfos().get(0);
            // Only the first image decides: 720x1280 gives 106, while 1280x720 or a square 800x800
            // gives 100, as does a null first entry.
            if (first != null && first.getHeight() > first.getWidth()) {
                return AD_MODE_106;
            }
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
        return AdResIds.getHwLogoResId();
    }

    @Override
    public View createAdView(Activity activity) {
        // No ready-made view is built; display goes through bindContainer instead.
        return null;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList,
                              @Nullable List<View> creativeViewList, final AdInteractionListener listener) {
        // The activity and container are not used; only the two view lists and the listener reach
        // the shared BaseAd binding.
        bindClicksAndExpose(clickViewList, creativeViewList, listener);
    }
}
