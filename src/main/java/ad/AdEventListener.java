/*
 * Callback contract through which splash ads report loading, showing, clicks, closing, failures,
 * timings and log messages. Implementers supply the abstract report methods. The default methods
 * at the end translate the container's event names onto those report methods, so an implementer
 * handles each event once, under its report name.
 */
package ad;

import android.os.Bundle;

import com.zy.base_module.model.ReportScreenEventStatus;

import java.util.List;

import ad.config2.ConfigFlags;
import ad.fetch.AbsSplashAd;

public interface AdEventListener
{
    void reportEvent(String adType, String adId, String pageFrom, List<String> srids, Bundle extra);

    /**
     * 广告点击
     */
    void onAdClick(AbsSplashAd ad);

    /**
     * 上报时长信息
     */
    void reportDuration(String msg, long duration);

    /**
     * 请求广告成功
     */
    void onAdLoaded(AbsSplashAd rsBid);

    /**
     * Takes a whole batch, where onAdLoaded takes one ad; the wildcard lets a list of any
     * AbsSplashAd subtype be passed without copying it into a new list type.
     */
    void onAdsLoaded(List<? extends AbsSplashAd> res);

    /**
     * 关闭广告
     */
    void onAdClose(AbsSplashAd ad);

    /**
     * 展示成功
     */
    void onAdShow(AbsSplashAd ad);

    void onError(int errorCode, String errorMsg);

    /**
     * 请求/渲染失败
     */
    void onAdFail(AbsSplashAd rsBid);

    void reportScreenEvent(ConfigFlags configFlags, ReportScreenEventStatus reportScreenEventStatus);

    /**
     * 上报日志
     */
    void reportMessage(String s);

    void reportCode(String s);

    void reportDone();

    // SplashBidRootContainer reports to this listener under the names below; each forwards to the
    // method the bid controller implements for the same event.

    default void onShow(ConfigFlags configFlags, ReportScreenEventStatus reportScreenEventStatus) {
        reportScreenEvent(configFlags, reportScreenEventStatus);
    }

    default void onClick(String adType, String adId, String pageFrom, List<String> srids, Bundle extra) {
        reportEvent(adType, adId, pageFrom, srids, extra);
    }

    /**
     * A skip arrives as a plain log message whose only content is the source name.
     */
    default void onSkip(String adSource) {
        reportMessage(adSource);
    }

    default void onClose(String adSource) {
        reportCode(adSource);
    }

    /**
     * The remaining milliseconds become the duration argument of reportDuration, with the source
     * name as its message, so a countdown and any other timing share one report path.
     */
    default void onCountdown(String adSource, long millisUntilFinished) {
        reportDuration(adSource, millisUntilFinished);
    }
}
