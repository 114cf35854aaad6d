/*
 * Receives the native ad SDK's load results for one GdtSelfRenderFetcher request and turns them
 * into fetcher calls. A non-empty list reports the success duration and queues a FeedLoadTask,
 * which reads the container and fetcher fields kept here. A null or empty list fails with 205. An
 * SDK error fails with 209 when no error object is given, otherwise with the SDK's own code and
 * message.
 */
package ads.csj;

import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.torbedor.utils.LOG;
import com.zy.base_module.fetcher.ErrorCodeBanManager;

import ad.util.AppEnv;

import java.util.List;

public class GdtNativeListener implements NativeADUnifiedListener {

    /**
     * Package-private so FeedLoadTask can read it; a null container is turned into failure 203
     * there.
     */
    final ViewGroup container;
    final GdtSelfRenderFetcher fetcher;

    public GdtNativeListener(GdtSelfRenderFetcher fetcher, ViewGroup container) {
        this.fetcher = fetcher;
        this.container = container;

    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> ads) {

        if (ads == null || ads.isEmpty()) {
            if(AppEnv.isDebuggable()==true)
            {
                LOG.I(fetcher.gdtLogTag+"_NativeUnifiedAD: FeedAdLoaded",  "curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId()+
                        " ad is null! " + " reqId: " + fetcher.getReqIdRaw());
            }
            fetcher.failWithCodeRaw(205, "原生模板广告渲染失败");
        } else {
            // The success duration is reported before the task is queued, so it covers only the
            // SDK load and not the wrapping work.
            fetcher.markLoading();
            fetcher.postToWorker(new FeedLoadTask(this, ads));
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // A missing error object is treated as plain no-fill and failed with code 209.
        if (adError == null) {

            if(AppEnv.isDebuggable()==true)
            {
                LOG.I(fetcher.gdtLogTag+"_NativeUnifiedAD: onError ", "209 === 无广告 " +
                        "reqId: " + fetcher.getReqId() + " curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId());
            }
            fetcher.failWithCode(209, "无广告");
        } else {
            if(AppEnv.isDebuggable()==true)
            {
                LOG.I(fetcher.gdtLogTag+"_NativeUnifiedAD: onError",  "投放id: " + (fetcher.getAdInfoRaw() == null ? "null" : fetcher.getAdInfoRaw().posId)
                        + ", errorCode" + adError.getErrorCode() + "===" + adError.getErrorMsg() + " reqId: " + fetcher.getReqIdForError()
                        + " curThread " + Thread.currentThread().getId() + " mainThread " + Looper.getMainLooper().getThread().getId());
            }
            // When a placement config exists, the SDK error code is recorded with
            // ErrorCodeBanManager, keyed by position id, source, placement posId, delay and time
            // ranges. This happens before the fetcher is failed.
            if (fetcher.getAdInfoForBan() != null) {
                ErrorCodeBanManager.recordErrorCode(fetcher.getPosId(), fetcher.getSlotKey(), adError.getErrorCode(), fetcher.getAdInfoForCode().posId,
                        fetcher.getAdInfoForLoad().getDelayMillis(),
                        fetcher.getAdInfoForReport().getTimeRanges());
            }
            // The SDK's own error code and message are passed through unchanged.
            fetcher.failWithErrorInfo(adError.getErrorCode(), adError.getErrorMsg());
        }
    }
}
