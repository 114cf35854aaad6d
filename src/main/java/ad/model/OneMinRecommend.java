/*
 * Holds one short recommended video entry: its insert position, video and cover URLs, logo, title
 * and text. fromJson builds it from JSON, toString lists every field for logging, and text is the
 * only field with a setter.
 */
package ad.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一分钟推荐视频实体类
 */
public class OneMinRecommend implements Serializable {

    public static final long serialVersionUID = -5342972174859089246L;

    public int insertLocation; //一分钟视频插入位置 第几个
    public String videoUrl; //一分钟短视频链接
    public String picUrl; //封面地址
    public String logo; //广告logo
    public String title; //标题
    public String text;

    /**
     * Returns null for null JSON; missing strings become empty and a missing or non-numeric
     * insertLocation becomes 0.
     */
    public static OneMinRecommend fromJson(JSONObject json) {
        OneMinRecommend plugin = null;
        if (json != null) {
            plugin = new OneMinRecommend();
            plugin.insertLocation = json.optInt("insertLocation");
            plugin.videoUrl = json.optString("videoUrl");
            plugin.picUrl = json.optString("picUrl");
            plugin.logo = json.optString("logo");
            plugin.title = json.optString("title");
            plugin.text = json.optString("text");
        }
        return plugin;
    }

    public int getInsertLocation() {
        return insertLocation;
    }

    public String getLogo() {
        return logo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "OneMinRecommend: 一分钟视频！！！ " + "\n" +
                "insertLocation: " + insertLocation + "\n" +
                "videoUrl: " + videoUrl + "\n" +
                "picUrl: " + picUrl + "\n" +
                "logo: " + logo + "\n" +
                "title: " + title + "\n" +
                "text: " + text;
    }

    /**
     * Replaces the parsed text; the other fields can be changed only through the public fields
     * themselves.
     */
    public void setText(String text) {
        this.text = text;
    }
}
