/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdConstant: the constants the app passes in requests
 * and reads back from ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;

    /** Interaction type: opens a landing page. */
    static final int INTERACTION_TYPE_BROWSER = 3;

    /** Image modes. */
    static final int IMAGE_MODE_LARGE_IMG = 3;
    static final int IMAGE_MODE_VERTICAL_IMG = 16;
}
