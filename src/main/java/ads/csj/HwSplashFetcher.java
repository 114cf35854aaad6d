/*
 * Shows a PPSSplashView splash ad for one source id and reports fill, click and exposure through
 * AdReporter. loadAd builds the slot parameters and the view and installs the load listener. When
 * shouldCacheOrNotify is false, the view is attached at once; otherwise it waits for a later
 * attachSubAdsInternal call. attachSubAdsInternal adds the view to adContainer and installs click
 * and show handlers. In the cache/notify path it reports exposure directly. In the other path,
 * onAdShowed reports exposure and starts a 4.2-second countdown that ends in onSkip. splashView
 * and countDownTimer are shared by these callbacks.
 */
package ads.csj;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import sdk.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

public class HwSplashFetcher extends AbsSplashAd{

    /**
     * Created in loadAd and added to the container by attachSubAdsInternal, so loadAd must run
     * first; otherwise addView would receive null.
     */
    public PPSSplashView splashView;

    /**
     * Used when loadAd throws any Exception while setting up the request.
     */
    public static final int NO_AD_FILL_CODE = 100;
    public static final String NO_FILL_MESSAGE = "请求成功，但没有广告填充";
    public CountDownTimer countDownTimer;

    public HwSplashFetcher(String asSourceId, PlacementCfg placementCfg) {
        super(asSourceId, placementCfg);
    }

    @Override
    public void loadAd(Activity adActivity, ViewGroup adContainer) {
        if (AppEnv.isDebuggable()) {
            String message = "[华为]调用 doLoadAd......... " + "\nisOpenCache "+ canCache()+"\nisSerialBusiness "+
                    this.isBusinessFlag()+"\n拉取超时 "+ skipTime;
        }
        try {
            AdSlotParam.Builder adSlotParamBuilder = new AdSlotParam.Builder();
            // The request targets a single ad id, the fetcher's source id.
            List<String> adIds = new ArrayList<>(1);
            adIds.add(getSourceId());
            adSlotParamBuilder.setAdIds(adIds)
                    .setDeviceType(4)
                    .setOrientation(1)
                    .setTest(false);

            HiAdSplash hiAdSplash = HiAdSplash.getInstance(adActivity);
            hiAdSplash.setSloganDefTime(2000);

            // Uses the container's context. A null adContainer throws here, and the catch below
            // turns that into failure 100.
            splashView = new PPSSplashView(adContainer.getContext());
            splashView.setAdSlotParam(adSlotParamBuilder.build());
            splashView.setAdListener(new AdListener(){

                @Override
                public void onAdFailedToLoad(int i) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "[华为]调用 onAdFailedToLoad：" + i);
                    }
                    String errorCode = String.valueOf(i);

                    // The failure is reported to AdReporter before the fetcher fails, using the
                    // SDK code as the message text.
                    AdReporter.reportRequestError(i, "填充失败", positionId, sourceIdValue, scheduleId, requestToken, "noAd");
                    failWithCodeAndZone(i,errorCode,getFromCacheFlag());
                }

                @Override
                public void onAdDismissed() {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "[华为]调用 onAdDismissed：广告消失，进入应用主界面 " + requestToken);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "[华为]调用 onAdLoaded："+ requestToken);
                    }

                    //隐藏skip
                    int textSlotIdIdentifier = adActivity.getResources().getIdentifier("hiad_skip_text", "id", adActivity.getPackageName());
                    // The skip text view is looked up by resource name in the app's package. If no
                    // such resource exists, getIdentifier yields 0, findViewById returns null, and
                    // the skip view is left as it is.
                    View hiAdSkipViewId = splashView.findViewById(textSlotIdIdentifier);
                    if(hiAdSkipViewId != null){
                        hiAdSkipViewId.setVisibility(View.INVISIBLE);
                    }

                    // Fill is reported once per load, before either branch below.
                    AdReporter.reportRequestError(-1, "资源填充", positionId, sourceIdValue, scheduleId, requestToken, "fill");

                    // The view is already attached in this path, so only the base class's
                    // no-argument loadAd follows.
                    if (!shouldCacheOrNotify()) {
                        loadAd();
                    } else {
                        tryToCache();

                        // In the serial business case the ad is cached and the method returns,
                        // skipping the bid monitor report and loadAdWithDefault.
                        if(isBusinessFlag()){//串比
                            return;
                        }else{
                            reportBidMonitor("2", "0",getFromCacheFlag());
                        }
                        loadAdWithDefault();
                    }
                }
            });

            // Attaching happens before splashView.loadAd, so the view is already in the container
            // when the ad loads.
            if(!shouldCacheOrNotify()){

                attachSubAdsInternal(null);
            }
            splashView.loadAd();
        } catch (Exception e) {
            // Only Exception is caught here, unlike the Throwable catch in the native fetcher.
            failWithCode(NO_AD_FILL_CODE,NO_FILL_MESSAGE);
        }
    }

    @Override
    public void attachSubAdsInternal (ArrayList<AbsSplashAd> availableAdList){
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", "[华为]调用 renderSplash："+ requestToken);
        }
        // With no container, the view is not added, no action listener is installed, and no
        // exposure is reported.
        if(adContainer != null){
            adContainer.addView(splashView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashView.setAdActionListener(new AdActionListener() {
                @Override
                public void onAdClick() {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", " [华为]调用 onADClicked " + requestToken);
                    }
                    AdReporter.reportRequestError(-1, "资源点击", positionId, sourceIdValue, scheduleId, requestToken, "click");
                    AdReporter.reportClickUrlWithTag(positionId,requestToken,getTrackUrls(), "pps",bidId,buildCacheBundle());
                    // Qualified super call reaches the base click from inside the anonymous
                    // listener, passing null and an empty string.
                    HwSplashFetcher.super.click(null,"");
                }

                @Override
                public void onAdShowed() {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", " [华为]调用 onAdShowed "+ requestToken);
                    }
                    // Only the direct path starts the countdown and reports exposure on show; the
                    // cache path reported exposure when the view was attached.
                    if(!shouldCacheOrNotify()){
                        startCountDown(4200L);
                        reportExposure();
                    }
                }
            });
            // In the cache/notify path, exposure is reported as soon as the view is attached,
            // without waiting for onAdShowed.
            if(shouldCacheOrNotify()){
                reportBidMonitor("2", "1",getFromCacheFlag());
                reportExposure();
            }

        }
    }

    public void startCountDown(long timer){
        // The timer is created only once; later calls do nothing, even with a different duration.
        // With 4200 ms and a 500 ms step, onCountdown receives the remaining time about every half
        // second, then onSkip runs.
        if(null == countDownTimer){
            countDownTimer = new CountDownTimer(timer, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "[华为]调用 startCountDown onTick 调用 millisUntilFinished. " + millisUntilFinished);
                    }
                    onCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "[华为]调用 startCountDown onFinish 调用 onAdDismissed.........");
                    }
                    onSkip();
                }
            };
            countDownTimer.start();
        }
    }

    private void reportExposure() {
        // Records the expose event with AdReporter, then starts the base class's default exposure
        // handling.
        AdReporter.reportRequestError(-1, "资源曝光", positionId, sourceIdValue, scheduleId, requestToken, "expose");
        startExposeDefault();
    }
}
