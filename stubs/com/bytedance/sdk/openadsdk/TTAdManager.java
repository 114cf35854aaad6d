/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdManager: creates the loaders the app requests ads
 * through.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
