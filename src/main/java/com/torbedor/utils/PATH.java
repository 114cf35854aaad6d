package com.torbedor.utils;

/**
 * The app's storage folder name, set at start by AppInitializer.
 */
public final class PATH {

    public static String FOLDER_NAME = "";

    private PATH() {
    }
}
