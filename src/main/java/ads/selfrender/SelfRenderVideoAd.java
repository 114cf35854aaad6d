package ads.selfrender;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.base_module.render.SelfRenderContainer;

import java.util.List;

import ad.model.NativeAdData2;
import ad.render.BaseAd;
import app.nativead.AdBinder;

/**
 * One SSP self-render ad (NativeAdData2) as a BaseAd. The data's own controller renders the view
 * and handles binding; preferred marks the ad that plays or shows first (placement weight 1).
 */
public class SelfRenderVideoAd extends BaseAd {

    public final NativeAdData2 adData;
    public boolean preferred;

    public SelfRenderVideoAd(NativeAdData2 adData) {
        this.adData = adData;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    @Override
    public String getSdkType() {
        return adData.getSdkName();
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList,
                              @Nullable List<View> creativeViewList, final AdInteractionListener listener) {
        // The controller binds the ad once the views are laid out (the exposure) and tells each tap on them.
        adData.registerViewForInteraction(container, clickViewList, creativeViewList, new AdBinder() {
            @Override
            public void bindAd(NativeAdData2 data) {
                reportExpose();
                // The exposure as the ad's data takes it: its own impression trackers go out.
                adData.restoreState(null, getAdPosition());
                if (listener != null) {
                    listener.onAdShow(SelfRenderVideoAd.this);
                }
            }

            @Override
            public void bindAdToView(View view, NativeAdData2 data) {
                reportClick();
                if (listener != null) {
                    listener.onAdClicked(view, SelfRenderVideoAd.this);
                }
            }
        });
    }

    @Override
    public String getAdFrom() {
        // An ad of the house SSP that names no source of its own is the SSP's.
        return TextUtils.isEmpty(adData.getFrom()) ? "ssp" : adData.getFrom();
    }

    @Override
    public String getCreativeId() {
        return adData.getAdId();
    }

    @Override
    public View createAdView(Activity activity) {
        return adData.createAdView(activity);
    }

    @Override
    public List<String> getImageUrls() {
        return adData.getSrcUrls();
    }

    @Override
    public int getImageMode() {
        return adData.getDisplayCode();
    }

    @Override
    public boolean isNewCreative() {
        return false;
    }

    @Override
    public String getImageUrl() {
        return adData.getFirstSrcUrl();
    }

    @Override
    public int getAdIconRes() {
        return adData.getLogoResource();
    }

    @Override
    public String getAdTitle() {
        return adData.getTitle();
    }

    @Override
    public String getAdDescription() {
        return adData.getContent();
    }

    @Override
    public String getIconUrl() {
        return adData.getIconUrl();
    }

    @Override
    public String getAppName() {
        return adData.getAppName();
    }

    @Override
    public boolean isVideoAd() {
        return adData.hasVideo();
    }
}
