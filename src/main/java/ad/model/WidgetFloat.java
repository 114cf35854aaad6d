/*
 * Holds the float widget settings (widget URL, base colour, display time and text) read from a
 * JSON object, with plain getters for each. fromJson is the only parser here and returns null for
 * null input.
 */
package ad.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 浮层挂件
 */
public class WidgetFloat implements Serializable {
    public static final long serialVersionUID = -5342972174859089246L;

    //挂件的url
    public String widgetUrl;

    public String getWidgetUrl() {
        return widgetUrl;
    }


    //浮层底色
    public String floatBaseColor;

    public String getFloatBaseColor() {
        return floatBaseColor;
    }


    //浮层时间
    public int floatTime;

    public int getFloatTime() {
        return floatTime;
    }


    //文本信息
    public String copywriting;

    public String getCopywriting() {
        return copywriting;
    }

    public static WidgetFloat fromJson(JSONObject json) {
        WidgetFloat template = null;
        if (json != null) {
            template = new WidgetFloat();
            template.widgetUrl = json.optString("widgetUrl");
            template.floatBaseColor = json.optString("floatBaseColor");
            // optInt yields 0 when floatTime is missing or not numeric.
            template.floatTime = json.optInt("floatTime");
            // The copy text is read from the "text" key, not "copywriting"; missing string keys
            // become "" rather than null.
            template.copywriting = json.optString("text");
        }
        return template;
    }

    @NonNull
    @Override
    public String toString() {
        return "WidgetFloat: 浮层挂件！！！ " +
                "\nwidgetUrl: " + widgetUrl +
                "\nfloatBaseColor: " + floatBaseColor +
                "\nfloatTime: " + floatTime +
                "\ncopywriting: " + copywriting;
    }
}
