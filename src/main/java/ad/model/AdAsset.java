/*
 * Holds the generic fields of one ad (mark, picture, video, text, title and icon) and builds them
 * from a JSON object. Apart from being Serializable, the class offers only getters.
 */
package ad.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通用广告info
 */
public class AdAsset implements Serializable {

    public static final long serialVersionUID = -3329132985743230746L;

    public String mark; //广告标识
    public String picUrl; //图片地址
    public String videoUrl; //视频地址
    public String text; //文本
    public String title; //标题
    public String icon; //icon地址

    /**
     * Returns null for a null input. Otherwise every key missing from the JSON comes back as an
     * empty string, since optString defaults to that, so no field is null after parsing.
     */
    public static AdAsset fromJson(JSONObject json) {
        AdAsset adAsset = null;
        if (json != null) {
            adAsset = new AdAsset();
            adAsset.mark = json.optString("mark");
            adAsset.picUrl = json.optString("picUrl");
            adAsset.videoUrl = json.optString("videoUrl");
            adAsset.text = json.optString("text");
            adAsset.title = json.optString("title");
            adAsset.icon = json.optString("icon");
        }
        return adAsset;
    }

    public String getMark() {
        return mark;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
