/*
 * Router service contract exposing reader display settings as boolean flags plus a setting index.
 */
package reader.provider;

import com.torbedor.router.api.IProvider;

public interface ReadConfigProvider extends IProvider {
    /**
     * Route path used to obtain the implementation.
     */
    public static final String READ_CONFIG_PATH = "/reader/ReadConfigProviderImpl";

    boolean isBoldText();

    boolean isFullScreen();

    boolean isBrightnessAuto();

    boolean isEyeProtect();

    boolean isImmersive();

    boolean isVolumeKeyTurn();

    int getSettingIndex();
}
