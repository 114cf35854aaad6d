/*
 * Runs once the SDK has delivered a non-empty list of native ads. In debug builds it first logs
 * each ad's text, image and price fields. It then either fails the fetcher or wraps every ad in a
 * GdtNativeAd and hands the list to the fetcher's callback. All shared state comes through the
 * given GdtNativeListener: its container, plus its fetcher's request id, destroyed flag, callback,
 * price values and fail methods. GdtNativeListener builds this task only after checking the list
 * is non-null and non-empty, then passes it to the fetcher's postToWorker.
 */
package ads.csj;

import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.torbedor.utils.LOG;

import ad.callback.AdFetchCallback;
import ad.csj.GdtNativeAd;
import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AppEnv;
import ad.util.ThreadRandom;

import java.util.ArrayList;
import java.util.List;

public class FeedLoadTask implements Runnable {
    /**
     * Raw list: each element is cast to NativeUnifiedADData where it is read.
     */
    private final List ads;
    private final GdtNativeListener listener;

    public FeedLoadTask(GdtNativeListener ecpmFeedAdClickListener, List ads) {
        this.listener = ecpmFeedAdClickListener;
        this.ads = ads;
    }

    @Override
    public void run() {
        NativeUnifiedADData data;
        // Picks a random index in [0, size). With the single ad the fetcher requests, the index is
        // 0. An empty list would make nextInt throw, which the listener's empty check rules out.
        data = (NativeUnifiedADData) ads.get(ThreadRandom.getThreadRandom().nextInt(ads.size()));
        if(AppEnv.isDebuggable()==true)
        {
            LOG.D(listener.fetcher.gdtLogTag, "请求成功");
            StringBuilder sb = new StringBuilder();
            sb.append("reqId: " + listener.fetcher.getReqIdText());
            for (NativeUnifiedADData ecpmData : (List<NativeUnifiedADData>) ads) {
                sb.append("\n"+"Desc: " + ecpmData.getDesc()).append("; \n")
                        .append( "Title: " + ecpmData.getTitle()).append("; \n")
                        .append(ecpmData.getImgUrl()).append("; \n")
                        .append("isAppAd: ").append(ecpmData.isAppAd())
                        .append("isIconUrl").append(ecpmData.getIconUrl())
                        .append("\nprice: 单位/分").append(TextUtils.isEmpty(ecpmData.getECPMLevel()) ? "0" : ecpmData.getECPMLevel())
                        .append("\nE C P M price: 单位/分").append(ecpmData.getECPM())
                        .append(" \n ===========next \n");

                // An empty ECPM level string is printed as "0" so the log never shows a blank
                // price.
                AdLog.logVerbose("ssp_sdk_report 广点通原生渲染返回价格 ： " + (TextUtils.isEmpty(ecpmData.getECPMLevel()) ? "0" : ecpmData.getECPMLevel()) + " E C P M price: 单位/分 " + ecpmData.getECPM());

            }
            LOG.I(listener.fetcher.gdtLogTag + " _onFeedAdLoad ", sb.toString() + " isDestroy "
                    + listener.fetcher.isDestroyed() + "curThread " + Thread.currentThread().getId()
                    + " mainThread " + Looper.getMainLooper().getThread().getId());
        }
        // Checked before any ad is wrapped, so a missing container, a null callback or a destroyed
        // fetcher fails with 203 and the callback is never reached.
        if (listener.container == null || listener.fetcher.getCallback() == null || listener.fetcher.isDestroyedFlag()) {

            listener.fetcher.failWithCodeNoSource(203, "资源缺失");
        } else if (!TextUtils.isEmpty(data.getImgUrl())) {
            List<BaseAd> adList = new ArrayList<>(ads.size());
            for (Object obj : ads) {
                NativeUnifiedADData data2 = (NativeUnifiedADData) obj;
                BaseAd selfRenderAd = new GdtNativeAd(data2);
                // The app popup is enabled only when a placement exists and its weight is exactly
                // 1.
                selfRenderAd.setShowAppPop(listener.fetcher.getAdInfo() != null && listener.fetcher.getAdInfo().weight == 1);
                // The minimum price is the ad's own ECPM unless that is -1, in which case the
                // fetcher's adPrice is used; for example, ECPM -1 with adPrice 50 gives 50.
                if (listener.fetcher.isRenderEnabled()) {
                    // 设置了渲染的话 需要设置上最低价
                    selfRenderAd.setMinPrice(listener.fetcher.checkEcpm(data2) ? data2.getECPM() : listener.fetcher.getEcpmValue());
                }
                adList.add(selfRenderAd);
            }

            // The bid price is taken from the first ad, not the random one. All three price
            // getters return adPrice, so the result differs from adPrice only when ads.get(0) has
            // an ECPM other than -1.
            if (listener.fetcher.isRenderEnabled()) {
                listener.fetcher.setBidPrice(listener.fetcher.checkEcpm((NativeUnifiedADData) ads.get(0)) ? ((NativeUnifiedADData) ads.get(0)).getECPM() : listener.fetcher.getEcpmFallback());
            } else {
                listener.fetcher.setBidPrice(listener.fetcher.getEcpmDefault());
            }
            // The callback is read again here and cast to AdFetchCallback before the wrapped ads
            // are delivered.
            if (listener.fetcher.getCallbackRaw() != null) {
                ((AdFetchCallback) listener.fetcher.getCallbackTarget()).onAdFetched(adList);
            }
        } else {
            // The chosen ad has an empty image URL, so the whole batch fails with 202.
            listener.fetcher.failWithCodeNoAd(202, "资源错误");
        }
    }
}
