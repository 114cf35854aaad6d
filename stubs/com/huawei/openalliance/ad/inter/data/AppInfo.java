package com.huawei.openalliance.ad.inter.data;

/**
 * Stand-in for the Huawei PPS ad SDK's AppInfo: the app an app-download ad promotes.
 */
public class AppInfo {

    private final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
