package app.ad.splashad;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.List;

import ad.render.BaseAd;

/**
 * A splash ad handed out as one feed item: it shows itself (createAdView), so it carries no image or creative of
 * its own, and it reports to the listener that bindContainer hands it.
 */
public abstract class SplashFeedAd extends BaseAd {

    public AdInteractionListener interactionListener;

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer container, @NonNull List<View> clickViewList,
                              @Nullable List<View> creativeViewList, AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /** The SDK that serves the splash, which the reports send as the ad source. */
    @Override
    public String getAdFrom() {
        return getSdkType();
    }

    @Override
    public String getCreativeId() {
        return "";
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
}
