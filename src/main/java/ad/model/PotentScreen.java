/*
 * Describes a screen ad with one picture and one video. fromJson reads the two URLs and the mark,
 * fixes style to potent and copies all four values into a new EyeOpenParams in adData. preCache
 * then records cached picture bytes and a cached video path in adData. When no picture bytes were
 * found, it asks preloadPicture for the picture.
 */
package ad.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import ad.card.MaterialPreloader;
import ad.config2.EyeOpenParams;
import ad.core.AdLog;
import ad.util.AppEnv;

/**
 * 开屏外层实体类
 */
public class PotentScreen extends BaseScreenAd implements Serializable {

    public static final long serialVersionUID = -2293907055771617287L;
    public String picUrl; //开屏图片
    public String videoUrl; //开屏视频

    public static PotentScreen fromJson(JSONObject json) {
        PotentScreen potentScreen = null;
        if (json != null) {
            potentScreen = new PotentScreen();
            potentScreen.picUrl = json.optString("picUrl");
            potentScreen.videoUrl = json.optString("videoUrl");
            potentScreen.mark = json.optString("mark");
            potentScreen.style = "potent";

            // Values are copied into adData once. The setters below change only the fields on this
            // object, so adData and preCache keep the parsed values.
            potentScreen.adData = new EyeOpenParams();
            potentScreen.adData.picUrl = potentScreen.picUrl; //强效
            potentScreen.adData.videoUrl = potentScreen.videoUrl;
            potentScreen.adData.mark = potentScreen.mark;
            potentScreen.adData.style = potentScreen.style;
        }

        return potentScreen;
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
        // True only for these two marks; a null mark gives false.
        return "5-7".equals(mark) || "5-8".equals(mark);
    }

    @Override
    public void preCache() {
        // The base-class step runs before the logs and the two local lookups.
        super.preCache();
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_preload_report 强效 preCache picUrl: " + adData.picUrl + " videoUrl " + adData.videoUrl);
        }
        preloadPic();
        preloadVideo();
        // The second log shows the outcome: whether picture bytes were found, and the cached video
        // path.
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_preload_report\n" +
                    "==========================强效 preCache==========================" +
                    "\n picUrl: " + adData.picUrl + "\n" +
                    " potentPic : " + (adData.potentPicBytes != null) + "\n" +
                    " videoUrl: " + adData.videoUrl + "\n" +
                    " potentVideoPath : " + adData.potentVideoPath +
                    "\n================================================================");
        }
    }

    /**
     * Only looks up an already cached video and records its local path. A miss triggers no
     * download here and leaves potentVideoPath as it was.
     */
    private void preloadVideo() {
        //视频
        if (!TextUtils.isEmpty(adData.videoUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.videoUrl);
            if (cachedMaterial != null) {
                adData.potentVideoPath = cachedMaterial.getLocalPath();
            }
        }
    }

    private void preloadPic() {
        //图片
        if (!TextUtils.isEmpty(adData.picUrl)) {
            CachedMaterial cachedMaterial = MaterialPreloader.findMaterial(adData.picUrl);
            if (cachedMaterial != null) {
                adData.potentPicBytes = cachedMaterial.getBytes();
            }
        }
        // This check sits outside the URL check, so preloadPicture is asked for the picture
        // whenever no bytes are held.
        if (adData.potentPicBytes == null) {
            preloadPicture(adData.picUrl);
        }
    }

    @Override
    public String getMark() {
        return mark;
    }

    public String getPotentPicUrl() {
        return picUrl;
    }

    public String getPotentVideoUrl() {
        return videoUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "PotentScreen: 强效！！！ " + "\n 类型 style: " + style + "\n" +
                "picUrl: " + picUrl + "\n" +
                "videoUrl: " + videoUrl + "\n" +
                "mark: " + mark;
    }
}
