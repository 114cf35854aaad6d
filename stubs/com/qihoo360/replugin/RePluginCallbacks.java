package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

/**
 * Stand-in for the RePlugin host library's RePluginCallbacks: the host's answers to the plugin
 * framework. f(PluginInfo) is the shrunk name of isPluginBlocked.
 */
public class RePluginCallbacks {

    /** Whether the host refuses to load this plugin; the default host blocks none. */
    public boolean isPluginBlocked(PluginInfo info) {
        return false;
    }

    public final boolean f(PluginInfo info) {
        return isPluginBlocked(info);
    }
}
