/*
 * Describes a screen ad made of an opening screen, a second floor reached by pulling up and a
 * lower floating layer, plus four lists of monitoring links. fromJson reads the flat JSON fields,
 * copies them into an EyeOpenParams held in adData, and then fills the link lists through
 * parseUrlList. preCache later takes the URLs from adData and looks up cached material for each.
 * It stores any bytes found there and otherwise hands the URL to preloadPicture. Because preCache
 * and toString read adData, they expect an instance built by fromJson or one that was otherwise
 * given adData.
 */
package ad.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.card.MaterialPreloader;
import ad.config2.EyeOpenParams;
import ad.core.AdLog;
import ad.core.AdUtils;
import ad.util.AppEnv;
import ad.util.StringUtils;

/**
 * 开屏外层实体类
 */
public class EyesOpen extends BaseScreenAd implements Serializable {
    public static final long serialVersionUID = 701087771601549844L;
    /**
     * Flag values for parseUrlList, each selecting one of the four monitoring lists below;
     * fromJson passes them as the literals 0 to 3 in this order.
     */
    public static final int IMP_SEC_FLOOR = 0;
    public static final int IMP_DOWN = 1;
    public static final int CLK_SEC_FLOOR = 2;
    public static final int CLK_DOWN = 3;
    public String openScreenPicUrl; //开屏图片
    public String openScreenVideoUrl; //开屏视频
    public String secFloorPicUrl; //二楼图片
    public String secFloorVideoUrl; //二楼视频
    public String downUrl; //下浮层页面地址
    public String floatTime; //下浮层展示时间
    public String key; //密钥
    public String secFloorInterval; //上拉二楼触发时间

    /**
     * These lists stay null until parseUrlList meets a string entry for them, so callers must
     * handle null.
     */
    public ArrayList<String> impSecFloorUrls; //二楼展示监测
    public ArrayList<String> impDownUrls; //下浮层展示监测
    public ArrayList<String> clkSecFloorUrls; //二楼点击监测
    public ArrayList<String> clkDownUrls; //下浮层点击监测

    /**
     * Returns null for null JSON. Missing keys become empty strings, and style is fixed to polyEye
     * on both this object and adData.
     */
    public static EyesOpen fromJson(JSONObject json) {
        EyesOpen e = null;
        if (json != null) {
            e = new EyesOpen();
            e.openScreenPicUrl = json.optString("openScreenPicUrl");
            e.openScreenVideoUrl = json.optString("openScreenVideoUrl");
            e.secFloorPicUrl = json.optString("secFloorPicUrl");
            e.secFloorVideoUrl = json.optString("secFloorVideoUrl");
            e.downUrl = json.optString("downUrl");
            e.mark = json.optString("mark");
            e.floatTime = json.optString("floatTime");
            e.key = json.optString("key");
            e.secFloorInterval = json.optString("secFloorInterval");
            e.style = "polyEye";

            // adData gets its own copy of each value at parse time. Reassigning a field on this
            // object later does not change adData, and preCache reads only adData.
            e.adData = new EyeOpenParams();
            e.adData.downUrl = e.downUrl;
            e.adData.floatTime = e.floatTime;
            e.adData.mark = e.mark;
            e.adData.key = e.key;
            e.adData.openScreenPicUrl = e.openScreenPicUrl;
            e.adData.secFloorInterval = e.secFloorInterval;
            e.adData.secFloorPicUrl = e.secFloorPicUrl;
            e.adData.secFloorVideoUrl = e.secFloorVideoUrl;
            e.adData.style = e.style;
            // The four lists are filled in this order. If one call throws, the remaining lists are
            // skipped and the partly filled object is still returned.
            try {
                parseUrlList(e, json, "impSecFloorUrl", 0);
                parseUrlList(e, json, "impDownUrl", 1);
                parseUrlList(e, json, "clkSecFloorUrl", 2);
                parseUrlList(e, json, "clkDownUrl", 3);
            } catch (JSONException ignored){

            }

        }
        return e;
    }

