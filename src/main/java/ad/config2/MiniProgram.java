/*
 * Describes a WeChat mini program that an ad can open: fromJson turns a JSON object into an
 * instance, the getters read its fields back, and toString prints them one per line.
 */
package ad.config2;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

import ad.store.AdRuntime;

/**
 * 微信小程序
 */
public class MiniProgram implements Serializable {

    //序列号
    public static final long SERIAL_VERSION_UID = 3170263274738551542L;

    public String name;
    public String path;
    public String appId;
    public String originalId;

    public static final int DEFAULT_FLAG = 0;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getPath() {
        return path;
    }

    /**
     * 转化数据
     */
    public static MiniProgram fromJson(JSONObject json) {
        // A null json gives null rather than an empty object, so callers must check the result.
        if (json != null) {
            MiniProgram miniProgram = new MiniProgram();
            // optString returns an empty string, not null, for a missing key, so name, path and
            // originalId are never null on this path.
            miniProgram.name = json.optString("name");
            miniProgram.path = json.optString("path");
            // appId 取自广告配置，而非下发数据
            miniProgram.appId = AdRuntime.getHost().getAdConfig().getWxAppId();

            miniProgram.originalId = json.optString("originalId");
            return miniProgram;
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "MiniProgram: \n"
                + "name: " + name + "\n"
                + "path: " + path + "\n"
                + "appId: " + appId + "\n"
                + "originalId: " + originalId + "\n";
    }
}
