/*
 * Builds and sends ad-tracking HTTP requests for clicks, impressions, bids, rewards, creative
 * events, deeplink failures and aggregated bid reports, all as enqueued requests whose results are
 * never returned to the caller. Most reporters take a list of URL templates, fill their
 * double-underscore placeholders from the arguments, then pass each URL through buildUrl or
 * appendBookParams. Those two add book and click-type values taken from a per-slot Bundle. The
 * caller may supply that Bundle directly, or buildUrl looks it up in DataCache by placement id and
 * request id. Several paths also append progress markers and counters to a shared
 * ReportScreenEventStatus.
 */
package sdk.report;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.utils.LOG;
import com.zy.base_module.model.ReportScreenEventStatus;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.config2.PlacementCfg;
import ad.store.AdRuntime;
import ad.util.AdLog;
import ad.util.AdUrls;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.AppUtils;
import app.runtime.ArpuTracker;
import app.runtime.DataCache;

import ad.creative.CreativeReport;

import ad.net.BaseRequest;
import ad.net.HttpTypes.HttpMethod;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;

public class AdReporter {

    /**
     * Fills bid-URL placeholders from the placement config: __REQ__ takes jumpUrl, __BID__ takes
     * footer, and __REQID__ takes badge. The three tokens cannot match one another, because
     * "__REQ__" needs "__" right after REQ while "__REQID__" has "ID" there. The replacement order
     * therefore does not change the result.
     */
    public static String replaceMacros(String url, PlacementCfg item) {
        if (AppEnv.isDebuggable()) {
        AdLog.logError("ssp_sdk_report replace __REQ__ " + item.jumpUrl +
                " __BID__ " + item.footer + " __REQID__  " + item.badge + " from " +
                item.adSource);
            AdLog.logError("ssp_sdk_report replace __REQ__ __BID__ __REQID__ before " + url);
        }
        if (url.contains("__REQ__")) {
            url = url.replaceAll("__REQ__", item.jumpUrl);
        }
        if (url.contains("__BID__")) {
            url = url.replaceAll("__BID__", item.footer);
        }
        if (url.contains("__REQID__")) {
            url = url.replaceAll("__REQID__", item.badge);
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report replace __REQ__ __BID__ __REQID__ after " + url);
        }
        return url;
    }

    public static void reportClickUrl(String pid, String id, List<String> adLogs_Click, String from) {
        reportClickUrlWithTag(pid, id, adLogs_Click, from, "", null);
    }

    public static void reportClickUrlWithBundle(String pid, String id, List<String> adLogs_Click, String from, Bundle params) {
        reportClickUrlWithTag(pid, id, adLogs_Click, from, "", params);
    }

    /**
     * 上报点击URL
     * @param clickUrlList 点击URL
     * @param from 上报来源
     * @param tag 替换 __BIDID__ 的值
     */
    public static void reportClickUrlWithTag(String pid, String id, List<String> clickUrlList, String from, String tag, Bundle params) {
        reportClickUrlList(pid, id, "", clickUrlList, from, tag, params, -1, -1);
    }

