/*
 * Requests a single Baidu native feed ad to use as a splash ad and takes part in a bidding round.
 * loadAd builds request parameters sized from the screen density, sets a bid floor when render
 * mode is on, and starts an asynchronous load. The listener wraps the first response in bidAd and
 * registers it as the splash ad. In render mode it also records the response's eCPM as the price,
 * then continues through the default loading path. onBiddingResult runs later with the ranked ads
 * and sends the win or loss notice through bidAd, so it depends on a load having stored that ad
 * first.
 */
package ads.csj;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.csj.BaiduNativeAd;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.util.AppEnv;
import ad.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度开屏渲染加载广告
 */
public class BaiduSplashFetcher2 extends AdFetcher {
    public final String logTag = "splash Baidu922SplashRenderFetcher";

    /**
     * Written by onNativeLoad and read by onBiddingResult to send the win or loss notice.
     */
    public BaiduNativeAd bidAd;

    public BaiduSplashFetcher2(String sourceId, PlacementCfg placementCfg){
        super(sourceId, placementCfg);
    }

    /**
     * Reads the display's density factor from the activity's window manager. For example, 3.0
     * scales the 640x360 request below to 1920x1080 pixels.
     */
    private float getScreenDensity(Activity ctx){
        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup viewGroup) {
        try{
            float scale = getScreenDensity(activity);
            // Request sizes are density-independent values scaled to pixels and truncated by the
            // int cast. With a density of 2.75, the width is 1760 and the height is 990.
            RequestParameters requestParameters = new RequestParameters.Builder()
            .downloadAppConfirmPolicy(1)
                    .setWidth((int)(640 * scale))//开屏展示尺寸
                    .setHeight((int)(360 * scale))
                    .build();
            final BaiduNativeManager mCpuManager = new BaiduNativeManager(activity, getSourceId());

            //竞价结果的底价
            if(isRenderEnabled()){
                // The floor is read from the request's layout string. It is applied only when the
                // parsed value is positive, so zero or a negative value leaves the manager without
                // a floor.
                String biddingFloorStr = adRequest.layout;
                int biddingFloor = CommonUtils.parseIntSafe(biddingFloorStr);
                if(biddingFloor > 0) {
                    if(AppEnv.isDebuggable()){
                        LOG.I("splash Baidu922SplashRenderFetcher-baidu设置bidding底价", "biddingFloor: " + biddingFloor);
                    }
                    //百度bidding底价设置
                    mCpuManager.setBidFloor(biddingFloor);
                }else{
                    if(AppEnv.isDebuggable()){
                        LOG.I("splash Baidu922SplashRenderFetcher-baidu设置bidding底价", "biddingFloor: 价格不对");
                    }
                }
            }
            mCpuManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {

                //请求开屏广告成功回调函数
                public void onNativeLoad(List<NativeResponse> list) {
                    // A null or empty list counts as no fill and ends the load with code 209
                    // before bidAd is written.
                    if (list == null || list.size() == 0) {
                        failWithCode(209, "无广告");
                        return;
                    }

                    //加载成功
                    final NativeResponse nativeResponse = list.get(0);
                    // Only the first response is used; any further entries are ignored.
                    bidAd = new BaiduNativeAd(nativeResponse);
                    setSplashAd(bidAd);

                    try{
                        //百度竞价返回价格
                        if(isRenderEnabled()){
                            // The eCPM level arrives as a string and is parsed into this fetcher's
                            // price, so "350" becomes 350.0. A non-numeric string throws inside
                            // the try, which leaves the price unset while loading continues.
                            if(nativeResponse != null && !TextUtils.isEmpty(nativeResponse.getECPMLevel())){
                                setPrice(Double.parseDouble(nativeResponse.getECPMLevel()));
                                if(AppEnv.isDebuggable()) {
                                    LOG.I("ssp_splash_bid", "百度开屏自选 bidding价格: " +
                                            getPrice());
                                }
                            }
                        }
                    }catch (Throwable t){
                        if(AppEnv.isDebuggable()){
                            LOG.I("ssp_splash_bid", "百度开屏自选 bidding价格异常: " + t.getMessage());
                        }
                    }

                    // The load is reported to bid monitoring and continued through the default
                    // path only when shouldCacheOrNotify allows it.
                    if (shouldCacheOrNotify()) {
                        reportBidMonitor("2", "0", getFromCacheFlag());
                        loadAdWithDefault();
                    }
                }

                //请求开屏广告失败回调函数
                public void onNoAd(int errorCode, String message) {
                    if(AppEnv.isDebuggable()){
                        LOG.D(logTag, "onNoAd:errorCode:" + errorCode + "===errorMsg:" + message);
                    }
                    // Both failure callbacks pass the SDK's code and message on unchanged.
                    failWithCode(errorCode, message);
                }

                public void onLpClosed() {}

                @Override
                public void onVideoDownloadFailed() {

                }

                @Override
                public void onVideoDownloadSuccess() {

                }

                @Override
                public void onNativeFail(int errorCode, String msg) {
                    if(AppEnv.isDebuggable()){
                        LOG.D(logTag, "onNativeFail:errorCode:" + errorCode + "===errorMsg:" + msg);
                    }
                    failWithCode(errorCode, msg);
                }
            });
        }catch (Throwable t){
            LOG.e(logTag, t);
            // Any exception while building the request or starting the load is reported as code
            // 202.
            failWithCode(202, "资源错误");
        }
    }

    @Override
    public void onBiddingResult(boolean isWin, ArrayList<AbsSplashAd> adList) {
        if(isRenderEnabled()) {
            if (isWin) {
                AbsSplashAd secondAd;
                // The win notice carries the second entry's response price when at least two ads
                // competed, otherwise the only entry's price. For example, ranked prices 500 and
                // 420 give 420.
                if (adList.size() > 1) {
                    // 第二价格 等于 adList.get(1).getPrice
                    secondAd = adList.get(1);
                } else {
                    secondAd = adList.get(0);
                }

                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onBiddingResult isWin: true, price: " +
                            secondAd.getResponsePrice());
                }

                if (bidAd != null) {
                    bidAd.sendWinNotification(secondAd.getResponsePrice());
                }
            } else {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onBiddingResult isWin: false");
                }

                // The loss notice passes no reason or winning price.
                bidAd.sendLossNotification(null);
            }
        }
    }
}
