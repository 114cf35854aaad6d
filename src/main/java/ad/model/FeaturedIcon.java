/*
 * Holds the insert position of a featured icon, parsed from JSON by fromJson.
 */
package ad.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class FeaturedIcon implements Serializable {

    public static final long serialVersionUID = -5342972174859089246L;

    public int insertLocation; //插入位置 第几个

    /**
     * Returns null for null JSON; a missing or non-numeric insertLocation becomes 0, optInt's
     * default.
     */
    public static FeaturedIcon fromJson(JSONObject json) {
        FeaturedIcon plugin = null;
        if (json != null) {
            plugin = new FeaturedIcon();
            plugin.insertLocation = json.optInt("insertLocation");
        }
        return plugin;
    }

    public int getInsertLocation() {
        return insertLocation;
    }

    @NonNull
    @Override
    public String toString() {
        return "FeaturedIcon: " + insertLocation;
    }
}
