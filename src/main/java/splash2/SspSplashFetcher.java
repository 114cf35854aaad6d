package splash2;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.card.MaterialPreloader;
import ad.config2.PlacementCfg;
import ad.controller.SplashController;
import ad.fetch.AbsSplashAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import callback.Result2;
import callback.ResultCallback;

/**
 * 开屏 of the house SSP ("ssp"): the ad factory's splash (SplashAd2), which requests its material
 * from the ads endpoint and draws it with its own skip text and countdown. In cache mode it is
 * fetched only and shown in its container when it wins the bid; otherwise it is fetched and shown
 * at once. Its results: 3 material in, 6 shown, 5 countdown tick, 1 countdown over (also after a
 * skip), 4 click (first datum 1; an intercepted tap such as skip or voice gives another value),
 * 2 failure (first datum the code), 7 no ad, 13 no fill.
 */
public class SspSplashFetcher extends AbsSplashAd implements ResultCallback {

    public final String tag = "splash ZySplashFetcher";
    public SplashController splashAd;

    public SspSplashFetcher(String posId, PlacementCfg adPosCfg) {
        super(posId, adPosCfg);
        // The house splash counts down itself, so the bid root runs no countdown for it.
        setSplashEnabled(true);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container) {
        splashAd = MaterialPreloader.getInstance().getListener().createVideoAd(activity, AdRuntime.getInstance().getAppId(), getSourceId());
        splashAd.setDownloadListener(this);
        splashAd.setTimeout(skipTime);
        if (shouldCacheOrNotify()) {
            splashAd.fetchAdOnly();
        } else {
            splashAd.fetchAndShowIn(container);
        }
    }

    @Override
    public void onResult(Result2 result) {
        if (AppEnv.isDebuggable()) {
            LOG.D(tag, "onResult " + result.getCode() + " reqId " + requestToken);
        }
        Object[] data = result.getData();
        switch (result.getCode()) {
            case 3:
                if (shouldCacheOrNotify()) {
                    tryToCache();
                    if (isInvalid()) {
                        return;
                    }
                    reportBidMonitor("2", "0", getFromCacheFlag());
                    loadAdWithDefault();
                } else {
                    loadAd();
                }
                break;
            case 6:
                startExposeDefault();
                break;
            case 5:
                onCountdown(data.length > 0 ? (Long) data[0] : 0L);
                break;
            case 1:
                onAdClose();
                break;
            case 4:
                if (data.length > 0 && Integer.valueOf(1).equals(data[0])) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 1; i < data.length; i++) {
                        urls.add(String.valueOf(data[i]));
                    }
                    click(urls, "");
                }
                break;
            case 2:
                failWithCode(data.length > 0 ? (Integer) data[0] : 2, "开屏广告加载失败");
                break;
            case 7:
            case 13:
                failWithCode(205, "无广告");
                break;
            default:
                break;
        }
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> list) {
        if (splashAd != null) {
            if (shouldCacheOrNotify()) {
                reportBidMonitor("2", "1", getFromCacheFlag());
            }
            splashAd.show(adContainer, true);
        }
    }

    @Override
    public void onDestroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
        super.onDestroy();
    }
}
