package ads.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;

/**
 * 广点通开屏 (Tencent GDT SplashAD), the gdt splash of the loader factory (plain and bidding: with
 * bidding on, the SDK's eCPM becomes the price). In cache mode the ad is only fetched and is shown
 * later by attachSubAdsInternal; otherwise it is fetched and shown straight into the container.
 */
public class CsjIconFetcher extends AbsSplashAd implements SplashADListener {

    public final String tag = "ssp_splash_bid";
    public SplashAD splashAD;

    public CsjIconFetcher(String posId, PlacementCfg config) {
        super(posId, config);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        if (AppEnv.isDebuggable()) {
            LOG.D(tag, "[广点通]调用： " + sourceIdValue + "  开始请求广告 loadAd");
        }
        splashAD = new SplashAD(activity, sourceIdValue, this, 0);
        splashAD.fetchAdOnly();
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> subAds) {
        if (splashAD != null) {
            if (shouldCacheOrNotify()) {
                reportBidMonitor("2", "1", getFromCacheFlag());
            }
            splashAD.showAd(adContainer);
        }
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> subAds) {
        if (AppEnv.isDebuggable() && splashAD != null) {
            LOG.E(tag, "[广点通]调用： " + sourceIdValue + " onBiddingResult isWin: " + isWin);
        }
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if (isRenderEnabled() && splashAD.getECPM() > 0) {
            setPrice(splashAD.getECPM());
        }
        if (shouldCacheOrNotify()) {
            reportBidMonitor("2", "0", getFromCacheFlag());
            loadAdWithDefault();
        } else {
            splashAD.showAd(adContainer);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        failWithCode(error == null ? 209 : error.getErrorCode(), error == null ? "无广告" : error.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        if (!shouldCacheOrNotify()) {
            loadAdWithZone(getFromCacheFlag());
        }
    }

    @Override
    public void onADExposure() {
        startExposeDefault();
    }

    @Override
    public void onADClicked() {
        click(null, "");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        onCountdown(millisUntilFinished);
    }

    @Override
    public void onADDismissed() {
        onAdClose();
    }
}