    /**
     * Empty or null lists return before any Bundle read or request. Each template is rewritten on
     * its own copy, and the caller's list is left unchanged.
     */
    public static void reportClickUrlList(String pid, String id, String adCacheId,List<String> adLogs_Click, String from, String tag, Bundle params, int ctype, int dayReadDur) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report reportClickUrl:  from " + from + " clickUrls " + (adLogs_Click != null && !adLogs_Click.isEmpty()));
        }

        if (adLogs_Click == null || adLogs_Click.isEmpty()) {
            return;
        }

        if (AppEnv.isDebuggable()) {
            AdLog.logVerbose(
                    "ssp_sdk_report from " + from + " __REQID__ " + id + " Ad report clickUrl: " + AdUtil.joinListWithBraces(adLogs_Click));

        }

        // is_cache and slot_reqId come from the caller's Bundle. slot_reqId is the key buildUrl
        // uses to fetch the cached per-slot Bundle, so a null params means the lookup uses an
        // empty id.
        String reqId = "";
        boolean isCache = false;
        if (params != null) {
            isCache = params.getBoolean("is_cache");
            reqId = params.getString("slot_reqId");

        }

        boolean finalIsCache = isCache;
        String finalReqId = reqId;
        for (int index = 0; index < adLogs_Click.size(); index++) {
            String clickUrl = adLogs_Click.get(index);
            if (clickUrl.contains("__REQID__")) {
                clickUrl = clickUrl.replaceAll("__REQID__", id);
            }

            if (clickUrl.contains("__CACHE_TYPE__")) {
                clickUrl = clickUrl.replaceAll("__CACHE_TYPE__", finalIsCache ? "1" : "0");
            }

            // Each guarded placeholder is replaced only when its value is usable; otherwise the
            // token stays in the URL as is. For example, the -1 ctype passed by
            // reportClickUrlWithTag leaves __CY_CTYPE__ in place. appendBookParams can then fill
            // it from the cached Bundle's click_type.
            if (clickUrl.contains("__CACHE_FPOS__") && adCacheId != null) {
                clickUrl = clickUrl.replaceAll("__CACHE_FPOS__", adCacheId);
            }

            if (clickUrl.contains("__CY_CTYPE__") && ctype > 0) {
                clickUrl = clickUrl.replaceAll("__CY_CTYPE__", String.valueOf(ctype));
            }

            if (clickUrl.contains("__BIDID__") && !TextUtils.isEmpty(tag)) {
                clickUrl = clickUrl.replaceAll("__BIDID__", tag);
            }

            if (clickUrl.contains("__CY_DAY_READ_DUR__") && dayReadDur > 0) {
                clickUrl = clickUrl.replaceAll("__CY_DAY_READ_DUR__", String.valueOf(dayReadDur));
            }

            // buildUrl uses pid and slot_reqId, not the id used for __REQID__. The cached Bundle
            // is keyed independently of the placeholder value.
            String url = buildUrl(pid, finalReqId, clickUrl);
            if (AppEnv.isDebuggable()) {
                AdLog.logVerbose("ssp_sdk_report 上报 clickUrl： " + url);
            }

            HttpRequest request = new HttpRequest(url, HttpMethod.GET, null);

            // The request is fire-and-forget with no callback, so a failed click report is neither
            // retried nor visible here.
            HttpClient.enqueue(request, null);
        }
    }

    /**
     * Sends a single error event to the event-report endpoint. Each argument is mapped to a fixed
     * form field name, so the server sees code, msg, pos and the other values under those keys.
     */
    public static void reportRequestError(int code, String msg, String pos, String pid, String id, String reqId, String action) {
        HashMap<String, String> params = new HashMap<>();
        if (AdRuntime.getHost() != null) {
            params.put("app_id", AdRuntime.getHost().getAppId());
        }
        params.put("pos", pos);
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        params.put("id", id);
        params.put("pid", pid);
        params.put("req_id", reqId);
        params.put("action", action);

        // The parameters go in a UTF-8 form-encoded POST body. app_id is sent only when the config
        // exists.
        byte[] paramsByte = AdUtil.buildQueryStringFromObjects(params, true)
                .getBytes(Charset.forName("UTF-8"));

        HttpRequest request = new HttpRequest(AdUrls.getEventReportUrl(), HttpMethod.POST, paramsByte);

        HttpClient.enqueue(request, null);
    }

    /**
     * An exposure that failed. Nothing is sent here: no impression happened, and the caller's own event report
     * ("expose_fail", with code and message) carries the failure.
     */
    public static void reportExposeFail(String pid, String pos, String id, List<String> adLogs_Imp, String from, double floor_price, String extra, Bundle params) {
    }

    public  static void reportImpUrl(String pid, String id, String price_path, List<String> adLogs_Imp, String from, double floor_price, String bidId, Bundle params) {
        reportImpUrlFull(pid, id, price_path, adLogs_Imp, from, floor_price,bidId,params,null, -1, -1);
    }

    public static void reportImpUrlWithDelay(String pid, String id, String reqId, List<String> adLogs_Imp, String from, double floor_price,String bidId, Bundle params,int dayReadDur,long showDelay) {
        reportImpUrlFull(pid, id, reqId, adLogs_Imp, from, floor_price,bidId,params,null, dayReadDur, showDelay);
    }

    /**
     * Core impression reporter; the other reportImp overloads all end here. Its third argument
     * fills the __CACHE_FPOS__ slot, which is why the overloads pass a price path, a request id or
     * an empty string into that position.
     */
    public static void reportImpUrlFull(String pid, String id, String adCacheId, List<String> adLogs_Imp, String from, double floor_price,String bidId, Bundle params, ReportScreenEventStatus status, int dayReadDur, long showDelay) {
        // The sequence string records how far this call got. "report3SdkImpUrl0, " is appended on
        // entry, and then one numbered marker per URL is added just before that URL is enqueued.
        if(status != null) {
          status.sequence =  status.sequence + "report3SdkImpUrl0, ";
        }

        // The floor price is recorded before the empty-list check. Every impression call feeds the
        // ARPU tracker, even one with no URLs to send.
        ArpuTracker.getInstance().recordPrice((float) floor_price);

        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report reportImpUrl:  from " + from + " impUrls " + (adLogs_Imp != null && !adLogs_Imp.isEmpty()));
        }

        if (adLogs_Imp == null || adLogs_Imp.isEmpty()) {
            return;
        }

        if (AppEnv.isDebuggable()) {
            AdLog.logVerbose(
                    "ssp_sdk_report from " + from + " __REQID__ " + id + " __WIN_PRICE__" + (int) floor_price + " Ad report impUrl: " + AdUtil.joinListWithBraces(adLogs_Imp));
        }

        String cache_reqId = "";
        boolean isCache = false;
        if (params != null) {
            isCache = params.getBoolean("is_cache");
            cache_reqId = params.getString("slot_reqId");
        }

        String reqId = cache_reqId;
        boolean finalIsCache = isCache;
        for (int index = 0; index < adLogs_Imp.size(); index++) {
            String Impl2 = adLogs_Imp.get(index);
            if (Impl2.contains("__REQID__")) {
                Impl2 = Impl2.replaceAll("__REQID__", id);
            }
            if (Impl2.contains("__WIN_PRICE__")) {
                // The price is truncated to an int, not rounded. For example, floor_price 12.9
                // becomes "12" and 0.5 becomes "0".
                Impl2 = Impl2.replaceAll("__WIN_PRICE__", "" + (int) floor_price);
            }
            if (Impl2.contains("__CACHE_TYPE__")) {
                Impl2 = Impl2.replaceAll("__CACHE_TYPE__", finalIsCache ? "1" : "0");
            }
            if (Impl2.contains("__CACHE_FPOS__") && adCacheId != null) {
                Impl2 = Impl2.replaceAll("__CACHE_FPOS__", adCacheId);
            }
            if (Impl2.contains("__BIDID__") && !TextUtils.isEmpty(bidId)) {
                Impl2 = Impl2.replaceAll("__BIDID__", bidId);
            }
            if (Impl2.contains("__CY_DAY_READ_DUR__") && dayReadDur > 0) {
                Impl2 = Impl2.replaceAll("__CY_DAY_READ_DUR__", String.valueOf(dayReadDur));
            }
            if (Impl2.contains("__CY_SHOW_DELAY__") && showDelay > 0) {
                Impl2 = Impl2.replaceAll("__CY_SHOW_DELAY__", String.valueOf(showDelay));
            }

            // The cached-Bundle lookup uses slot_reqId from params, like the click path. The
            // __REQID__ value id is not used for this lookup.
            Impl2 = buildUrl(pid, reqId, Impl2);

            if (AppEnv.isDebuggable()) {
                AdLog.logVerbose("ssp_sdk_report 上报 impl： " + Impl2);
            }

            HttpRequest request = new HttpRequest(Impl2, HttpMethod.GET, null);
            // sspShow counts impression URLs handed to the HTTP client, not confirmed deliveries.
            // With three URLs it rises by three, and the sequence gains markers 1 to 3.
            if(status != null) {
                status.sequence =  status.sequence + "report3SdkImpUrl" + (index + 1) + ", ";
                status.sspShow ++;
            }
            HttpClient.enqueue(request, null);
        }
    }

    /**
     * Convenience overload with no bid id and no Bundle. __BIDID__ stays unreplaced,
     * __CACHE_TYPE__ becomes "0", and buildUrl looks up the cache with an empty request id.
     */
    public static void reportImpUrlWithPrice(String pid, String id, List<String> adLogs_Imp, String from, double floor_price) {
        reportImpUrl(pid, id, "", adLogs_Imp, from, floor_price, null, null);
    }

    /**
     * Passes the status object and no Bundle, so cache fields fall back to defaults while sequence
     * and sspShow are still updated.
     */
    public static void reportImpUrlWithStatus(String pid, String id, List<String> adLogs_Imp, String from, double floor_price,String bidId,ReportScreenEventStatus status) {
        reportImpUrlFull(pid, id, "", adLogs_Imp, from, floor_price,bidId,null,status, -1, -1);
    }

    /**
     * 上报bid
     */
    public static void reportBidUrls(PlacementCfg item) {
        // item.whiteList holds the bid-report URL templates. A null item, a null list or an empty
        // list all end the call without a request.
        if (AppEnv.isDebuggable())
            AdLog.logError("ssp_sdk_report reportBidMonitor:  rule " + (item != null) + " hasBidUrl " + (item != null && item.whiteList != null && !item.whiteList.isEmpty()));


        if (item == null || item.whiteList == null || item.whiteList.isEmpty()) {
            return;
        }

        int count = item.whiteList.size();

        if (AppEnv.isDebuggable()) {
            AdLog.logVerbose("ssp_sdk_report from " + item.adSource + " Ad report bidUrl: " + AdUtil.joinListWithBraces(item.whiteList));
        }
        for (int index = 0; index < count; index++) {
            String bidUrl = item.whiteList.get(index);
            // Bid URLs go through replaceMacros only, not buildUrl, so no book or click-type
            // parameters are added to them.
            bidUrl = replaceMacros(bidUrl, item);

            HttpRequest request = new HttpRequest(bidUrl, HttpMethod.GET, null);

            HttpClient.enqueue(request, null);
        }
    }

    /**
     * Serialises the whole report object to JSON and sends it as the single form field crs in a
     * UTF-8 POST to the click-report URL.
     */
    public static void reportCreativeClick(CreativeReport report) {
        try{
            HashMap<String, String> params = new HashMap<>();
            String string = JSON.toJSONString(report);

            if(AppEnv.isDebuggable()) {
                LOG.i("创意接口上报点击");
                LOG.I("创意接口json" , string);
                LOG.I("创意接口url" , AdUrls.getClickReportUrl());
            }

            params.put("crs", string);

            byte[] bytes = AdUtil.buildQueryStringFromObjects(params, true)
                    .getBytes(Charset.forName("UTF-8"));

            HttpRequest request = new HttpRequest(AdUrls.getClickReportUrl(), HttpMethod.POST, bytes);

            // The callback bodies do nothing, so a success or failure response leaves no trace in
            // this class.
            HttpClient.enqueue(request, new HttpCallback2() {
                @Override
                public void onFailure(BaseRequest httpRequest, Exception e) {
                    if(AppEnv.isDebuggable()){
                    }
                }
                @Override
                public void onResponse(BaseRequest httpRequest, HttpResponse2 response) {
                    if(AppEnv.isDebuggable()){
                    }
                }
                @Override
                public void onProgress(BaseRequest httpRequest, long length) {
                }
            });
        } catch (Throwable e) {
            LOG.e("创意接口异常" , e);
        }
    }

    /**
     * Same flow as reportCreativeClick, but it posts to the impression-report URL. Keep the two in
     * step when changing the payload format.
     */
    public static void reportCreativeExposure(CreativeReport report) {
        try{
            HashMap<String, String> params = new HashMap<>();
            String string = JSON.toJSONString(report);

            if(AppEnv.isDebuggable()) {
                LOG.i("创意接口上报曝光");
                LOG.I("创意接口json" , string);
                LOG.I("创意接口url" , AdUrls.getImpReportUrl());
            }
            params.put("crs", string);
            byte[] bytes = AdUtil.buildQueryStringFromObjects(params, true)
                    .getBytes(Charset.forName("UTF-8"));

            HttpRequest request = new HttpRequest(AdUrls.getImpReportUrl(), HttpMethod.POST, bytes);
            HttpClient.enqueue(request, new HttpCallback2() {
                @Override
                public void onFailure(BaseRequest httpRequest, Exception e) {
                    if(AppEnv.isDebuggable()){
                    }
                }
                @Override
                public void onResponse(BaseRequest httpRequest, HttpResponse2 response) {
                    if(AppEnv.isDebuggable()){
                    }
                }
                @Override
                public void onProgress(BaseRequest httpRequest, long length) {

                }
            });
        } catch (Throwable e) {
            LOG.e("创意接口异常" , e);
        }
    }

    /**
     * Builds a two-level payload: app_id sits in the outer form, while all deeplink details are
     * JSON-encoded into the single field data.
     */
    public static void reportDeeplinkFailure(String dpFailType, String dpFrom, String reqId, String targetType, boolean isWebFirst, String dpLink, int sid, String accept_id){



        Map<String, String> params = new HashMap<>();
        HashMap<String, String> data = new HashMap<>();

        if(AdRuntime.getHost() != null){
            params.put("app_id", AdRuntime.getHost().getAppId());
        }
        // Common app parameters are added first. The explicit keys after this line overwrite any
        // common entry with the same name.
        AppUtils.buildParams(data, true);
        data.put("dpFailType", dpFailType);
        data.put("dpFrom", dpFrom);
        data.put("reqId", reqId);
        data.put("targetType", targetType);
        data.put("isWebFirst", isWebFirst ? "true" : "false");
        data.put("dpLink", dpLink);
        data.put("sid", String.valueOf(sid));
        data.put("accept_id", accept_id);
        JSONObject json = new JSONObject();

        // Copies the flat string map into a JSON object, so every value, including sid and
        // isWebFirst, is sent as a JSON string.
        for(String key : data.keySet()){
            String value = data.get(key);

            json.put(key, value);
        }

        params.put("data", json.toString());

        byte[] bytes = AdUtil.buildQueryStringFromObjects(params, true)
                .getBytes(Charset.forName("UTF-8"));

        // This request uses the constructor that also takes a LengthMode, FILE_LENGTH. The other
        // requests in this class use the three-argument form.
        HttpRequest request = new HttpRequest(AdUrls.getDebugDpUrl(), BaseRequest.LengthMode.FILE_LENGTH, HttpMethod.POST, bytes);

        if (AppEnv.isDebuggable()) {
            String urlLog = "上报唤起失败 》》》》》 URL  ： " + AdUrls.getDebugDpUrl();
            String paramsLog = "上报唤起失败 》》》》》 params   ： " + params;
        }

        HttpClient.enqueue(request, new HttpCallback2() {
            @Override
            public void onFailure(BaseRequest httpRequest, Exception e) {
                if (AppEnv.isDebuggable()) {

                }
            }

            @Override
            public void onResponse(BaseRequest httpRequest, HttpResponse2 response) {
                if (AppEnv.isDebuggable()) {

                }
            }

            @Override
            public void onProgress(BaseRequest httpRequest, long length) {
            }
        });
    }

    /**
     * Posts the pre-joined bid string as the form field bids to the gUrlK endpoint.
     */
    public static void reportGUrls(String posId, String gUrlK, String joinSspLoadAndShowUrl, String packName, ReportScreenEventStatus status) {
        // The entry marker is written before the empty check, so the status shows this call even
        // when nothing is sent.
        if(status != null) {
          status.sequence =  status.sequence + "reportGUrls000:" + joinSspLoadAndShowUrl + ", ";
        }
        if (TextUtils.isEmpty(joinSspLoadAndShowUrl) || TextUtils.isEmpty(gUrlK)) {
            return;
        }

        HashMap<String, String> gUrlsParams = new HashMap<>();
        gUrlsParams.put("bids", joinSspLoadAndShowUrl);

        if (AppEnv.isDebuggable()) {
            AdLog.logError("gUrl_ssp_sdk_report最终上报\n" + joinSspLoadAndShowUrl);
            AdLog.logError("gUrl_ssp_sdk_report替换前  gUrl\n" + gUrlK);
        }

        byte[] gUrlParamsByte;
        try {
            gUrlParamsByte = AdUtil.buildQueryStringFromObjects(
                    gUrlsParams,
                    true
            ).getBytes(Charset.forName("UTF-8"));

            if (gUrlK.contains("__REQID__")) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("gUrl_ssp_sdk_report替换 __REQID__ " + packName);
                }
                // packName is used both as the __REQID__ value and as the request id for the
                // buildUrl cache lookup.
                gUrlK = gUrlK.replaceAll("__REQID__", packName);
            }

            gUrlK = buildUrl(posId,packName,gUrlK);

            if (AppEnv.isDebuggable()) {
                AdLog.logError("gUrl_ssp_sdk_report替换后 gUrl\n" + gUrlK);
            }

            HttpRequest httpRequest = new HttpRequest(gUrlK, HttpMethod.POST, gUrlParamsByte);
            // sspReqSuc increases once the request is built, before it is enqueued. It counts
            // attempts, not server acknowledgements.
            if(status != null) {
                status.sequence =  status.sequence + "reportGUrls001, ";
                status.sspReqSuc ++;
            }

            HttpClient.enqueue(httpRequest, new HttpCallback2() {
                @Override
                public void onFailure(BaseRequest request, Exception e) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError("gUrl_ssp_sdk_report" + e.getMessage());
                    }
                }

                @Override
                public void onResponse(BaseRequest request, HttpResponse2 response) {
                    if (response != null && AppEnv.isDebuggable()) {
                        AdLog.logError("gUrl_ssp_sdk_report response.code " + response.getCode() + " response.content " + " " + (TextUtils.isEmpty(response.getContent()) ? "null" : response.getContent()));
                    }
                }

                @Override
                public void onProgress(BaseRequest request, long length) {
                }
            });
        } catch (Exception e) {

        }
    }

    public static void reportGUrlsWithVideo(String posId, String gUrlK, JSONArray bidsArray, JSONObject videoJson, String packName, String logPrefix, double price, Bundle params) {
        reportGUrlsWithVideoAndBundle(posId, gUrlK, bidsArray, videoJson, packName, logPrefix, price, "", params);
    }

    /**
     * At least one of bidsArray or videoJson must be present; each one present becomes its own
     * form field, bids or video. Unlike reportGUrls, this path takes the caller's Bundle directly,
     * with no DataCache lookup.
     */
    public static void reportGUrlsWithVideoAndBundle(String posId, String gUrlK, JSONArray bidsArray, JSONObject videoJson, String packName, String logPrefix, double price, String bidId, Bundle params) {
        if (TextUtils.isEmpty(gUrlK) || (bidsArray == null && videoJson == null)) {
            return;
        }

        HashMap<String, String> gUrlsParams = new HashMap<>();
        if (bidsArray != null) {
            gUrlsParams.put("bids", bidsArray.toString());
        }
        if (videoJson != null) {
            gUrlsParams.put("video", videoJson.toString());
        }

        if (AppEnv.isDebuggable()) {
            AdLog.logError("gUrl_ssp_sdk_report最终上报 bidsJson: " + (bidsArray != null ? bidsArray.toString() : "") + 
                    "\nvideoJson: " + (videoJson != null ? videoJson.toString() : ""));
            AdLog.logError("gUrl_ssp_sdk_report替换前  gUrl\n" + gUrlK);
        }

        byte[] gUrlParamsByte;
        try {
            gUrlParamsByte = AdUtil.buildQueryStringFromObjects(
                    gUrlsParams,
                    true
            ).getBytes(Charset.forName("UTF-8"));

            if (gUrlK.contains("__REQID__")) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("gUrl_ssp_sdk_report替换 __REQID__ " + packName);
                }
                gUrlK = gUrlK.replaceAll("__REQID__", packName);
            }

            // The caller's params supply the book id and click_type here. A null params leaves the
            // URL unchanged apart from the __REQID__ replacement.
            gUrlK = appendBookParams(params, gUrlK);

            if (AppEnv.isDebuggable()) {
                AdLog.logError("gUrl_ssp_sdk_report替换后 gUrl\n" + gUrlK);
            }

            HttpRequest httpRequest = new HttpRequest(gUrlK, HttpMethod.POST, gUrlParamsByte);

            HttpClient.enqueue(httpRequest, new HttpCallback2() {
                @Override
                public void onFailure(BaseRequest request, Exception e) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError("gUrl_ssp_sdk_report" + e.getMessage());
                    }
                }

                @Override
                public void onResponse(BaseRequest request, HttpResponse2 response) {
                    if (response != null && AppEnv.isDebuggable()) {
                        AdLog.logError("gUrl_ssp_sdk_report response.code " + response.getCode() + " response.content " + " " + (TextUtils.isEmpty(response.getContent()) ? "null" : response.getContent()));
                    }
                }

                @Override
                public void onProgress(BaseRequest request, long length) {
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends reward-progress URLs with __ACTION__ replaced by the action string.
     */
    public static void reportRewardUrls(String action, List<String> adLogs_Reward, String from, double floor_price, Bundle params) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report reportRewardUrl:  actionValue " + action + " rewardUrl " + (adLogs_Reward != null && !adLogs_Reward.isEmpty()));
        }
        // Only action "3" adds the floor price to the ARPU tracker. This happens before the
        // empty-list check, so the price is recorded even with no URLs.
        if ("3".equals(action)) {
            ArpuTracker.getInstance().recordPrice((float) floor_price);
        }
        if (adLogs_Reward == null || adLogs_Reward.isEmpty()) {
            return;
        }

        if (AppEnv.isDebuggable()) {
            AdLog.logVerbose(
                    "ssp_sdk_report from " + from + " Ad report rewardUrl: " + AdUtil.joinListWithBraces(adLogs_Reward));

        }
        for (int index = 0, count = adLogs_Reward.size(); index < count; index++) {
            String rewardUrl = adLogs_Reward.get(index);
            if (rewardUrl.contains("__ACTION__")) {
                rewardUrl = rewardUrl.replaceAll("__ACTION__", action);
            }
            // Reward URLs use the caller's Bundle directly, not the DataCache lookup that buildUrl
            // does.
            rewardUrl = appendBookParams(params, rewardUrl);

            if (AppEnv.isDebuggable()) {
                AdLog.logVerbose("ssp_sdk_report 上报 rewardMUrl： " + rewardUrl);
            }

            HttpRequest request = new HttpRequest(rewardUrl, HttpMethod.GET, null);

            HttpClient.enqueue(request, null);
        }
    }

    /**
     * Adds per-slot values to a URL from a Bundle; a null Bundle returns the URL untouched.
     */
    public static String appendBookParams(Bundle params, String gUrl) {
        if (params != null) {
            // book_id is read first, with bookId as the fallback key. Either one can supply the
            // value.
            String bId = params.getString("book_id");
            if (TextUtils.isEmpty(bId)) {
                bId = params.getString("bookId");
            }
            // The book id is appended as "&bookId=..." only for URLs containing the fixed host
            // marker. The text is appended as is, so the URL must already have a query string for
            // the result to parse as a parameter.
            if (!TextUtils.isEmpty(bId) && gUrl.contains("ms.adhost.example")) {
                gUrl = gUrl + ("&bookId=" + bId);
            }

            if (gUrl.contains("__CY_CTYPE__")) {
                // getInt returns 0 when click_type is missing.
                int click_type = params.getInt("click_type");
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("gUrl_ssp_sdk_report替换 __CY_CTYPE__ " + click_type);
                }

                // Values below 2 are forced to 1. For example, a missing or 0 click_type gives 1,
                // 1 stays 1, and 3 stays 3.
                if (click_type < 2) {
                    click_type = 1;
                }
                gUrl = gUrl.replaceAll("__CY_CTYPE__", String.valueOf(click_type));
            }
        }
        return gUrl;
    }

    /**
     * Fetches the per-slot Bundle cached under pid and id, then applies appendBookParams with it.
     */
    public static String buildUrl(String pid, String id, String urlPack) {
        // The instance accessor is called first, ahead of the static getBundle lookup, and its
        // return value is discarded.
        DataCache.getInstance();
        return appendBookParams(DataCache.getBundle(pid, id), urlPack);
    }
}
