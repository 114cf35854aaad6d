/*
 * Stand-in for the Tencent GDT ad SDK's DownAPPConfirmPolicy: when an app download asks for
 * confirmation.
 */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
