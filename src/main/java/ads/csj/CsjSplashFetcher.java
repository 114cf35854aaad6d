/*
 * Loads a TTAdSdk splash ad into a container and drives its click, exposure and close reporting,
 * optionally within a bidding round. loadAd builds a slot from the container size fields and
 * starts a load bounded by skipTime. On success it stores the ad in splashAd and, in render mode,
 * reads its price from the media extras. Depending on shouldCacheOrNotify, it then either goes
 * straight to attachSubAdsInternal, or caches the ad and takes the default loading path.
 * attachSubAdsInternal calls showSplash, which puts the SDK view into adContainer and wires its
 * listener. Errors, null ads, timeouts and setup exceptions end the load through the base failure
 * methods, and onBiddingResult later reports win or loss on the stored ad.
 */
package ads.csj;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

import java.util.ArrayList;

/**
 * CSJ开屏广告/穿山甲开屏自行渲染
 */
public class CsjSplashFetcher extends AbsSplashAd {
    /**
     * Created once by startCountdown; later calls do nothing while this timer exists.
     */
    public CountDownTimer countDownTimer;
    public final boolean isCountdownRequired = false;
    public TTSplashAd splashAd;

    /**
     * This code and message are used for a null ad, a timeout and a setup exception.
     */
    public static final int NO_AD_CODE = 100;
    public static final String NO_AD_MESSAGE = "请求成功，但没有广告填充";

