/*
 * Builds the flat string map sent with an ad request. It mixes fixed protocol values such as
 * version, OS name, request type and api version with app metadata and device facts read through
 * AppUtils, DeviceInfo and IdProvider. Identifier values are passed through CommonUtils.encrypt
 * before insertion, or replaced by an empty string when absent, so those keys are present either
 * way. In a debuggable build the raw and encoded identifiers are also logged. Each call returns a
 * new HashMap.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.HashMap;

import ad.device.IdProvider;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.CommonUtils;
import ad.util.DeviceInfo;

/**
 * @des 请求构造参数
 */
public class AdRequestParams {

    public static HashMap<String, String> buildRequestParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // Constant values like this one do not depend on the context and are the same on every
        // call.
        params.put("ver", "3.0");
        /* 应用包名 */
        params.put("app_package", AppUtils.getCachedPackageName(context));
        /* 应用名称 */
        params.put("app_name", AppUtils.getAppName(context));
        /* 该应用的版本号 */
        params.put("app_ver", String.valueOf(AppUtils.getVersionName(context)));
        /* 经度 */
        params.put("device_geo_lon", "0");
        /* 纬度 */
        params.put("device_geo_lat", "0");
        // Debug-only trace; it reads the IMEI through its own call, separate from the reads used
        // for the stored value below.
        if (AppEnv.isDebuggable()) {
            String value = DeviceInfo.getImei(context);
            if (!TextUtils.isEmpty(value)) {
                LOG.I("【参数加密】", "参数a1(imei)Base 64 加密前 : " + value);
                LOG.I("【参数加密】", "参数a1 imei Base 64 加密后 : " + CommonUtils.encrypt(value));
            }
        }
        // The key is kept with an empty string rather than omitted when the IMEI is empty or null.
        // The IMEI is read twice here, once for the check and once for encryption.
        params.put("device_a1", !TextUtils.isEmpty(DeviceInfo.getImei(context)) ? CommonUtils.encrypt(DeviceInfo.getImei(context)) : "");
        if (AppEnv.isDebuggable()) {
            String value = DeviceInfo.getAndroidId(context);
            if (!TextUtils.isEmpty(value)) {
                LOG.I("【参数加密】", "参数adid Base 64 加密前 : " + value);
                LOG.I("【参数加密】", "参数adid Base 64 加密后 : " + CommonUtils.encrypt(value));
            }
        }
        /* Android ID */
        params.put("device_adid", !TextUtils.isEmpty(DeviceInfo.getAndroidId(context)) ? CommonUtils.encrypt(DeviceInfo.getAndroidId(context)) : "");
        /* device_dpi 屏幕像素密度 */
        params.put("device_dpi", DeviceInfo.getScreenDensity(context));
        if (AppEnv.isDebuggable()) {
            String value = DeviceInfo.getEmptyString();
            if (!TextUtils.isEmpty(value)) {
                LOG.I("【参数加密】", "参数 a3 mac Base 64 加密前 : " + value);
                LOG.I("【参数加密】", "参数 a3 mac Base 64 加密后 : " + CommonUtils.encrypt(value));
            }
        }
        // Same empty-or-encrypted pattern as device_a1, applied to DeviceInfo.getEmptyString().
        params.put("device_a3", !TextUtils.isEmpty(DeviceInfo.getEmptyString()) ? CommonUtils.encrypt(DeviceInfo.getEmptyString()) : "");
        /* 操作系统版本 */
        params.put("device_type_os", DeviceInfo.getOsVersion());
        // Sent as a constant, not read from the device.
        params.put("device_type", "0");
        /* 设备制造商 */
        params.put("device_brand", DeviceInfo.getManufacturer());
        /* 设备型号 */
        params.put("device_model", DeviceInfo.getModel());
        /* 设备屏幕像素尺寸(宽) */
        params.put("device_width", String.valueOf(DeviceInfo.getScreenWidth(context)));
        /* 设备屏幕像素尺寸(高) */
        params.put("device_height", String.valueOf(DeviceInfo.getScreenHeight(context)));
        /* 运营商信息 */
        params.put("device_a2", DeviceInfo.getSimOperatorCode(context));
        /* 联网方式 */
        params.put("device_network", String.valueOf(DeviceInfo.getNetworkType(context)));
        params.put("device_os", "Android");
        params.put("device_ua", IdProvider.getId());
        params.put("is_mobile", "1");
        params.put("type", "api");
        params.put("device_token", DeviceInfo.getMiuiDeviceToken(context));
        params.put("device_brand_ver", DeviceInfo.getBrand());
        /* 设备像素密度 */
        params.put("device_ppi", DeviceInfo.getScreenDensity(context));
        params.put("apiver", "1");

        return params;
    }
}
