package com.torbedor.mmkvstore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key-value stores for the app's modules. init must run before any store is opened.
 * Subclasses read through obtainSP and write through obtainEditor + doCommit.
 */
public class KVStorage {

    private static volatile Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    private static Application app() {
        if (sApp == null) {
            throw new IllegalStateException("KVStorage.init has not run");
        }
        return sApp;
    }

    public SharedPreferences obtainSP(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor obtainEditor(String name) {
        return obtainSP(name).edit();
    }

    /** Writes the edits: at once when sync, else in the background. */
    public boolean doCommit(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            return editor.commit();
        }
        editor.apply();
        return true;
    }
}
