/*
 * Receives draw feed results for the fetcher's type-6 request. Errors are recorded with
 * ErrorCodeBanManager and then fail the fetcher. Loaded ads are passed, unexamined, to a
 * DrawAdLoadedTask run through the fetcher's runOnMain.
 */
package ads.csj;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import java.util.List;

/**
 * 穿山甲DrawFeed回调接口
 */
public class DrawAdListener implements TTAdNative.DrawFeedAdListener {
    public final CsjSelfRenderFetcher fetcher;
    /**
     * Container given to loadAd; the loaded task fails with 203 when it is null.
     */
    public final ViewGroup container;

    public DrawAdListener(CsjSelfRenderFetcher fetcher, ViewGroup container) {
        this.fetcher = fetcher;
        this.container = container;
    }

    @Override
    public void onError(int code, String message) {
        if (CsjSelfRenderFetcher.getAdRequest(fetcher) != null) {
            ErrorCodeBanManager.recordBanWithMessage(CsjSelfRenderFetcher.getPlacementId(fetcher), CsjSelfRenderFetcher.getAdSource(fetcher), code, message, CsjSelfRenderFetcher.getAdRequest(fetcher).posId, CsjSelfRenderFetcher.getAdRequest(fetcher).getDelayMillis(), CsjSelfRenderFetcher.getAdRequest(fetcher).getTimeRanges());
        }
        CsjSelfRenderFetcher.reportFailure(fetcher, code, message);
    }

    @Override
    public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
        CsjSelfRenderFetcher.dispatchTask(fetcher, new DrawAdLoadedTask(this, ads));
    }
}
