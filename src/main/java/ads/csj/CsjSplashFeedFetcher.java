/*
 * Requests one self-rendered feed ad from the Bytedance SDK for a splash slot, wraps it as a
 * CsjFeedAd and hands it to the splash flow. loadAd checks the SDK manager, builds an AdSlot with
 * a per-source load sequence and sourceCode as the prime rit, and sends the feed request. The
 * listener fails with the SDK's code or 205, or else keeps the first ad, reads an optional bidding
 * price and continues through the cache/notify path. onBiddingResult later uses the stored feedAd
 * to send win or loss notifications.
 */
package ads.csj;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import ad.config2.PlacementCfg;
import ad.csj.CsjFeedAd;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.util.AppEnv;
import app.runtime.HitCounter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲开屏 sdk_4409:自渲染
 */
public class CsjSplashFeedFetcher extends AdFetcher {

    public final String logTag = "splash CSJ4409SplashRenderFetcher";
    public CsjFeedAd feedAd;

    public CsjSplashFeedFetcher(String adId, PlacementCfg adRequest) {
        super(adId, adRequest);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer) {
        super.loadAd(activity, adContainer);
        TTAdManager mTTAdManager;
        // If getAdManager throws (any Throwable), it is treated as a missing manager, so the
        // request ends in the 202 failure below instead of crashing.
        try {
            mTTAdManager = TTAdSdk.getAdManager();
        } catch (Throwable e) {
            mTTAdManager = null;
            if (AppEnv.isDebuggable()) {
                LOG.D(logTag + "log", e.getMessage());
            }
        }
        if (mTTAdManager == null || adRequest == null) {
            failWithCode(202, "资源错误");
            return;
        }
        // HitCounter.nextCount returns a counter for this source id. Although the variable is
        // named codeId, its value is passed as the ad-load sequence, while getSourceId() stays the
        // slot's code id.
        int codeId = HitCounter.nextCount(getSourceId());
        if (AppEnv.isDebuggable()) {
            LOG.I(logTag, "穿山甲透传字段：" + "CodeId = " + getSourceId() + ", AdloadSeq=" + codeId + "，PrimeRit = " + sourceCode);
        }
        //创建获取广告对象
        TTAdNative mTTAdNative = mTTAdManager.createAdNative(activity);
        //创建流广告位请求对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getSourceId())
                .setAdloadSeq(codeId)
                .setPrimeRit(sourceCode)
                .setAdCount(1)
                .build();
        //发起流广告请求
        if (AppEnv.isDebuggable()) {
            LOG.D(logTag, "开始请求");
        }
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(logTag + " TTFeedAds: onError ", "curThread " + Thread.currentThread().getId() + " mainThread "
                            + Looper.getMainLooper().getThread().getId() + code + " === " + message + " reqId " + requestToken);
                }
                CsjSplashFeedFetcher.this.failWithCode(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null or empty list counts as a failed load with code 205.
                if (ads == null || ads.isEmpty()) {
                    //fail
                    if (AppEnv.isDebuggable()) {
                        LOG.E(logTag + "TTFeedAds: FeedAdLoaded", " ad is null!  reqId " + requestToken);
                    }
                    CsjSplashFeedFetcher.this.failWithCode(205, "原生模板广告渲染失败");
                } else {
                    //success
                    if (AppEnv.isDebuggable()) {
                        LOG.D(logTag, "请求成功");
                        StringBuilder sb = new StringBuilder();
                        sb.append("\nreqId: ");
                        sb.append(requestToken);
                        for (TTFeedAd ad : ads) {
                            sb.append("\nInteractionType: ");
                            sb.append(ad.getInteractionType());
                            sb.append("; \n");
                            sb.append("ImageMode: ");
                            sb.append(ad.getImageMode());
                            sb.append("; \n");
                            sb.append(ad.getDescription());
                            sb.append("; \n");
                            sb.append(ad.getTitle());
                            sb.append("; \n");
                            List<TTImage> imgs = ad.getImageList();
                            // A null image list is replaced by an empty one, so the debug dump
                            // does not throw.
                            for (TTImage img : imgs != null ? imgs : new ArrayList<TTImage>()) {
                                sb.append(img.getImageUrl());
                                sb.append(", ");
                                sb.append(img.getWidth());
                                sb.append("/");
                                sb.append(img.getHeight());
                                sb.append(", ");
                            }
                            sb.append(" ===========next \n");
                        }
                        LOG.D(logTag + " onFeedAdLoad ", sb.toString() +
                                "curThread " + Thread.currentThread().getId() + " mainThread "
                                + Looper.getMainLooper().getThread().getId() + " isDestroy " + destroyed);
                    }
                    // Only the first ad is used, which matches setAdCount(1).
                    TTFeedAd ttFeedAd = ads.get(0);
                    feedAd = new CsjFeedAd(ttFeedAd);
                    //success
                    setSplashAd(feedAd);
                    try {
                        // The price is read only when rendering is enabled and the extra info has
                        // a "price" entry. The value is turned into a string and parsed: an
                        // Integer 150 becomes "150" and then 150.0. If parsing fails, the catch
                        // below handles it and the price stays unchanged.
                        if (isRenderEnabled() && ttFeedAd != null && ttFeedAd.getMediaExtraInfo() != null && ttFeedAd.getMediaExtraInfo().get("price") != null) {
                            String price = ttFeedAd.getMediaExtraInfo().get("price") + "";
                            setPrice(Double.parseDouble(price + ""));
                            if (AppEnv.isDebuggable()) {
                                LOG.I("ssp_splash_bid", "穿山甲开屏自选 bidding价格: " + getPrice());
                            }
                        }
                    } catch (Throwable throwable) {
                        if (AppEnv.isDebuggable()) {
                            LOG.I("ssp_splash_bid", "穿山甲开屏自选 bidding价格异常 " + throwable.getMessage());
                        }
                    }
                    // When shouldCacheOrNotify() is true, a bid-monitor event ("2", "0") is
                    // reported before the default load continues. Otherwise this callback stops
                    // after setSplashAd.
                    if (shouldCacheOrNotify()) {
                        reportBidMonitor("2", "0", getFromCacheFlag());
                        loadAdWithDefault();
                    }
                }
            }
        });
    }



    @Override
    public void onBiddingResult(boolean success, ArrayList<AbsSplashAd> subAds) {
        // Win and loss notifications are sent only when rendering is enabled.
        if (isRenderEnabled()) {
            if (success) {
                // When there are two or more sub-ads, the entry at index 1 supplies the price;
                // with one entry, index 0 does. For example, a list of three uses the second
                // element. On success, subAds must hold at least one entry.
                int index = 0;
                if (subAds.size() > 1) {
                    index = 1;
                }
                AbsSplashAd result = subAds.get(index);
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[穿山甲]调用： " + sourceIdValue + " onBiddingResult isWin: true, price: " + result.getResponsePrice());
                }
                if (feedAd != null) {
                    feedAd.sendWinNotification(result.getResponsePrice());
                }
            } else {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "[穿山甲]调用： " + sourceIdValue + " onBiddingResult isWin: false, reason: | 102 | 竞价失败 | 表示公开竞价情况下输给了其他参竞方 |");
                }
                if (feedAd != null) {
                    // A loss is sent with a null argument.
                    feedAd.sendLossNotification(null);
                }
            }
        }

    }
}
