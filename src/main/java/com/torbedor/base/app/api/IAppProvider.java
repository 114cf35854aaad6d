package com.torbedor.base.app.api;

import com.torbedor.router.api.IProvider;

/**
 * The app module's services, looked up through the router at "/app/AppProviderImpl".
 */
public interface IAppProvider extends IProvider {

    /** The app's own SD card directory, or empty to use the platform's external storage. */
    String getSDCardDirPath();
}
