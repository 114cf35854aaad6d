/*
 * Value object for one card ad entry. fromJson copies five string keys from a JSON object into
 * public fields, and toString prints them under their JSON key names. CardGroup and OneDragTwo
 * build their item lists through fromJson, so any new key must be read here to reach them.
 */
package app.card;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @description 卡片广告item
 */
public class CardItem implements Serializable {
    public static final long serialVersionUID = 42L;
    public String subTitle;//副标题
    public String downloadUrl;//下载链接
    public String picUrl;//pic url
    public String deepLink;//DP
    public String title;//标题

    /**
     * A null input gives a null output. Each key absent from the object reads as an empty string
     * through optString, so a freshly parsed item has no null fields until a setter or direct
     * assignment puts one there.
     */
    public static CardItem fromJson(JSONObject object) {
        CardItem item = null;
        if (object != null) {
            item = new CardItem();
            item.deepLink = object.optString("deep_link");//DP

            item.downloadUrl = object.optString("dUrl");//下载链接

            item.picUrl = object.optString("picUrl");//pic url

            item.title = object.optString("title");//标题

            item.subTitle = object.optString("subTitle");//副标题
        }
        return item;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * The labels follow the JSON key names deep_link and dUrl, not the Java field names, so the
     * output can be compared directly with the payload.
     */
    @Override
    public String toString() {
        return "CardItem{" +
                "deep_link='" + deepLink + '\'' +
                ", dUrl='" + downloadUrl + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }
}
