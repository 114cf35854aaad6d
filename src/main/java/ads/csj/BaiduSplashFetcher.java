/*
 * Runs a Baidu splash ad inside the host ad framework in one of two modes chosen by
 * shouldCacheOrNotify. In cache mode loadAd only loads, onCacheSuccess reports and notifies the
 * framework, and attachSubAdsInternal later shows the ad in the container. Otherwise the SDK loads
 * and shows at once, and onAdPresent starts a local countdown whose end calls onAdDismissed. The
 * class is its own SplashInteractionListener, so SDK events drive reporting, pricing, bidding
 * replies and closing, and the countdown timer is the state shared between presenting and
 * dismissing.
 */
package ads.csj;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import sdk.report.AdReporter;

public class BaiduSplashFetcher extends AbsSplashAd implements SplashInteractionListener {
    public SplashAd     splashAd;

    /**
     * Created on the first startCountDown call and cancelled in onAdDismissed.
     */
    public CountDownTimer countDownTimer;

    /**
     * 构造器
     *
     * @param posSlotId 广告id
     * @param AdData    广告对象
     */
    public BaiduSplashFetcher(String posSlotId, PlacementCfg AdData) {
        super(posSlotId, AdData);
    }

    /**
     * Builds a splash request with a 1000 ms timeout extra, download info hidden, and a
     * dialog-style landing page when the placement weight is 1.
     */
    @Override
    public void loadAd(Activity activityContext, ViewGroup container) {


        if (AppEnv.isDebuggable())
            LOG.D("ssp_splash_bid", "[百度]调用： " + sourceIdValue + "  开始请求广告 doLoadAd " + adRequest.maxFloor );


        RequestParameters.Builder requestParameters = new RequestParameters.Builder();
       requestParameters.addExtra("timeout","1000"); // 开屏超时时间
       requestParameters.addExtra("displayDownloadInfo", "false");  // 设置是否展示下载类广告安装信息的标志位
       requestParameters.addExtra("use_dialog_frame", adRequest.weight == 1 ? "true" : "false");  // 设置落地页样式


        // This object is passed as the listener, so every SDK event for this request comes back to
        // the callbacks below.
        splashAd = new SplashAd(activityContext, sourceIdValue, requestParameters.build(), this);


        // The app SID comes from the runtime ad config and is set before loading.
        String appSid = AdRuntime.getAdConfig().getAppSid();
        splashAd.setAppSid(appSid);
        LOG.I("ssp_splash_bid", "baidu app sid:" + appSid);

        if (isRenderEnabled()) {

            // As in the native fetcher, the floor comes from the layout field and is applied only
            // when positive.
            int biddingFloor = CommonUtils.parseIntSafe(adRequest.layout);

            if (biddingFloor > 0) {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_splash_bid-baidu设置bidding底价", "biddingFloor: " + biddingFloor);
                splashAd.setBidFloor(biddingFloor);
            } else {
                if (AppEnv.isDebuggable())
                    LOG.I("ssp_splash_bid-baidu设置bidding底价", "biddingFloor: 价格不对" );
            }
        }

        // Cache mode only loads, and display waits for attachSubAdsInternal; the other mode shows
        // directly in the given container.
        if (shouldCacheOrNotify()) splashAd.load();
        else splashAd.loadAndShow(container);
    }

