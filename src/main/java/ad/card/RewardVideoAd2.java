/*
 * Loads one reward-video ad by POSTing device, slot and optional user parameters to the ads URL,
 * then parses the reply into an AdData. Every outcome reaches the ResultCallback through
 * AdUtils.createResult: status 1 carries the AdData, and status 0 carries a single numeric code.
 * The expected order is init, then the optional setters (setParams, setBidId, setVolumeOn), then
 * loadAD, and showAD only after a status-1 result. The context is held weakly, so if it has been
 * collected loadAD sends nothing and showAD returns. showAD launches RewardVideoAdActivity at most
 * once per loaded ad.
 */
package ad.card;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ad.controller.VideoAdController;
import callback.ResultCallback;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.model.AdData;
import ad.model.AdEventListener;
import ad.util.AdUrls;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.CommonUtils;
import ad.util.DeviceInfo;
import ad.util.StringUtils;

import com.torbedor.ireader.zyadsdk.ads.RewardVideoAdActivity;
import com.torbedor.ireader.zyadsdk.comm.managers.RewardVideoStatusReceiver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;

import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;
import ad.net.HttpTask;

public class RewardVideoAd2 implements VideoAdController, HttpCallback2 {

    /**
     * Weak so this controller does not keep an activity alive; every use goes through
     * isContextValid or getContext.
     */
    public WeakReference<Context> contextRef;

    public String appId;

    public String pid;

    public ResultCallback listener;

    /**
     * Replaced on every parsed response, which also resets hasShown for the new ad.
     */
    public AdData adData;

    public boolean volumeOn;

    /**
     * Optional extra request data; when null, loadAD sends no user_type, oaid, priority, usr,
     * pidSign or book fields.
     */
    public AdEventListener requestParams;

    public String bidId;

    /**
     * Set just before sending so the response handler can log how long the network round trip
     * took.
     */
    public long requestTime = 0L;

    public String adType;

    @Override
    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    @Override
    public void setParams(AdEventListener params) {
       requestParams = params;
    }

    /**
     * Must be called before loadAD or showAD, since both dereference contextRef through
     * isContextValid.
     */
    public VideoAdController init(Context context, String appId, String pid,String adType,ResultCallback listener) {
        contextRef = new WeakReference<Context>(context);
        this.appId = appId;
        this.pid = pid;
        this.listener = listener;
        this.adType = adType;
        return this;
    }

    private Context getContext() {
        return contextRef.get();
    }

