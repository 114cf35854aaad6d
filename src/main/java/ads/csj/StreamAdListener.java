/*
 * Receives results of the type-8 loadStream request, which arrive as feed ads. Errors are logged
 * in debuggable builds, recorded with ErrorCodeBanManager when the config exists, and passed to
 * fail. Loaded ads go unexamined into a StreamAdLoadedTask run through runOnMain.
 */
package ads.csj;

import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.util.AppEnv;

import java.util.List;

public class StreamAdListener implements TTAdNative.FeedAdListener {
    public final CsjSelfRenderFetcher fetcher;
    public final ViewGroup container;

    public StreamAdListener(CsjSelfRenderFetcher fetcher, ViewGroup container) {
        this.fetcher = fetcher;
        this.container = container;
    }

    @Override
    public void onError(int code, String message) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_CSJSelfRenderFetcher" + " TTFeedAds: onError ", "curThread "
                    + Thread.currentThread().getId()
                    + " mainThread " + Looper.getMainLooper().getThread().getId()
                    + code + " === " + message
                    + " reqId " + CsjSelfRenderFetcher.getReqId(fetcher));
        }
        // The recorder reads posId, delay and time ranges from the config, so a null config skips
        // recording but not the failure.
        if (CsjSelfRenderFetcher.getAdRequest(fetcher) != null) {
            ErrorCodeBanManager.recordBanWithMessage(CsjSelfRenderFetcher.getPlacementId(fetcher), CsjSelfRenderFetcher.getAdSource(fetcher), code, message, CsjSelfRenderFetcher.getAdRequest(fetcher).posId, CsjSelfRenderFetcher.getAdRequest(fetcher).getDelayMillis(), CsjSelfRenderFetcher.getAdRequest(fetcher).getTimeRanges());
        }
        CsjSelfRenderFetcher.reportFailure(fetcher, code, message);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        // Checks for emptiness and fetcher state wait until the task runs.
        CsjSelfRenderFetcher.dispatchTask(fetcher, new StreamAdLoadedTask(this, ads));
    }
}