    /**
     * Shows a loaded ad in the stored adContainer; in cache mode a show-time monitor event with
     * flag "1" is reported first.
     */
    @Override
    public void attachSubAdsInternal(ArrayList<AbsSplashAd> adSubList) {

        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " 调用 renderSplash ");
        if (splashAd != null) {
            if (shouldCacheOrNotify()){
                reportBidMonitor("2", "1", getFromCacheFlag());
            }

            splashAd.show(adContainer);
        }
    }

    @Override
    public void onBiddingResult(boolean isWin,ArrayList<AbsSplashAd> adSubList) {
        // Bidding results are sent to the SDK only when a splash ad exists and bidding is enabled.
        if (splashAd != null && isRenderEnabled()) {
            if (isWin) {
                // On a win the price sent is that of the second entry in the list when there is
                // more than one, otherwise that of the first.
                AbsSplashAd bidSubAdFetcher = adSubList.size() > 1 ? adSubList.get(1) : adSubList.get(0);
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onBiddingResult isWin: true, price: " + bidSubAdFetcher.getResponsePrice());
                splashAd.biddingSuccess(String.valueOf(bidSubAdFetcher.getResponsePrice()));
            } else {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onBiddingResult isWin: false, reason: | 203 | 竞价失败 | 表示公开竞价情况下输给了其他参竞方 |");
                splashAd.biddingFail("| 203 | 竞价失败 | 表示公开竞价情况下输给了其他参竞方 |");
            }
        }
    }

    /**
     * Searches the view tree depth first from the last child backwards and returns the first
     * TextView whose trimmed text equals "跳过广告", or null.
     */
    private View findSkipButton(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        View view = null;
        int count = viewGroup.getChildCount();
        int index = count - 1;
        for (int i = index; i >= 0; i--) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof TextView) {
                CharSequence text = ((TextView) childView).getText();
                if (TextUtils.equals("跳过广告", text.toString().trim())) {
                    return (TextView) childView;
                }
            } else if (childView instanceof ViewGroup) {
                view = findSkipButton((ViewGroup) childView);
                if (view != null) {
                    return view;
                }
            }
        }
        return view;
    }

    /**
     * Same traversal as findSkipButton, but matches the text ">>".
     */
    private View findJumpButton(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        View view = null;
        int count = viewGroup.getChildCount();
        int index = count - 1;
        for (int i = index; i >= 0; i--) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof TextView) {
                CharSequence text = ((TextView) childView).getText();
                if (TextUtils.equals(">>", text.toString().trim())) {
                    return (TextView) childView;
                }
            } else if (childView instanceof ViewGroup) {
                view = findJumpButton((ViewGroup) childView);
                if (view != null) {
                    return view;
                }
            }
        }
        return view;
    }

    /**
     * Hides the skip text view found in the container by CommonUtils.findSkipTextView; any error
     * is swallowed so that presenting goes on.
     */
    public void hideLogo() {
        ViewGroup viewGroup = this.adContainer;
        if (viewGroup == null) {
            return;
        }
        try {
            View vSkipView = CommonUtils.findSkipTextView(viewGroup);
            if (vSkipView != null && vSkipView.getParent() != null) {
                vSkipView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    public void startCountDown(long duration) {

        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + "调用 startCountDown ");

        // The null check means only the first call creates and starts a timer; later calls are
        // ignored until onAdDismissed cancels it.
        if (countDownTimer == null) {
            // Ticks every 500 ms; with the 4200 ms used in onAdPresent there are about eight
            // ticks, each forwarded to onCountdown, before onFinish closes the ad.
            countDownTimer = new CountDownTimer(duration, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + getPosId(BaiduSplashFetcher.this) + " startCountDown onTick 调用 millisUntilFinished. " + millisUntilFinished);

                    updateCountdown(BaiduSplashFetcher.this,millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + getSlotId(BaiduSplashFetcher.this) + " startCountDown onFinish 调用 onAdDismissed.........");
                     BaiduSplashFetcher.this.onAdDismissed();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onCacheSuccess() {

        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onAdCacheSuccess 广告缓存成功 ");

        // Only cache mode reacts to caching: it reports a monitor event with flag "0" and then
        // notifies the framework that the ad is loaded.
        if (shouldCacheOrNotify()) {
            reportBidMonitor("2", "0", getFromCacheFlag());
            super.loadAdWithDefault();
        }
    }

    @Override
    public void onCacheFailed() {

        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " onAdCacheFailed 广告缓存失败 ");

        failWithCode(203, "资源缺失");
    }

    @Override
    public void onAdPresent() {

        if (AppEnv.isDebuggable()) {
            String presentMessage = "[百度]调用： " + sourceIdValue + " onAdPresent.........";
            String clickAreaMessage = "[百度]调用： " + sourceIdValue + " 是否限制点击区域  mFullScreenClick ：" + isLoading;
        }

        hideLogo();

        // The countdown and zone load run only in direct-show mode, where no framework step
        // follows the load.
        if (!shouldCacheOrNotify()) {
            startCountDown(4200L);
            loadAdWithZone(getFromCacheFlag());
        }

        startExposeDefault();
    }

    @Override
    public void onAdDismissed() {

        if (AppEnv.isDebuggable()) {
            String message = "[百度]调用： " + sourceIdValue + " onAdDismissed.........";
        }

        // Cancelling stops the timer from calling onAdDismissed a second time when the ad closed
        // early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onAdClose();
    }



    @Override
    public void onAdFailed(String s) {

        if (AppEnv.isDebuggable())
            LOG.D("ssp_splash_bid", "[百度]调用： " + sourceIdValue + "  调用 onAdFailed ,adError:" + s);

        // SDK failures map to code 209, with "无广告" when the SDK message is empty.
        failWithCode(209,TextUtils.isEmpty(s) ? "无广告" : s);
    }

    @Override
    public void onAdShowed() {
        if (AppEnv.isDebuggable()) LOG.D("ssp_splash_bid", "[百度]调用： " + sourceIdValue + "  调用 onADLoaded (onAdShow)" + adRequest.maxFloor );

        if (isRenderEnabled()){

            try {
                // The SDK's ECPM string is parsed when the ad shows; a parse failure is swallowed
                // and only a positive value sets the price.
                double price = Double.parseDouble(splashAd.getECPMLevel());
                LOG.I("ssp_splash_bid", "[百度]调用： " + sourceIdValue + " bidding价格: " + price);
                if (price > 0){
                    setPrice(price);
                }
            } catch (Throwable e) {
            }

        }
    }

    @Override
    public void onAdClick() {

        if (AppEnv.isDebuggable()) LOG.E("ssp_splash_bid", "[百度]调用： " + sourceIdValue + "调用 onAdClick ");

        // The click is recorded through the base class and then reported with the track URLs under
        // the "baidu" tag.
        super.click(null,"");
        AdReporter.reportClickUrlWithTag(positionId, requestToken, getTrackUrls(), "baidu",bidId,buildCacheBundle());
    }

    @Override
    public void onLpClosed() {
        if (AppEnv.isDebuggable()) {
            String message = "[百度]调用： " + sourceIdValue + " onLpClosed.........";
        }
        // Closing the landing page closes the ad just as onAdDismissed does, but without
        // cancelling the countdown timer.
        super.onAdClose();
    }

    public static void updateCountdown(final BaiduSplashFetcher fetcher, final long millis) {
        fetcher.onCountdown(millis);
    }

    public static String getPosId(final BaiduSplashFetcher fetcher) {
        return fetcher.sourceIdValue;
    }

    public static String getSlotId(final BaiduSplashFetcher fetcher) {
        return fetcher.sourceIdValue;
    }
}
