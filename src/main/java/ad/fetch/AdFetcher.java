package ad.fetch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.render.BaseAd;
import app.runtime.SdkDelegate;

/**
 * Splash fetcher whose ad is one self-render BaseAd: the subclass loads it and hands it over with
 * setSplashAd; the splash views read it back through getBaseAd and bind it with getAdMaterial, whose
 * show and click go back to this fetcher's expose and click reports.
 */
public abstract class AdFetcher extends AbsSplashAd {
    public BaseAd splashAd;

    public AdFetcher(String posId, PlacementCfg adPosCfg) {
        super(posId, adPosCfg);
    }

    /**
     * Subclasses call this first: it drops the ad of an earlier load.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup) {
        this.splashAd = null;
    }

    public void setSplashAd(BaseAd ad) {
        this.splashAd = ad;
    }

    public BaseAd getBaseAd() {
        return this.splashAd;
    }

    public BaseAd getAdData() {
        return this.splashAd;
    }

    /**
     * The winner's splash: the render splash view the host builds binds this ad (and, as a group,
     * the other ads of the round it takes) in this fetcher's container.
     */
    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> list) {
        if (shouldCacheOrNotify()) {
            reportBidMonitor("2", "1", getFromCacheFlag());
        }
        ArrayList<AbsSplashAd> ads = new ArrayList<>();
        ads.add(this);
        if (list != null) {
            for (AbsSplashAd ad : list) {
                if (ad != this) {
                    ads.add(ad);
                }
            }
        }
        View view = SdkDelegate.getInstance().buildView(activity, ads);
        if (view != null && adContainer != null) {
            adContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The listener the splash view passes when it binds the ad: its show and click become this
     * fetcher's expose and click, its close ends the splash.
     */
    public BaseAd.AdInteractionListener getAdMaterial() {
        return new BaseAd.AdInteractionListener() {
            @Override
            public void onADError(int code, String msg) {
                failWithCode(code, msg);
            }

            @Override
            public void onAdClicked(View view, BaseAd ad) {
                click(null, null);
            }

            @Override
            public void onAdClosed() {
                onAdClose();
            }

            @Override
            public void onAdCreativeClick(View clickView, BaseAd ad) {
                click(null, null);
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow(BaseAd ad) {
                startExpose(null);
            }

            @Override
            public void onExtraEvent(int type, Object... args) {
            }
        };
    }

    /**
     * Texts and images a template-rendered splash hands to its own ad request; null when unset.
     */
    public String title;
    public String subtitle;
    public String logo;
    public String background;
    public String adTag;
}
