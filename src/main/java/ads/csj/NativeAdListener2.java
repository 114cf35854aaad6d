/*
 * Receives results of the type-9 loadNativeAd request. Errors are logged in debuggable builds with
 * the code id, recorded with ErrorCodeBanManager when the config exists, and reported through the
 * fetcher's fail. Loaded ads go unexamined into a NativeAdLoadedTask run through runOnMain.
 */
package ads.csj;

import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.util.AppEnv;

import java.util.List;

public class NativeAdListener2 implements TTAdNative.NativeAdListener {
    public final CsjSelfRenderFetcher fetcher;
    public final ViewGroup container;

    public NativeAdListener2(CsjSelfRenderFetcher fetcher, ViewGroup container) {
        this.fetcher = fetcher;
        this.container = container;
    }

    @Override
    public void onError(int code, String message) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_CSJSelfRenderFetcher" + " loadNativeInterstitialAd: onError ", "curThread "
                    + Thread.currentThread().getId()
                    + " mainThread " + Looper.getMainLooper().getThread().getId()
                    + " codeId " + fetcher.getSourceId() + ", "
                    + code + " === " + message
                    + " reqId " + CsjSelfRenderFetcher.getReqId(fetcher));
        }
        // Recording needs the config's posId, delay and time ranges, so it is skipped on a null
        // config while the failure is still reported.
        if (CsjSelfRenderFetcher.getAdRequest(fetcher) != null) {
            ErrorCodeBanManager.recordBanWithMessage(CsjSelfRenderFetcher.getPlacementId(fetcher), CsjSelfRenderFetcher.getAdSource(fetcher), code, message, CsjSelfRenderFetcher.getAdRequest(fetcher).posId, CsjSelfRenderFetcher.getAdRequest(fetcher).getDelayMillis(), CsjSelfRenderFetcher.getAdRequest(fetcher).getTimeRanges());
        }
        CsjSelfRenderFetcher.reportFailure(fetcher, code, message);
    }

    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        // The list is handed over as is; the task checks emptiness and fetcher state when it runs.
        CsjSelfRenderFetcher.dispatchTask(fetcher, new NativeAdLoadedTask(this, ads));
    }
}