    /**
     * 将 json 中 abbr 对应数组的链接加入 flag 指定的列表，遇到空串即停止
     */
    public static void parseUrlList(EyesOpen e, JSONObject json, String abbr, int flag) throws JSONException{
        // A null target object is ignored. json itself must be non-null, because optJSONArray is
        // called on it directly.
        if (e == null) {
            return;
        }
        // A missing key, or one whose value is not an array, gives null here and leaves the list
        // untouched.
        JSONArray array = json.optJSONArray(abbr);
        ArrayList<String> target = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A non-string entry also ends the loop, before its list is created.
                Object value = array.get(i);
                if (!(value instanceof String)) {
                    return;
                }
                String url = (String) value;
                // The list is created before the entry is checked, so an array whose first entry
                // is empty still leaves an empty, non-null list. An unknown flag leaves target
                // null and ends the call on the first entry.
                switch (flag) {
                    case IMP_SEC_FLOOR:
                        if (e.impSecFloorUrls == null) {
                            e.impSecFloorUrls = new ArrayList<>();
                        }
                        target = e.impSecFloorUrls;
                        break;
                    case IMP_DOWN:
                        if (e.impDownUrls == null) {
                            e.impDownUrls = new ArrayList<>();
                        }
                        target = e.impDownUrls;
                        break;
                    case CLK_SEC_FLOOR:
                        if (e.clkSecFloorUrls == null) {
                            e.clkSecFloorUrls = new ArrayList<>();
                        }
                        target = e.clkSecFloorUrls;
                        break;
                    case CLK_DOWN:
                        if (e.clkDownUrls == null) {
                            e.clkDownUrls = new ArrayList<>();
                        }
                        target = e.clkDownUrls;
                        break;
                    default:
                        break;
                }
                // Stops at the first empty entry and drops the rest; for example ["a", "", "b"]
                // yields a list holding only "a".
                if (StringUtils.isNullString(url) || target == null) {
                    return;
                }
                target.add(url);

            }
        }
    }

    @Override
    public String getPicUrl() {
        return openScreenPicUrl;
    }

    @Override
    public String getVideoUrl() {
        return openScreenVideoUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getFloatTime() {
        return floatTime;
    }

    public String getSecFloorPicUrl() {
        return secFloorPicUrl;
    }

    public String getSecFloorVideoUrl() {
        return secFloorVideoUrl;
    }

    /**
     * The base-class URL getters are answered from the four monitoring lists filled by
     * parseUrlList.
     */
    @Override
    public ArrayList<String> getClickUrls() {
        return impSecFloorUrls;
    }

    @Override
    public ArrayList<String> getCloseUrls() {
        return clkSecFloorUrls;
    }

    @Override
    public ArrayList<String> getPlayUrls() {
        return impDownUrls;
    }

    @Override
    public ArrayList<String> getClickDelayUrls() {
        return clkDownUrls;
    }

    @Override
    public String getMark() {
        return mark;
    }

    @Override
    public boolean isFiveToTen() {
        // True only for the two marks listed here; a null mark gives false, since equals is called
        // on the literals.
        return "5-4".equals(mark) || "5-6".equals(mark);
    }

    @NonNull
    @Override
    public String toString() {
        return "EyesOpen: 聚睛！！！ " + "\n 类型 style: " + style + "\n" +
                "openScreenPicUrl: " + openScreenPicUrl + "\n" +
                "openScreenVideoUrl: " + openScreenVideoUrl + "\n" +
                "secFloorPicUrl: " + secFloorPicUrl + "\n" +
                "secFloorVideoUrl: " + secFloorVideoUrl + "\n" +
                "downUrl: " + downUrl + "\n" +
                "mark: " + mark + "\n" +
                "floatTime: " + floatTime + "\n" +
                "key: " + key + "\n" +
                "secFloorInterval: " + secFloorInterval + "\n" +
                "impSecFloorUrl: " + AdUtils.toString(impSecFloorUrls) + "\n" +
                "impDownUrl: " + AdUtils.toString(impDownUrls) + "\n" +
                "clkSecFloorUrl: " + AdUtils.toString(clkSecFloorUrls) + "\n" +
                "clkDownUrl: " + AdUtils.toString(clkDownUrls) + "\n" +
                "eyeOpenParams: " + adData.toString();
    }

    @Override
    public void preCache() {
        // Logs the three preload URLs only in debuggable builds.
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_preload_report聚睛 preCache secFloorUrl: " + adData.secFloorPicUrl
                    + " downUrl " + adData.downUrl
                    + " openScreenPicUrl " + adData.openScreenPicUrl);
        }
        // Runs the base-class preloading first, then the three pictures in a fixed order; each
        // step is skipped when its URL in adData is empty.
        super.preCache();
        preloadOpenScreenPic();
        preloadSecFloorPic();
        preloadDownUrl();
    }

    private void preloadOpenScreenPic() {
        if (!TextUtils.isEmpty(adData.openScreenPicUrl)) {
            // A cache hit stores the bytes in adData. A miss, or a hit with no bytes, falls
            // through to preloadPicture for the same URL.
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.openScreenPicUrl);
            if (cachedMaterial != null) {
                adData.openScreenPicBytes = cachedMaterial.getBytes();
            }
            if (adData.openScreenPicBytes == null) {
                preloadPicture(adData.openScreenPicUrl);
            }
        }
    }

    private void preloadSecFloorPic() {
        if (!TextUtils.isEmpty(adData.secFloorPicUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.secFloorPicUrl);
            if (cachedMaterial != null) {
                adData.secFloorPicBytes = cachedMaterial.getBytes();
            }
            if (adData.secFloorPicBytes == null) {
                preloadPicture(adData.secFloorPicUrl);
            }

        }
    }

    private void preloadDownUrl() {
        if (!TextUtils.isEmpty(adData.downUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.downUrl);
            if (cachedMaterial != null) {
                // downUrl is treated as a picture here, and its bytes go to downPicBytes.
                adData.downPicBytes = cachedMaterial.getBytes();
            }
            if (adData.downPicBytes == null) {
                preloadPicture(adData.downUrl);
            }
        }
    }
}
