/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdLoadType: tells whether a request preloads or loads
 * for immediate display.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN,
    PRELOAD
}
