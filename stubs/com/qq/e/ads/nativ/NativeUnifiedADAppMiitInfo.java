/*
 * Stand-in for the Tencent GDT ad SDK's NativeUnifiedADAppMiitInfo: the published details of an app
 * ad's app.
 */
package com.qq.e.ads.nativ;

public class NativeUnifiedADAppMiitInfo {
    private final String appName;

    NativeUnifiedADAppMiitInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
