/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdConstant: the constants the app passes in requests
 * and reads back from ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;

    /** Interaction type: opens a landing page. */
    public static final int INTERACTION_TYPE_BROWSER = 3;

    /** Image modes. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    public static final int IMAGE_MODE_VERTICAL_IMG = 16;
}
