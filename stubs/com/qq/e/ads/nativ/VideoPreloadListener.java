/*
 * Stand-in for the Tencent GDT ad SDK's VideoPreloadListener: video preload events. The project
 * only holds a field of this type, so no member is declared.
 */
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
}
