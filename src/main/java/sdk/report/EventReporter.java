/*
 * Posts ad events to the ad server and forwards named JSON events to the host's tracker. Every
 * ad-event overload builds an ordered field map and hands it to post. post adds the app id first
 * and a timestamp last, drops empty values, URL-encodes the rest into a form body and enqueues a
 * POST with no callback. JSON events skip the server and go to AdConfig.trackSensorEvent, or
 * nowhere when no host is set. Two concurrent sets record which positions are loading and which
 * reward videos are playing; the methods here only add and remove entries.
 */
package sdk.report;

import android.text.TextUtils;

import com.torbedor.utils.LOG;
import com.zy.base_module.model.ReportScreenEventStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ad.config.AdConfig;
import ad.config.AppHost;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpTypes;
import ad.store.AdRuntime;
import ad.util.AdUrls;
import ad.util.AppEnv;

/**
 * The ad layer's event reports. Ad events (source, position, event name and its values) are posted
 * as form fields to the ad server's event URL (AdUrls.getEventReportUrl); named events with JSON
 * properties go to the host's tracker (AdConfig.trackSensorEvent). Nothing waits for an answer.
 */
public class EventReporter {

    private static final String TAG = "ssp_event_report";

    /** Positions whose ad load is under way (report(true, pos) until report(false, pos)). */
    private static final Set<String> loadingPositions = ConcurrentHashMap.newKeySet();

    /** Positions whose reward video is playing (setPlaying). */
    private static final Set<String> playingPositions = ConcurrentHashMap.newKeySet();

    /**
     * One ad event: source, ad type, position, event name ("request", "expose", "click",
     * "request_fail" ...), code id, value, extra (error text) and four further values.
     */
    public static void reportEvent(String adSource, String adType, String pos, String event, String codeId,
                                   String value, String extra, String ext1, String ext2, String ext3, String ext4) {
        // Insertion order fixes the order of the form fields; null or empty values are dropped
        // later by post.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ad_source", adSource);
        params.put("ad_type", adType);
        params.put("pos", pos);
        params.put("event", event);
        params.put("code_id", codeId);
        params.put("value", value);
        params.put("extra", extra);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        params.put("ext4", ext4);
        post(params);
    }

    /**
     * This and the other same-argument forms send exactly what reportEvent sends; only the name
     * differs.
     */
    public static void reportAdEvent(String adSource, String adType, String pos, String event, String codeId,
                                     String value, String extra, String ext1, String ext2, String ext3, String ext4) {
        reportEvent(adSource, adType, pos, event, codeId, value, extra, ext1, ext2, ext3, ext4);
    }

    public static void reportStrategy(String adSource, String adType, String pos, String event, String codeId,
                                      String value, String extra, String ext1, String ext2, String ext3, String ext4) {
        reportEvent(adSource, adType, pos, event, codeId, value, extra, ext1, ext2, ext3, ext4);
    }

    public static void report(String adSource, String adType, String pos, String event, String codeId,
                              String value, String extra, String ext1, String ext2, String ext3, String ext4) {
        reportEvent(adSource, adType, pos, event, codeId, value, extra, ext1, ext2, ext3, ext4);
    }

