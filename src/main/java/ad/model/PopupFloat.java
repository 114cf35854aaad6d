/*
 * Holds the popup URL and icon for a popup linkage, built from JSON by fromJson and changeable
 * through plain setters.
 */
package ad.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 弹窗 联动
 */
public class PopupFloat implements Serializable {

    public static final long serialVersionUID = -2602414967306045819L;
    public String popupUrl; //弹窗地址
    public String icon;

    /**
     * Returns null for null JSON; a missing popupUrl or icon becomes an empty string.
     */
    public static PopupFloat fromJson(JSONObject json) {
        PopupFloat popupFloat = null;
        if (json != null) {
            popupFloat = new PopupFloat();
            popupFloat.popupUrl = json.optString("popupUrl");
            popupFloat.icon = json.optString("icon");
        }
        return popupFloat;
    }

    public String getIcon() {
        return icon;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }

    @Override
    public String toString() {
        // Used for logging, and shows both fields on separate lines.
        return "PopupFloat: 弹窗联动！！！ " + "\n" +
                "popupUrl: " + popupUrl + "\n" +
                "icon: " + icon;
    }
}
