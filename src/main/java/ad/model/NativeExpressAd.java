/*
 * Builds and loads a native express ad for an Activity. The constructor stores the listener,
 * checks the ids and the Activity, asks a factory for an InterstitialController, and attaches a
 * callback that turns its results into listener calls. Any failed check reports an error through
 * notifyLoadFail and leaves adView null, so every later call becomes a no-op. After construction,
 * callers set options through the chained setters, then call load(), which starts fetchAd().
 * Results come back through the callback and reach onAdLoaded or onError.
 */
package ad.model;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import callback.Result2;
import callback.ResultCallback;
import ad.controller.InterstitialController;
import ad.core.AdLog;
import ad.core.AdUtils;
import listener.NativeExpressListener;
import ad.card.MaterialPreloader;
import ad.util.AppEnv;
import ad.util.StringUtils;

public class NativeExpressAd {
    /**
     * Set only after the Activity passes AdUtils.isActivityValid, and just before the factory
     * call, so it stays true even when the factory returns null.
     */
    public boolean ready;
    /**
     * Set only when appId and nativeId are not blank and activity is not null; ready is never true
     * unless this is.
     */
    public boolean valid;
    public NativeExpressListener adListener;
    public InterstitialController adView;

    /**
     * 初始化对象，通过工厂创建广告控件，
     * 失败时通过 listener 返回结果
     */
    public NativeExpressAd(Activity activity, String appId, String nativeId, NativeExpressListener adListener) {
        // Stored before any check so that notifyLoadFail can report a parameter error to the
        // caller.
        this.adListener = adListener;
        if (StringUtils.isBlank(appId)
                || StringUtils.isBlank(nativeId)
                || activity == null) {
            notifyLoadFail();
            if (AppEnv.isDebuggable()) {
                AdLog.logError(String.format(
                        "NativeExpressAD Constructor params error, appid=%s,nativeId=%s,activity=%s",
                        appId, nativeId, activity));
            }
            return;
        }
        this.valid = true;

        if (!AdUtils.isActivityValid(activity)) {
            notifyLoadFail();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
            }
            return;
        }
        this.ready = true;
        // The view comes from the factory held by the MaterialPreloader singleton.
        adView = MaterialPreloader.getInstance().getListener().createSelfRenderAd(activity, appId, nativeId);
        if (adView == null) {
            notifyLoadFail();
            if (AppEnv.isDebuggable()) {
                AdLog.logError("NativeExpressView created by factory return null");
            }
            return;
        }

        // fetchAd results arrive here; the listener field is read on each call, so assigning the
        // public adListener later redirects later results.
        adView.setDownloadListener(new ResultCallback() {
            @Override
            public void onResult(Result2 result2) {
                // With no listener the result is dropped; debug builds log it.
                if (NativeExpressAd.this.adListener == null) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError("ChannelCardADListener == null");
                    }
                    return;
                }

                switch (result2.getCode()) {
                    // Code 12 carries the loaded ads: each data element is cast to NativeAdData2,
                    // and null data still calls onAdLoaded with an empty list.
                    case 12:
                        List<NativeAdData2> adList = new ArrayList<>();
                        Object[] data = result2.getData();
                        if (data != null) {
                            for (Object value : data) {
                                adList.add((NativeAdData2) value);
                            }
                        }
                        NativeExpressAd.this.adListener.onAdLoaded(adList);
                        break;
                    // The first data element, when there is one, must be an Integer error code;
                    // a failure without one reaches the listener as a null error. With null data
                    // no error reaches the listener. Codes other than 12 and 2 are ignored.
                    case 2:
                        // 失败

                        if (result2.getData() != null) {
                            NativeExpressAd.this.adListener.onError(result2.getData().length == 0
                                    ? null : AdUtils.buildError((Integer) result2.getData()[0]));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Pass to view Lifecycle
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }

    }


    public String getAdExtra() {
        // Empty string when the constructor created no view; otherwise the view's slot id.
        return adView == null ? "" : adView.getSlotId();
    }

    public boolean isVideoAd() {
        // True only when a view exists and reports itself loaded.
        return adView != null && adView.isLoaded();
    }


    /**
     * 加载一条广告
     */
    public NativeExpressAd load() {
        // ready is set before the view is created, so a non-null adView already implies both
        // flags. Otherwise the call does nothing, because the constructor has already reported the
        // failure.
        if (valid && ready && adView != null) {
            adView.fetchAd();
        }
        return this;
    }

    /**
     * Each setter from here on passes its value to a differently named controller method
     * (setKeyword to setSource, setSceneId to setLabel, setMaxDuration to setPageNumber, and so
     * on). Each does nothing when there is no view and returns this for chaining.
     */
    public NativeExpressAd setDesc(String desc) {
        if (adView != null) {
            adView.setDesc(desc);
        }
        return this;
    }

    public NativeExpressAd setKeyword(String keyword) {
        if (adView != null) {
            adView.setSource(keyword);
        }
        return this;
    }

    public NativeExpressAd setSceneId(String sceneId) {
        if (adView != null) {
            adView.setLabel(sceneId);
        }
        return this;
    }

    public NativeExpressAd setCustomData(String customData) {
        if (adView != null) {
            adView.setAppName(customData);
        }
        return this;
    }

    public NativeExpressAd setMaxDuration(int duration) {
        if (adView != null) {
            adView.setPageNumber(duration);
        }
        return this;
    }

    public NativeExpressAd setExtraInfo(String extraInfo) {
        if (adView != null) {
            adView.setPosId(extraInfo);
        }
        return this;
    }

    public NativeExpressAd setGroupId(String groupId) {
        if (adView != null) {
            adView.setCoverUrl(groupId);
        }
        return this;
    }

    public NativeExpressAd setBackground(String background) {
        if (adView != null) {
            adView.setPlacement(background);
        }
        return this;
    }

    public NativeExpressAd setToken(String token) {
        if (adView != null) {
            adView.setAppPackage(token);
        }
        return this;
    }

    public NativeExpressAd setRequestTag(String requestTag) {
        if (adView != null) {
            adView.setDeepLink(requestTag);
        }
        return this;
    }


    /**
     * 保存广告控件的状态
     */
    public void saveState(Bundle state) {
        // Hands the Bundle to the view; without a view nothing is written, so a later restoreState
        // finds nothing from this object.
        if (adView != null) {
            adView.saveState(state);
        }
    }

    /**
     * 恢复广告控件的状态
     */
    public void restoreState(Bundle state) {
        if (adView != null) {
            adView.restoreState(state);
        }
    }


    /**
     * Sends error code 212 through AdUtils.buildError; each of the constructor's three failure
     * exits calls it before returning.
     */
    private void notifyLoadFail() {
        if (adListener != null) {
            adListener.onError(AdUtils.buildError(212));
        }
    }


}