    /** An ad event of one slot: as reportEvent, with the slot id after the position. */
    public static void reportSlotEvent(String adSource, String adType, String pos, String slotId, String event,
                                       String codeId, String value, String extra, String ext1, String ext2,
                                       String ext3, String ext4) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ad_source", adSource);
        params.put("ad_type", adType);
        params.put("pos", pos);
        // slot_id goes between pos and event in the body.
        params.put("slot_id", slotId);
        params.put("event", event);
        params.put("code_id", codeId);
        params.put("value", value);
        params.put("extra", extra);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        params.put("ext4", ext4);
        post(params);
    }

    public static void report(String adSource, String adType, String pos, String slotId, String event,
                              String codeId, String value, String extra, String ext1, String ext2,
                              String ext3, String ext4) {
        reportSlotEvent(adSource, adType, pos, slotId, event, codeId, value, extra, ext1, ext2, ext3, ext4);
    }

    /** A splash request's status: as reportEvent, plus the trace and counters of the status. */
    public static void reportStatusEvent(String adSource, String adType, String pos, String event, String codeId,
                                         String value, String ext1, String ext2, String ext3, String ext4,
                                         ReportScreenEventStatus status) {
        // Unlike reportEvent, this body has no extra field.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ad_source", adSource);
        params.put("ad_type", adType);
        params.put("pos", pos);
        params.put("event", event);
        params.put("code_id", codeId);
        params.put("value", value);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        params.put("ext4", ext4);
        // Without a status only the base fields are sent. The counters are written as decimal
        // text, and an empty sequence is dropped by post.
        if (status != null) {
            params.put("sequence", status.sequence);
            params.put("bi_show", String.valueOf(status.biShow));
            params.put("bi_req_suc", String.valueOf(status.biReqSuc));
            params.put("ssp_show", String.valueOf(status.sspShow));
            params.put("ssp_req_suc", String.valueOf(status.sspReqSuc));
        }
        post(params);
    }

    /** A position event with up to five values. */
    public static void reportEventDetail(String pos, String event, String param1, String param2,
                                         String param3, String param4, String param5) {
        // Carries no source, type or code id: only pos, event and the five values, with app_id and
        // ts added by post.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pos", pos);
        params.put("event", event);
        params.put("param1", param1);
        params.put("param2", param2);
        params.put("param3", param3);
        params.put("param4", param4);
        params.put("param5", param5);
        post(params);
    }

    public static void reportEvent(String pos, String event, String param1, String param2,
                                   String param3, String param4, String param5) {
        reportEventDetail(pos, event, param1, param2, param3, param4, param5);
    }

    public static void reportEvent(String pos, String event, String param1, String param2) {
        // The two-value form leaves param3 to param5 null, so post omits them from the body.
        reportEventDetail(pos, event, param1, param2, null, null, null);
    }

    public static void reportAction(String pos, String event, String param1, String param2) {
        reportEventDetail(pos, event, param1, param2, null, null, null);
    }

    /** A named event with its properties, for the host's tracker. */
    public static void reportEvent(String eventName, JSONObject properties) {
        AdConfig config = adConfig();
        if (AppEnv.isDebuggable()) {
            LOG.D(TAG, eventName + " " + properties);
        }
        // With no host or config the event is only logged, in debuggable builds, and otherwise
        // dropped.
        if (config != null) {
            config.trackSensorEvent(eventName, properties);
        }
    }

    public static void reportEvent(String eventName, com.alibaba.fastjson.JSONObject properties) {
        JSONObject converted;
        try {
            // Converted through its JSON text; a null object becomes {}, and text that org.json
            // rejects is logged and the event dropped.
            converted = new JSONObject(properties == null ? "{}" : properties.toJSONString());
        } catch (JSONException e) {
            LOG.e(TAG, e);
            return;
        }
        reportEvent(eventName, converted);
    }

    public static void reportJsonEvent(String eventName, JSONObject properties) {
        reportEvent(eventName, properties);
    }

    public static void report(String eventName, JSONObject properties) {
        reportEvent(eventName, properties);
    }

    /** Marks the position's ad load as under way (true) or finished (false). */
    public static void report(boolean loading, String pos) {
        // A null position is ignored rather than stored.
        if (pos == null) {
            return;
        }
        if (loading) {
            loadingPositions.add(pos);
        } else {
            loadingPositions.remove(pos);
        }
    }

    /** Marks the position's reward video as playing (true) or closed (false). */
    public static void setPlaying(boolean playing, String pos) {
        if (pos == null) {
            return;
        }
        if (playing) {
            playingPositions.add(pos);
        } else {
            playingPositions.remove(pos);
        }
    }

    public static void reportDeeplinkFailure(String dpFailType, String dpFrom, String reqId, String targetType,
                                             boolean isWebFirst, String dpLink, int sid, String acceptId) {
        AdReporter.reportDeeplinkFailure(dpFailType, dpFrom, reqId, targetType, isWebFirst, dpLink, sid, acceptId);
    }

    /** The source key as the trackers name it ("" for none). */
    public static String getSourceName(String adSource) {
        // Only null is mapped; any other value, an empty one included, passes through unchanged.
        return adSource == null ? "" : adSource;
    }

    /** "api" for the own ad server ("ssp"), "sdk" for every third-party SDK source. */
    public static String getAdTypeName(String adSource) {
        // Only exactly ssp counts as the own server; null and every other value, including SSP in
        // capitals, give sdk.
        return "ssp".equals(adSource) ? "api" : "sdk";
    }

    public static String adTypeOf(String adSource) {
        return getAdTypeName(adSource);
    }

    private static AdConfig adConfig() {
        // Null when no host is registered, which the callers treat as having no config.
        AppHost host = AdRuntime.getHost();
        return host == null ? null : host.getAdConfig();
    }

    private static void post(Map<String, String> params) {
        AdConfig config = adConfig();
        Map<String, String> body = new LinkedHashMap<>();
        // app_id is empty without a config and then dropped below; ts is put after the caller's
        // fields, so it is always last.
        body.put("app_id", config == null ? "" : config.getDefaultZYAppId());
        body.putAll(params);
        body.put("ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            // TextUtils.isEmpty treats null as empty, so unset fields never reach the body.
            // Example with no config: ad_source ssp and event expose give
            // ad_source=ssp&event=expose&ts=<millis>.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are URL-encoded; the keys are fixed field names.
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        if (AppEnv.isDebuggable()) {
            LOG.D(TAG, sb);
        }
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        // With a null callback, the response and any failure are not looked at.
        HttpClient.enqueue(new HttpRequest(AdUrls.getEventReportUrl(), HttpTypes.HttpMethod.POST, data), null);
    }

    private static String encode(String value) {
        try {
            // Falls back to the raw value if the encoder throws.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
