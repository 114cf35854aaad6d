package core;

import com.qihoo360.replugin.RePluginConfig;

/**
 * The host's plugin-framework (RePlugin) settings, handed to RePlugin when the application
 * attaches: whether plugins are enabled.
 */
public class PrefsManager extends RePluginConfig {

    private boolean enabled;

    public PrefsManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
