/*
 * Holds a banner's picture URL and insert position, read from JSON by parse.
 */
package ad.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelBanner implements Serializable {

    public static final long serialVersionUID = -5342972174859089246L;
    
    //中部banner：插在 第几条 位置
    public int insertLocation;
    public String picUrl;

    public ChannelBanner() {
    }

    public int getInsertLocation() {
        return insertLocation;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * A null object gives null. A missing insertLocation reads as 0 and a missing picUrl as an
     * empty string, so an absent value cannot be told from zero or empty.
     */
    public static ChannelBanner parse(JSONObject json) {
        ChannelBanner banner = null;
        if (json != null) {
            banner = new ChannelBanner();
            banner.insertLocation = json.optInt("insertLocation");
            banner.picUrl = json.optString("picUrl");
        }

        return banner;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChannelCenterBanner: 中部banner！！！ " +
                "\ninsertLocation: " + insertLocation +
                "\npicUrl: " + picUrl;
    }
}
