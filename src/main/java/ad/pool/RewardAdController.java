/*
 * Singleton that starts a rewarded-video request and then sits between the playing ad and the
 * app's listener. showReward stores the activity and listener and asks RewardDataSource for an ad
 * through a ShowCallback; ShowRunnable later makes that ad current and loads it with this
 * controller as its event listener. Each ad event is forwarded to the stored listener. Show,
 * click, end, close and reward events are also reported through AdReporter, but only while a
 * current ad with an ad id is set. The lazily created session id is shared with the bid reports of
 * RewardDataSource.
 */
package ad.pool;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ad.BaseRewardVideoAd;
import ad.Disposable;
import ad.config2.PlacementCfg;
import event.AdEventListener;
import ad.util.AdLog;
import ad.util.AdUrls;
import ad.util.AdUtil;
import ad.util.AppEnv;
import sdk.report.AdReporter;
import sdk.report.EventReporter;

import java.lang.ref.WeakReference;

public class RewardAdController implements AdEventListener {
    /**
     * Set by ShowRunnable right before it loads the ad, and cleared by showReward and onClose;
     * reportEvent sends nothing while it is null.
     */
    private BaseRewardVideoAd currentAd;
    private volatile static RewardAdController instance;

    /**
     * Double-checked lazy singleton; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static RewardAdController getInstance() {
        if (instance == null) {
            synchronized (RewardAdController.class) {
                if (instance == null) {
                    instance = new RewardAdController();
                }
            }
        }
        return instance;
    }

    /**
     * Held weakly, so getActivityRef().get() can return null once the activity is gone;
     * ShowRunnable passes that value straight to the ad.
     */
    private WeakReference<Activity> activityRef;
    private AdEventListener listener;

    void setCurrentAd(BaseRewardVideoAd ad) {
        this.currentAd = ad;
    }

    WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    /**
     * Only called from reportEvent after currentAd is known to be non-null. Each known event code
     * adds its flag key, the ad type as sid and, when needFpos is set, the placement as fpos; code
     * "5" also adds the price cut to an int, e.g. 12.9 becomes 12. Any other code yields only
     * bidid.
     */
    private JSONObject buildReportJson(String type, String adPlacement, boolean needFpos) {
        JSONObject jsonObject = new JSONObject();
        if (currentAd != null) {
            jsonObject.put("bidid", currentAd.getPlacementId());
        }
        switch (type) {
            case "5":
                jsonObject.put("video_show", 1);
                jsonObject.put("sid", currentAd.getType());
                jsonObject.put("video_price", currentAd != null ? (int) currentAd.getPrice() : 0);
                if (needFpos) {
                    jsonObject.put("fpos", adPlacement);
                }
                break;
            case "4":
                jsonObject.put("video_click", 1);
                jsonObject.put("sid", currentAd.getType());
                if (needFpos) {
                    jsonObject.put("fpos", adPlacement);
                }
                break;
            case "3":
                jsonObject.put("video_end", 1);
                jsonObject.put("sid", currentAd.getType());
                if (needFpos) {
                    jsonObject.put("fpos", adPlacement);
                }
                break;
            case "9":
                jsonObject.put("video_close", 1);
                jsonObject.put("sid", currentAd.getType());
                if (needFpos) {
                    jsonObject.put("fpos", adPlacement);
                }
                break;
            case "7":
                jsonObject.put("video_reward_ok", 1);
                jsonObject.put("sid", currentAd.getType());
                if (needFpos) {
                    jsonObject.put("fpos", adPlacement);
                }
                break;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report report video json: " + jsonObject.toString());
        }
        return jsonObject;
    }

    @Override
    public void onError(String names, String pos, int i, String s) {
        if (listener != null) {
            listener.onError(names, pos, i, s);
        }
    }

    @Override
    public void onVideoEnd(String names, String pos) {
        reportEvent("3", pos, names);
        if (listener != null) {
            listener.onVideoEnd(names, pos);
        }
    }

    @Override
    public void onVideoClick(String names, String pos) {
        reportEvent("4", pos, names);
        if (listener != null) {
            listener.onVideoClick(names, pos);
        }
    }

    @Override
    public void onVideoShow(String names, String pos) {
        // A show is reported twice: once through EventReporter and once as event code "5".
        EventReporter.report(false, pos);
        reportEvent("5", pos, names);
        if (listener != null) {
            listener.onVideoShow(names, pos);
        }
    }