    public CsjSplashFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }

    /**
     * Returns without effect when the ad or container is null. Existing children are removed
     * first, so the container holds only the splash view. The SDK countdown is disabled, and when
     * shouldCacheOrNotify is false a local 4000 ms countdown takes its place.
     */
    private void showSplash(TTSplashAd ad, ViewGroup container) {
        if (ad == null || container == null) {
            return;
        }
        // 获取SplashView
        View view = ad.getSplashView();
        container.removeAllViews();
        // 把SplashView添加到ViewGroup中
        container.addView(view);
        // 设置不开启开屏广告倒计时功能
        ad.setNotAllowSdkCountdown();

        if(!shouldCacheOrNotify()) {
            startCountdown(4000L);
        }

        // 设置SplashView的交互监听器
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (AppEnv.isDebuggable()) {
                }

                // A click is first reported to the tracking URLs together with a cache bundle,
                // then passed to the base click handling.
                AdReporter.reportClickUrlWithBundle(positionId, requestToken, getTrackUrls(), "csj", buildCacheBundle());
                // 穿山甲开屏广告点击
                click(null, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                if (AppEnv.isDebuggable()) {
                }
                startExposeDefault();
            }

            @Override
            public void onAdSkip() {
                if (AppEnv.isDebuggable()) {
                }

                // Skip and time-over both close the splash through finishSplash, which calls
                // onAdClose.
                finishSplash();
            }

            @Override
            public void onAdTimeOver() {
                if (AppEnv.isDebuggable()) {
                }

                // onAdTimeOver() closes the splash normally.
                finishSplash();
            }
        });
    }

    private void finishSplash() {
        onAdClose();
    }

    /**
     * Ticks every 500 ms, so a 4000 ms countdown reports the remaining time roughly eight times
     * through onCountdown before onFinish calls onSkip.
     */
    public void startCountdown(long showTime) {
        if(AppEnv.isDebuggable()){
        }

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(showTime, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    onCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    onSkip();
                }
            };
            countDownTimer.start();
        }
    }

    // 模板高度：非全屏时减去slogan高度
    private int computeExpressHeight(Activity activity, int containerHeight){
        // The slogan height comes from extras and defaults to 0 when there are none. For a request
        // that is not full-screen, the slogan height is converted to pixels and subtracted. For
        // example, a container height of 640 with a slogan of 100 gives dipToPx(640) minus
        // dipToPx(100). A full-screen request ignores the slogan.
        int sloganHeight = 0;
        if (extras != null){
            sloganHeight = extras.getInt("PARAM_SLOGEN_HEIGHT");
        }

        if (!adRequest.isFull()){
            sloganHeight = -CommonUtils.dipToPx(activity, sloganHeight);
        }else{
            sloganHeight = 0;
        }

        return CommonUtils.dipToPx(activity, containerHeight) + sloganHeight;
    }

    @Override
    public void loadAd(Activity activity, final ViewGroup container) {
        if (AppEnv.isDebuggable()){
            String debugInfo = "[穿山甲]调用 doLoadAd......... " +
                    "\n" + "isOpenCache " + canCache() +
                    "\n" + "isSerialBusiness " + isBusinessFlag() +
                    "\n" +  "containerWidth pixel " + adTypeIndex +
                    "\n" + "containerHeight pixel  " + priorityIndex +
                    "\n" + "containerWidth dip" + CommonUtils.dipToPx(activity, adTypeIndex) +
                    "\n" + "containerHeight dip" + CommonUtils.dipToPx(activity, priorityIndex) +
                    "\n" + "slogan height dip" + CommonUtils.dipToPx(activity, extras != null ? extras.getInt("PARAM_SLOGEN_HEIGHT") : 0) +
                    "\n" + "拉取超时 " + skipTime;
        }
        // adTypeIndex and priorityIndex carry the container width and height. They are passed
        // as-is for the image size and converted to pixels for the express size, and skipTime is
        // the load timeout.
        try{
            //创建TTAdNative对象,用于调用广告请求接口
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getSourceId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(adTypeIndex, priorityIndex)
                    .setExpressViewAcceptedSize(CommonUtils.dipToPx(activity, adTypeIndex), computeExpressHeight(activity, priorityIndex))
                    .build();

            //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
            //参数：广告位,回调,超时时间
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                /**
                 * 请求广告失败回调
                 */
                @MainThread
                @Override
                public void onError(int code, String message) {
                    if(AppEnv.isDebuggable()){
                        LOG.D("ssp_splash_load", "广告源 ： 穿山甲  调用超时 onError() " + adRequest.timeout);
                    }
                    // SDK errors are forwarded with their code and message together with the cache
                    // flag.
                    failWithCodeAndZone(code, message, getFromCacheFlag());
                }

                /**
                 * 请求广告成功回调
                 */
                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    if(AppEnv.isDebuggable()){
                        LOG.D("ssp_splash_load", "广告源 ： 穿山甲  调用超时 onAdShow() " + adRequest.timeout);
                    }
                    // A null ad counts as no fill and uses the class's no-ad code and message.
                    if(ttSplashAd == null){
                        failWithCode(NO_AD_CODE, NO_AD_MESSAGE);
                        return;
                    }


                    splashAd = ttSplashAd;
                    try{
                        // The price is taken from the media extras' "price" entry, turned into a
                        // string and parsed as a double. A parse failure is only logged and leaves
                        // the price unset.
                        if(isRenderEnabled() && ttSplashAd.getMediaExtraInfo() != null){
                            if(AppEnv.isDebuggable()){
                                LOG.E("ssp_splash_load", "广告源穿山甲CSJ获取bidding价格为：" + ttSplashAd.getMediaExtraInfo().get("price"));
                            }
                            setPrice(Double.parseDouble("" + ttSplashAd.getMediaExtraInfo().get("price")));
                        }
                    }catch (Throwable t){
                        LOG.E("ssp_splash_load", "广告源穿山甲CSJ获取bidding错误");
                    }

                    // Without caching or notifying, the ad is shown at once through
                    // attachSubAdsInternal. Otherwise it is cached, a load is reported to bid
                    // monitoring and the default path continues. isInvalid is checked after each
                    // first step, so an invalidated request stops there.
                    if(!shouldCacheOrNotify()) {
                        loadAd();

                        if (isInvalid()){
                            return;
                        }
                        //广告数据可以使用时回调的地方
                        attachSubAdsInternal(null);
                    }else{
                        tryToCache();

                        if (isInvalid()){
                            return;
                        }
                        reportBidMonitor("2", "0", getFromCacheFlag());

                        CsjSplashFetcher.super.loadAdWithDefault();
                    }
                }

                /**
                 * 请求广告超时回调
                 */
                @MainThread
                @Override
                public void onTimeout() {
                    if(AppEnv.isDebuggable()){
                        LOG.D("ssp_splash_load", "广告源 ： 穿山甲  调用超时 onTimeout " + adRequest.timeout);
                    }
                    // A timeout uses the same no-fill code and message, plus two fixed report
                    // values and the cache flag.
                    handleFailure(NO_AD_CODE, NO_AD_MESSAGE, "3", "2", getFromCacheFlag());
                }
            }, (int)skipTime);
        }catch (Exception e){
            // Any exception while building the slot or starting the load ends as no fill.
            failWithCode(NO_AD_CODE, NO_AD_MESSAGE);
        }
    }

    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> subAdList) {
        if(splashAd != null){
            // The price on the SDK ad is reset before showing.
            splashAd.setPrice(null);
        }
        if (AppEnv.isDebuggable()){
        }

        // In caching or notifying mode, the attach is reported to bid monitoring before the splash
        // is shown.
        if(shouldCacheOrNotify()) {
            reportBidMonitor("2", "1", getFromCacheFlag());
        }
        showSplash(splashAd, adContainer);
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> adList) {
        // Does nothing when no ad was loaded.
        if(splashAd == null){
            return;
        }
        if(isRenderEnabled()){
            if(isWin){
                AbsSplashAd secondAd;
                // The win price is the second entry's response price when at least two ads
                // competed, otherwise the only entry's price.
                if(adList.size() > 1){
                    // 第二价格 等于 adList.get(1).getPrice
                    secondAd = adList.get(1);
                }else{
                    secondAd = adList.get(0);
                }

                if(AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[穿山甲]调用： " + sourceIdValue + " onBiddingResult isWin: true, price: " +
                            secondAd.getResponsePrice());
                }

                splashAd.win(secondAd.getResponsePrice());
            }else{
                if(AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[穿山甲]调用： " + sourceIdValue + " onBiddingResult isWin: false, reason: | 102 | 竞价失败 | 表示公开竞价情况下输给了其他参竞方 |");
                }
                // The loss is reported with reason code 102 and no winning price or bidder.
                splashAd.loss(null, "102", null);
            }
        }
    }
}
