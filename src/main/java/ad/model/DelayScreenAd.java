/*
 * Builds the delay style of open-screen ad from a JSON object and caches its delay image. parse
 * reads the URLs, mark and delay time, fills the two delay tracking lists through parseDelayUrls,
 * and copies the delay fields into a new EyeOpenParams as adData. preCache, run from the inherited
 * refreshAd, looks up the preloaded material for adData.delayImgUrl and writes its paths back into
 * adData. The overriding getters expose the parsed URLs and lists to callers that hold the base
 * type.
 */
package ad.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.card.MaterialPreloader;
import ad.config2.EyeOpenParams;
import ad.core.AdLog;
import ad.util.AppEnv;
import ad.util.StringUtils;

public class DelayScreenAd extends BaseScreenAd implements Serializable {
    public static final long serialVersionUID2 = 3240783488098386992L;
    /**
     * Type codes for parseDelayUrls; parse passes the literal 0 for the impression list and 1 for
     * the click list.
     */
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_IMPRESSION = 0;
    public ArrayList<String> clickDelayUrls;
    public String delayImgUrl;
    public String delayTime;
    public String delayVideoUrl;
    public ArrayList<String> impressionDelayUrls;
    public String picUrl;
    public String videoUrl;

    public DelayScreenAd() {
    }
    /**
     * Appends the elements of ssp[arrayName] to the impression list (type 0) or click list (type
     * 1), creating it at the first element. It stops at the first entry StringUtils.isNullString
     * rejects, so later entries are dropped. An absent or empty array leaves the list null, and
     * any other type adds nothing. ssp must be non-null, and a non-string element also stops
     * the loop. Repeated calls append to the existing list.
     */
    public static void parseDelayUrls(DelayScreenAd ad, JSONObject ssp, String arrayName, int type)
            throws JSONException {
        if (ad == null) {
            return;
        }
        JSONArray array = ssp.optJSONArray(arrayName);
        if (array != null) {
            ArrayList<String> urls = null;
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if (!(value instanceof String)) {
                    break;
                }
                String url = (String) value;
                if (type == TYPE_IMPRESSION) {
                    // The list is created before the entry is checked, so an array whose first
                    // string is rejected leaves an empty, non-null list rather than null.
                    if (ad.impressionDelayUrls == null) {
                        ad.impressionDelayUrls = new ArrayList<>();
                    }
                    urls = ad.impressionDelayUrls;
                } else if (type == TYPE_CLICK) {
                    if (ad.clickDelayUrls == null) {
                        ad.clickDelayUrls = new ArrayList<>();
                    }
                    urls = ad.clickDelayUrls;
                }
                if (StringUtils.isNullString(url) || urls == null) {
                    break;
                }
                urls.add(url);
            }
        }
    }
    /**
     * A null ssp gives null, and missing keys become empty strings through optString. A
     * JSONException from the list parsing is caught, so any URLs already parsed are kept and the
     * ad is still returned.
     */
    public static DelayScreenAd parse(JSONObject ssp) {
        DelayScreenAd delay = null;
        if (ssp != null) {
            delay = new DelayScreenAd();
            delay.picUrl = ssp.optString("picUrl");
            delay.videoUrl = ssp.optString("videoUrl");
            delay.delayVideoUrl = ssp.optString("delayVideoUrl");
            delay.delayImgUrl = ssp.optString("delayImgUrl");
            delay.mark = ssp.optString("mark");
            delay.delayTime = ssp.optString("delayTime");
            try {
                // The impression list is parsed first, so a JSONException there also skips the
                // click list.
                parseDelayUrls(delay, ssp, "impDelayUrl", 0);
                parseDelayUrls(delay, ssp, "clkDelayUrl", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            delay.style = DELAY_TYPE;
            // Only the delay fields, mark and style go into adData; picUrl and videoUrl stay on
            // this object alone.
            EyeOpenParams adParams = new EyeOpenParams();
            delay.adData = adParams;
            adParams.delayVideoUrl = delay.delayVideoUrl;
            adParams.delayImgUrl = delay.delayImgUrl;
            adParams.mark = delay.mark;
            adParams.delayTime = delay.delayTime;
            adParams.style = delay.style;
        }
        return delay;
    }
    @Override
    public String getPicUrl() {
        return picUrl;
    }
    @Override
    public String getVideoUrl() {
        return videoUrl;
    }
    @Override
    public boolean isFiveToTen() {
        // Only the exact mark 5-10 counts; an empty or differently spaced mark gives false.
        return "5-10".equals(mark);
    }
    @Override
    public void preCache() {
        super.preCache();
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_preload_report\n==========================延时 preCache==========================\n"
                    + " delayImgUrl == null?  : "
                    + TextUtils.isEmpty(adData.delayImgUrl) + "\n"
                    + "================================================================");
        }
        if (!TextUtils.isEmpty(adData.delayImgUrl)) {
            // The local path goes to delayVideoPath; for a webp material this is the copy path
            // from getLocalPath. The original file path goes to sourceTag. When no material is
            // found, both keep their previous values.
            CachedMaterial material = MaterialPreloader.findMaterial(adData.delayImgUrl);
            if (material != null) {
                this.adData.delayVideoPath = material.getLocalPath();
                this.adData.sourceTag = material.getOriginPath();
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("ssp_preload_report\n==========================延时 preCache==========================\n" +
                        " delayImgUrl: " + adData.delayImgUrl + "\n" +
                        " delayImg 缓存地址: " + this.adData.delayVideoPath + "\n" +
                        " 原始文件地址" + this.adData.sourceTag + "\n" +
                        "================================================================");
                }
            }
        }
    }
    public String getDelayImgUrl() {
        return this.delayImgUrl;
    }
    public String getDelayTime() {
        return this.delayTime;
    }
    public String getDelayVideoUrl() {
        return this.delayVideoUrl;
    }
    public String getImageUrl() {
        return this.picUrl;
    }
    @Override
    public ArrayList<String> getClickDelayUrls() {
        return this.clickDelayUrls;
    }
    public String getVideoLink() {
        return this.videoUrl;
    }
    public void setDelayImgUrl(String delayImgUrl) {
        this.delayImgUrl = delayImgUrl;
    }
    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }
    public void setDelayVideoUrl(String delayVideoUrl) {
        this.delayVideoUrl = delayVideoUrl;
    }
    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public ArrayList<String> getImpressionDelayUrls() {
        return this.impressionDelayUrls;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


    @Override
    public String toString() {
        return "DelayScreen: 延时！！！ " +
                "\n" + " 类型 style: " + style +
                "\npicUrl: " + picUrl +
                "\nvideoUrl: " + videoUrl +
                "\ndelayVideoUrl: " + delayVideoUrl +
                "\ndelayImgUrl: " + delayImgUrl +
                "\ndelayTime: " + delayTime +
                "\nmark: " + mark;
    }

    @Override
    public String getMark() {
        return mark;
    }
}