    @Override
    public void onExpose(String names, String pos) {
        if (listener != null) {
            listener.onExpose(names, pos);
        }
    }

    @Override
    public void onDone(String names, String pos) {
        // The listener hears onExpose before onDone; onFailure and onClose send onExpose first in
        // the same way.
        if (listener != null) {
            listener.onExpose(names, pos);
            listener.onDone(names, pos);
        }
    }

    @Override
    public void onPriceReport(String names, String pos, double price) {
        if (listener != null) {
            listener.onPriceReport(names, pos, price);
        }
    }

    @Override
    public void onRewardOk(String names, String pos) {
        // The reward event is reported only when a listener is set; after onRewardOk the listener
        // also gets a price report carrying the reward report url and the current ad's price, or 0
        // when no ad is current.
        if (listener != null) {
            reportEvent("7", pos, names);
            listener.onRewardOk(names, pos);
            listener.onPriceReport(pos, AdUrls.getRewardedVideoReportUrl(), currentAd != null ? currentAd.getPrice() : 0);
        }
    }

    @Override
    public void onFailure(boolean sync, String names, String pos, int code, String msg) {
        // Goes through onError first, so the listener gets onError, onExpose and onFailure in that
        // order, the last with sync always false.
        onError(names, pos, code, msg);
        if (listener != null) {
            listener.onExpose(names, pos);
            listener.onFailure(false, names, pos, code, msg);
        }
    }

    @Override
    public void onClose(String names, String pos, boolean onReword) {
        // Reported before currentAd is cleared because reportEvent needs the ad; events arriving
        // after the close are not reported.
        reportEvent("9", pos, names);
        if (listener != null) {
            listener.onExpose(names, pos);
            listener.onClose(names, pos, onReword);
        }
        currentAd = null;
    }

    @Override
    public void onReady(String names, String pos) {
        if (listener != null) {
            listener.onReady(names, pos);
        }
    }

    @Override
    public void onCacheReady(String names, String pos) {

    }

    @Override
    public void onClickWithFlag(String names, String pos, boolean fromPlay) {
        reportEvent("4", pos, names);
        if (listener != null) {
            listener.onClickWithFlag(names, pos, fromPlay);
        }
    }

    private String sessionId = null;

    /**
     * Created once on first use and kept for the singleton's life, so event reports and the bid
     * reports of RewardDataSource share it.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = AdUtil.generateUuid();
        }
        return sessionId;
    }

    /**
     * Sends one event report for the current ad, and returns without sending when the placement is
     * empty, no ad is current or the ad has no ad id.
     */
    public void reportEvent(String eventType, String placement, String names) {
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        if (currentAd == null) {
            return;
        }
        String ecpmId = currentAd.getAdId();
        if (TextUtils.isEmpty(ecpmId)) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report report pos: " + placement);
        }
        boolean isSplash = currentAd.isReady();
        // fpos is sent only when the ad is ready and skippable; RewardDataSource marks an ad
        // skippable when it came from the cache pool rather than from the current load.
        boolean needFpos = isSplash && currentAd.isSkippable();
        JSONObject jsonObject = buildReportJson(eventType, placement, needFpos);
        // Same lazy creation as getSessionId, done inline.
        if (TextUtils.isEmpty(this.sessionId)) {
            String sessionId = AdUtil.generateUuid();
            this.sessionId = sessionId;
        }
        // Keyed by the ad id, carrying the session id, event code, price and the ad's placement
        // id, which RewardDataSource set to the pool key or to a per-round UUID.
        AdReporter.reportGUrlsWithVideoAndBundle(placement, ecpmId,
                null, jsonObject,
                this.sessionId, eventType, currentAd.getPrice(), currentAd.getPlacementId(), null);
    }

    @Override
    public PlacementCfg getPlacementCfg(String placement) {
        return null;
    }

    /**
     * Synchronized so two calls can't interleave storing the activity and listener. The listener
     * is stored before onReady so it receives that call, and currentAd is cleared before the
     * request so events of a previous ad are not reported against this one. The returned flag,
     * once disposed, makes RewardDataSource keep a late result in its pool instead of showing it.
     */
    public synchronized Disposable showReward(Activity activity, String pos, AdEventListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        // onReady fires with an empty name before any ad is fetched.
        this.onReady("", pos);
        currentAd = null;
        return RewardDataSource.getInstance().getRewardVideo(pos, new ShowCallback(this, pos));
    }


}
