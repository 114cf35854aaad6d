/*
 * Describes a card video parsed from one JSON object. fromJson fills five strings (title,
 * subtitle, cover, video URL and text) plus a cache-day count and an autoplay value read from the
 * "isPlay" key. The same data can be reached through the public fields or through the getters and
 * setters, and toString prints every value.
 */
package app.card;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @description 卡片视频
 */
public class CardsVideo implements Serializable {
    public static final long serialVersionUID = 1L;
    public String title;//主标题
    public String content;//副标题
    public String picUrl;//视频封面
    public String videoUrl;//视频链接
    public String text;
    /**
     * Number of days read from the cacheDay key. It is 0 when the key is absent or not numeric,
     * because optInt defaults to 0.
     */
    public int cacheDay;//视频缓存天数
    /**
     * Read from the JSON key isPlay, not playState, and toString shows it under isPlay as well. It
     * is 0 when the key is missing.
     */
    public int playState;//自动播放
    /**
     * Returns null for a null object. Otherwise missing strings default to empty and both ints
     * default to 0, so "absent" and "zero" look the same to callers.
     */
    public static CardsVideo fromJson(JSONObject object){
        CardsVideo cardsVideo = null;
        if (object!=null){
            cardsVideo = new CardsVideo();
            cardsVideo.title=object.optString("title");//主标题
            cardsVideo.content=object.optString("content");//副标题
            cardsVideo.picUrl=object.optString("picUrl");//视频封面
            cardsVideo.videoUrl=object.optString("videoUrl");//视频链接
            cardsVideo.text=object.optString("text");
            cardsVideo.cacheDay=object.optInt("cacheDay");//视频缓存天数
            cardsVideo.playState=object.optInt("isPlay");//自动播放
        }
        return cardsVideo;
    }


    public int getCacheDay() {
        return cacheDay;
    }

    public String getContent() {
        return content;
    }

    public int getPlayState() {
        return playState;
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

    public void setCacheDay(int cacheDay) {
        this.cacheDay = cacheDay;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "CardsVideo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", text='" + text + '\'' +
                ", cacheDay=" + cacheDay +
                ", isPlay=" + playState +
                '}';
    }
}
