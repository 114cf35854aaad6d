package com.torbedor.tv;

import com.torbedor.app.net.api.HttpKt;
import com.torbedor.app.net.api.IHttp;

/**
 * Build constants of the app module.
 */
public final class BuildConfig {

    /** Picture the demo page loads to try the image loader, on the app's own host. */
    public static final String URL_IMG = HttpKt.http().getHostPath(IHttp.Host.EVA) + "/static/demo.png";

    private BuildConfig() {
    }
}
