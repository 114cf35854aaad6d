/*
 * Holds one card ad group parsed from JSON. fromJson reads the title, deep link and download URL
 * strings, then turns each object in the "items" array into a CardItem through CardItem.fromJson.
 * Every field is public and is also exposed through getters and setters. The class is
 * Serializable, so a parsed group can be passed on as a whole.
 */
package app.card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 卡片广告组
 */
public class CardGroup implements Serializable {
    public static final long serialVersionUID = 1L;
    public String title;//标题
    public String downloadUrl;//下载链接
    public String deepLink;//DP

    public List<CardItem> items;//item

    /**
     * Returns null for a null object. Missing string keys become the empty string through
     * optString rather than null.
     */
    public static CardGroup fromJson(JSONObject object){
        CardGroup cardGroup = null;
        if (object!=null){
            cardGroup = new CardGroup();
            cardGroup.title = object.optString("title");//标题
            cardGroup.deepLink = object.optString("deep_link");//DP
            cardGroup.downloadUrl = object.optString("dUrl");//下载链接
            JSONArray array = object.optJSONArray("items");
            // Without an "items" array the list stays null, so callers must check getItems() for
            // null and not only for emptiness.
            if (array!=null){
                cardGroup.items = new ArrayList<>();
                for (int i=0;i<array.length();i++){
                    CardItem item =  CardItem.fromJson(array.optJSONObject(i));
                    // An entry that is not a JSON object gives null from optJSONObject and so a
                    // null CardItem, which is dropped here; for example [ {...}, 5 ] yields one
                    // item.
                    if (item!=null){
                        cardGroup.items.add(item);
                    }
                }
            }
        }
        return cardGroup;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public List<CardItem> getItems() {
        return items;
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

    public void setItems(List<CardItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


}
