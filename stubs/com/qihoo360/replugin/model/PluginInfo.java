package com.qihoo360.replugin.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the RePlugin host library's PluginInfo: the description of one plugin, kept as the
 * JSON object it is saved as. b(JSONObject) is the shrunk name of createByJO.
 */
public class PluginInfo {

    static final String KEY_NAME = "name";
    static final String KEY_ALIAS = "alias";

    private final JSONObject json;

    private PluginInfo(JSONObject json) {
        this.json = json;
    }

    /** The plugin described by jo, or null when jo names no plugin. */
    public static PluginInfo createByJO(JSONObject jo) {
        if (jo == null || jo.optString(KEY_NAME).length() == 0) {
            return null;
        }
        try {
            return new PluginInfo(new JSONObject(jo.toString()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static PluginInfo b(JSONObject jo) {
        return createByJO(jo);
    }

    public String getName() {
        return json.optString(KEY_NAME);
    }

    public String getAlias() {
        return json.optString(KEY_ALIAS);
    }

    public JSONObject getJSON() {
        return json;
    }

    /** Takes over every value of info. */
    public void updateAll(PluginInfo info) {
        if (info == null || info == this) {
            return;
        }
        Iterator<String> keys = info.json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                json.put(key, info.json.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return "PluginInfo" + json;
    }
}
