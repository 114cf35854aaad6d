/*
 * Wraps a banner ad controller built by the MaterialPreloader factory and turns its numeric result
 * codes into BannerListener callbacks. The constructor checks the ids and the activity, then
 * creates the delegate and attaches BannerEventHandler. A failed check or a missing delegate
 * reports an error and leaves loadAd doing nothing. The refresh setters and loadAd forward to the
 * delegate only when it exists.
 */
package app.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import ad.card.MaterialPreloader;

import ad.controller.AdController;
import ad.controller.BannerController;

import ad.core.AdLog;
import ad.core.AdUtils;

import ad.config2.KeyValue;

import ad.model.AdChain;
import ad.model.NativeAdData2;

import ad.util.AppEnv;
import ad.util.AdUtil;
import ad.util.StringUtils;

import callback.Result2;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class BannerAd extends AdChain<BannerAd> {

    /**
     * May be null; then each event is logged in debug builds and dropped.
     */
    public BannerListener listener;
    /**
     * True once both appId and bannerId are non-empty; loadAd also needs viewReady.
     */
    public boolean paramsValid; // 检查广告id等入参的有效性
    public boolean viewReady;

    public BannerAd(Activity activity, String appId, String bannerId, BannerListener listener) {
        this.listener = listener;
        // An empty appId or bannerId reports error code 212 to the listener and stops before the
        // activity is checked.
        if (StringUtils.isNullString(appId) || StringUtils.isNullString(bannerId)) {
            notifyError();
            if (AppEnv.isDebuggable())
                AdLog.logError(String.format("NativeExpressAD Constructor params error, appid=%s,bannerId=%s", appId, bannerId));
            return;
        } else {
            paramsValid = true;
        }

        // An invalid activity reports error 212 and leaves viewReady false, so loadAd will not
        // fetch.
        if (!AdUtils.isActivityValid(activity)) {
            notifyError();
            if (AppEnv.isDebuggable())
                AdLog.logError("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
            return;
        }

        viewReady = true;

        ViewGroup.LayoutParams bannerViewLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The delegate is the card ad from the preloader's listener; the same object is used as an
        // AdController here and as a BannerController in the setters and in loadAd.
        adDelegate = MaterialPreloader.getInstance().getListener().createCardAd(activity, appId, bannerId);
        if (adDelegate != null) {
            ((AdController)adDelegate).setDownloadListener(new BannerEventHandler());
        } else {
            notifyError();
            if (AppEnv.isDebuggable())
                AdLog.logError("BannerView created by factory return null");
            return;
        }
    }

    /**
     * Every constructor failure reports the same error code, 212.
     */
    private void notifyError() {
        if (listener != null) {
            listener.onADError(AdUtil.createAdError(212));
        }
    }

    /**
     * Before a delegate exists, this call has no effect and the interval is not remembered.
     */
    public void setRefreshInterval(int second) {
        AdController delegate = adDelegate;
        if (delegate != null)
            ((BannerController)delegate).setRefresh(second);
    }

    public void setRefreshEnabled(boolean isOpen) {
        AdController delegate = adDelegate;
        if (delegate != null)
            ((BannerController)delegate).setAutoRefresh(isOpen);
    }

    /**
     * Returns this so that calls can be chained; when a check failed or no delegate exists,
     * nothing is fetched and no error is reported again.
     */
    public BannerAd loadAd() {
        if (paramsValid && viewReady) {
            AdController delegate = adDelegate;
            if (delegate != null)
                ((BannerController)delegate).fetchAd();
        }

        return this;
    }

    public static BannerListener getListener(BannerAd that) {
        return that.listener;
    }

    /**
     * Reads the outer listener through getListener on every event, so a listener replaced later
     * receives the events that follow.
     */
    public class BannerEventHandler implements ResultCallback {

        @Override
        public void onResult(Result2 result) {
            if (getListener(BannerAd.this) == null) {
                if (AppEnv.isDebuggable())
                    AdLog.logError("BannerADListener == null");
                return;
            }

            // Codes not listed here are ignored.
            switch (result.getCode()) {
                case 2// 加载失败
                    :
                    if (result.getData() != null) {
                        // Code 2 with no data gives no onADError call; otherwise the first element
                        // is the error code.
                        int errcode = (Integer) result.getData()[0];
                        getListener(BannerAd.this).onADError(AdUtil.createAdError(errcode));
                    }
                    break;
                case 4:// 监控URL
                    List<String> extraString = null;
                    // Monitor URLs are passed only when the first element is 1 and more elements
                    // follow; they are taken from index 1 onward, and in every other case the
                    // listener gets null.
                    if (result.getData() != null && (Integer) result.getData()[0] == 1) {
                        if (result.getData().length > 1) {
                            extraString = new ArrayList<>();
                            for (int i = 1; i < result.getData().length; i++) {
                                extraString.add((String) result.getData()[i]);
                            }
                        }
                    }
                    getListener(BannerAd.this).onADMonitorUrls(extraString);
                    break;
                case 6 :// 曝光URL
                    List<String> urls = null;
                    // With data, each element is cast to String in order; without data, the
                    // listener gets null instead of an empty list.
                    if (result.getData() != null) {
                        urls = new ArrayList<>();
                        for (int i = 0; i < result.getData().length; i++) {
                            urls.add((String) result.getData()[i]);
                        }
                    }
                    getListener(BannerAd.this).onADExposureUrls(urls);
                    break;
                case 7 :// 广告加载成功
                    getListener(BannerAd.this).onADReceive();
                    break;
                case 8 :// 广告关闭
                    getListener(BannerAd.this).onADClosed();
                    break;
                case 10 :// 广告点击
                    getListener(BannerAd.this).onADClicked();
                    break;
                case 9 :// 离开APP
                    getListener(BannerAd.this).onADLeftApplication();
                    break;
                case 11 :// 广告曝光
                    getListener(BannerAd.this).onADExposed();
                    break;
                case 12 :
                    // Unlike codes 4 and 6, this always passes a list, which is empty when there
                    // is no data.
                    List<NativeAdData2> ads = new ArrayList<>();
                    if (result.getData() != null) {
                        for (int i = 0; i < result.getData().length; i++) {
                            ads.add((NativeAdData2) result.getData()[i]);
                        }
                    }
                    getListener(BannerAd.this).onADLoaded(ads);
                    break;
                case 13 :
                    // The first data element is unboxed as the new state.
                    getListener(BannerAd.this).onADStateChanged((Integer) result.getData()[0]);
                    break;
            }
        }
    }
}