    @Override
    public void loadAD() {
        if (isContextValid()) {
            HashMap params = new HashMap<>();
            AppUtils.buildParams(params, true);
            params.put("device_boot_mark", DeviceInfo.getAaid());
            params.put("device_update_mark", DeviceInfo.getOaid());
            params.put("pid", pid);
            params.put("app_id", appId);
            if(requestParams!=null){
                params.put("user_type", TextUtils.isEmpty(requestParams.userType) ? "" : requestParams.userType);
                if (AppEnv.isDebuggable()){
                    if(!TextUtils.isEmpty(requestParams.oaid)){
                        AdLog.logVerbose("ssp_api_reward_video【参数加密】参数oaid Base 64 加密前 : "+requestParams.oaid);
                        AdLog.logVerbose("ssp_api_reward_video【参数加密】参数oaid Base 64 加密后 : "+CommonUtils.encrypt(requestParams.oaid));
                    }
                }
                // The oaid is sent encrypted through CommonUtils.encrypt, or as an empty string
                // when none is set.
                params.put("device_oaid", TextUtils.isEmpty(requestParams.oaid)?"": CommonUtils.encrypt(requestParams.oaid));
                params.put("priority",requestParams.priority);
                params.put("usr",requestParams.usr);
                params.put("pidSign", requestParams.pidSign);
                params.put("bookId",requestParams.bookId);
                params.put("bookName",requestParams.bookName);
            }
            requestTime = System.currentTimeMillis();
            String url = AdUrls.getAdsUrl();
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("ssp_api_reward_videoapi reward video ad: url-->> " + url);
                AdLog.logInfo("ssp_api_reward_videoapi reward video ad: before encode params -->> " + AdUtils.buildQuery(params, false) + "\n");
                AdLog.logInfo("ssp_api_reward_videoapi reward video ad: after encode params -->> " + AdUtils.buildQuery(params, true));
            }
            // The encoded query string is the POST body in UTF-8, and this object receives the
            // response or exception callbacks.
            byte[] tmp = AdUtils.buildQuery(params, true).getBytes(Charset.forName("UTF-8"));
            HttpClient.send(new HttpRequest(url, HttpTask.HttpMethod.POST, tmp), this);
        }
    }

    @Override
    public void showAD() {
        if (AppEnv.isDebuggable()) {
            // 校验的时候，所有条件不满足或者已经展示了 reward video ad 都会失败
            AdLog.logInfo("ssp_api_reward_video showAD context valid -->> " + isContextValid() + " data valid " + isDataValid() + " hasShown " + hasShown());
        }
        // Returns silently with no callback when the context is gone, the ad is not a type-4 ad
        // with a reward video, or it was already shown.
        if (!isContextValid() || !isDataValid() || hasShown()) {
            return;
        }
        // The closed flag doubles as the shown marker: hasShown reads it, so a second showAD on
        // the same ad returns early.
        adData.setClosed(true);
        // 注册激励视频状态回调
        RewardVideoStatusReceiver.setCallback(listener);
        Intent intent = new Intent();
        intent.setClass(getContext(), RewardVideoAdActivity.class);
        intent.putExtra("adinfo", adData);
        intent.putExtra("adType",adType);
        intent.putExtra("bidId", bidId);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (getContext() instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Override
    public boolean hasShown() {
        return adData != null && adData.isClosedState();
    }

    @Override
    public void onException(HttpTask task, Exception e) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_api_reward_video api reward video ad onException  " );
        }
        // Code 10 means the request itself failed with an exception.
        notifyError(new Object[]{10});
    }

    @Override
    public void onResponse(HttpTask task, HttpResponse2 response) {
        // 拿到数据，解析
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                // The first log shows network time since requestTime; the second shows only the
                // time taken to read the body.
                long l1 = System.currentTimeMillis();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_api_reward_video api reward video ad load Material begin 解析物料前接口耗时 " + (l1 - requestTime));
                }
                String requestResult = response.getBody();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_api_reward_video api reward video ad load Material after 解析物料后解析耗时 " + (System.currentTimeMillis() - l1));
                    AdLog.logError("ssp_api_reward_video api reward video ad response: " + requestResult);
                }
                // The checks run in order, so an empty body reports 12 whether or not the context
                // is alive, and 13 is reported only for a non-empty body with the context gone.
                if (!StringUtils.isNullString(requestResult) && isContextValid()) {
                    parseResponse(requestResult);
                } else if (StringUtils.isNullString(requestResult)) { // 返回的数据空，提示错误
                    notifyError(new Object[]{12});
                } else if (!isContextValid()) {
                    notifyError(new Object[]{13});
                }
            } catch (Exception e) {
                notifyError(new Object[]{11});
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_api_reward_video api reward video ad Exception: " + e.getMessage());
                }
            }
        } else {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_api_reward_video api reward video ad response null ");
            }
            // Code 9 covers both a null response and any status other than 200.
            notifyError(new Object[]{9});
        }
    }

    private void parseResponse(String response) {
        adData = new AdData();
        // A reply that initFromJson rejects reports 11, the same code as an exception while
        // handling the response.
        boolean valid = adData.initFromJson(response, null);
        if (valid) {
            // The ad counts as loaded only if it is type 4 and has a reward video, which are the
            // same conditions showAD checks through isDataValid.
            if (adData.isType4() && adData.hasRewardVideo()) {
                // Copies the value given to setVolumeOn before loadAD into the ad's isFullScreen
                // field.
                adData.isFullScreen = volumeOn;
                if (listener != null) {
                    listener.onResult(AdUtils.createResult(1, new Object[]{adData}));
                }
            } else { // 表示这条广告中没有可用了 materials，或者广告类型不是 reward video ad
                notifyError(new Object[]{14});
            }
        } else {
            notifyError(new Object[]{11});
        }
    }

    @Override
    public void setVolumeOn(boolean volumeOn) {
        this.volumeOn = volumeOn;
    }

    private boolean isContextValid() {
        return contextRef != null && contextRef.get() != null;
    }

    private boolean isDataValid() {
        return adData != null && adData.isType4() && adData.hasRewardVideo();
    }

    @Override
    public void onProgress(HttpTask task, long length) {
        AdReporter.reportVideoLength(adData, length);
    }

    /**
     * Wraps the given code array in a status-0 result; it does nothing when no listener was set.
     */
    public void notifyError(Object[] args) {
        if (listener != null) {
            listener.onResult(AdUtils.createResult(0, args));
        }
    }
}
