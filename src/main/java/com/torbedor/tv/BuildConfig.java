package com.torbedor.tv;

/**
 * Build constants of the app module.
 */
public final class BuildConfig {

    /** Picture the demo page loads to try the image loader. */
    public static final String URL_IMG = "https://eva.invalid/static/demo.png";

    private BuildConfig() {
    }
}
