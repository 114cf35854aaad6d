package com.qihoo360.replugin;

/**
 * Stand-in for the RePlugin host library's RePluginConfig: the host's settings for the plugin
 * framework, here its callbacks. b() is the shrunk name of getCallbacks.
 */
public class RePluginConfig {

    private RePluginCallbacks callbacks;

    public RePluginConfig setCallbacks(RePluginCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public RePluginCallbacks getCallbacks() {
        if (callbacks == null) {
            callbacks = new RePluginCallbacks();
        }
        return callbacks;
    }

    public final RePluginCallbacks b() {
        return getCallbacks();
    }
}
