/*
 * Gathers device, network and identifier details through static helpers, keeping most results in
 * public static fields so later calls skip the system lookup. A null or empty field means "not yet
 * known", as does zero for the screen sizes or zero or less for the CPU count; a getter fills the
 * field on its first successful read, and the fields carry no locking. The Android ID, SIM
 * operator code, IMEI and wifi IP getters consult isPrivacyAgreed before reading the system.
 * Connection state flows from getNetworkCodeFromInfo through getActiveNetworkCode into
 * getNetworkTypeCode, which getNetworkCode joins with getMobileNetworkCode into one number.
 */
package ad.util;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.runtime.SdkDelegate;
import ad.store.AdRuntime;

import com.torbedor.utils.LOG;
import com.zy.base_module.utils.AaidUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Values returned by getNetworkType; NET_TYPE_5G is also what it returns for any mobile
     * subtype it does not recognise by name.
     */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_4G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_2G = 4;
    public static final int NET_TYPE_5G = 5;


    /**
     * Caches for getScreenWidth, getScreenHeight and getScreenDensity; zero or empty means not yet
     * measured.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String densityDpi;
    public static String extraInfo;

    /**
     * getMiuiDeviceToken calls the provider method VALIDATION_METHOD, reads JSON from the result
     * bundle under TOKEN_JSON_KEY and takes that JSON's TOKEN_KEY field. miuiToken starts as ""
     * and changes only after a successful call.
     */
    public static final String VALIDATION_METHOD = "getDeviceValidationToken";
    public static final String TOKEN_JSON_KEY = "device_token_json";
    public static final String TOKEN_KEY = "token";
    public static String miuiToken = "";

    /**
     * Null until getSimOperatorCode reads the SIM; afterwards the first five characters of the
     * subscriber ID, or "" when none was found.
     */
    public static String operatorCode;

    public static final int RESULT_OK = 0;
    /**
     * Returned by getNetworkTypeCode when no code is available, and by getNetworkCode when
     * building the combined code throws.
     */
    public static final int NET_ERROR_DEFAULT = 99;
    public static final int NET_ERROR_MAX = 100;
    /**
     * Identifier caches; null means not read yet, so each getter tries again on the next call.
     */
    public static String androidId;
    public static String imei;
    public static String oaid;
    public static String aaid;
    /**
     * Cached version codes; null means not looked up yet, and "" means the package was not found,
     * which stops further lookups.
     */
    public static String huaweiAppMarketVersion;
    public static String huaweiIdVersion;
    public static int cpuCount;

    // 手机内部存储设备DNS的属性
    public static final String[] DNS_PROPERTY_KEYS = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

    // 获取设备DNS服务器，返回第一个非私有IP
    public static String getRandomDnsServer() {
        String dns = null;
        try {
            // SystemProperties is a hidden platform class reached by reflection; any reflective
            // failure is logged in debuggable builds and the method then returns null.
            Method get = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class);
            for (String key : DNS_PROPERTY_KEYS) {
                // A value containing a colon (IPv6) is skipped. Any other value that is not dotted
                // IPv4 makes Integer.parseInt throw NumberFormatException, which is an
                // IllegalArgumentException. The whole scan then stops and returns null instead of
                // trying the next key.
                dns = (String) get.invoke(null, key);
                //跳过私有IP
                if (!TextUtils.isEmpty(dns) && dns.indexOf(":") == -1 && !isPrivateIp(dns)) {
                    return dns;
                }
            }
        } catch (IllegalArgumentException e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "getRadomDNSServer::", e);
            }
        } catch (ClassNotFoundException e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "getRadomDNSServer::", e);
            }
        } catch (NoSuchMethodException e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "getRadomDNSServer::", e);
            }
        } catch (IllegalAccessException e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "getRadomDNSServer::", e);
            }
        } catch (InvocationTargetException e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "getRadomDNSServer::", e);
            }
        }
        // Null when all four keys are empty, IPv6 or private according to isPrivateIp, or when the
        // scan failed.
        return null;
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        String version = String.valueOf(android.os.Build.VERSION.RELEASE);
        return version;
    }

    /**
     * SDK版本
     */
    public static String getSdkVersion() {
        String version = String.valueOf(android.os.Build.VERSION.SDK_INT);
        return version;
    }


    /**
     * androidId
     */
    public static String getAndroidId(Context context) {
        // A cached ID is returned without checking privacy again; the lookup runs only while the
        // field is empty, so a failed or empty read is retried on the next call.
        if (TextUtils.isEmpty(androidId)) {
            if (!isPrivacyAgreed()) {
                return androidId;
            }
            if (context == null) {
                return androidId;
            }
            try {
                androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logVerbose(e.getMessage());
                }
            }
        }
        return androidId;
    }


    /**
     * Returns versionCode as text, or null when getPackageInfo gives null (empty name, null
     * context, package not found) or anything throws.
     */
    public static String getPackageVersionCode(Context application, String pname) {
        String value = null;
        PackageInfo info = null;
        try {
            info = getPackageInfo(application, pname);
            if (null != info) {
                value = String.valueOf(info.versionCode);
            }
        } catch (Throwable e) {

        }
        return value;
    }


    /**
     * Defaults to true when the ad manager or its config is absent, so in that state the
     * identifier getters go ahead and read the system.
     */
    public static boolean isPrivacyAgreed() {
        if (AdRuntime.getAdManager() != null &&
                AdRuntime.getAdManager().getAdConfig() != null) {
            return AdRuntime.getAdManager().getAdConfig().isAgreePrivacy();
        }
        return true;
    }

    public static long ipToLong(String ipAddress) {
        String[] split = ipAddress.split("\\.");
        return Integer.parseInt(split[0]) * 256L * 256L * 256L
                + Integer.parseInt(split[1]) * 256L * 256L
                + Integer.parseInt(split[2]) * 256L
                + Integer.parseInt(split[3]);
    }

    /**
     * Both ends of the range are inclusive.
     */
    public static boolean isInRange(long ip, long rangeStart, long rangeEnd) {
        return (ip >= rangeStart) && (ip <= rangeEnd);
    }


    @Deprecated
    public static boolean isPrivateIp(String ipAddress) {
        long ip = ipToLong(ipAddress);
        return isInRange(ip, ipToLong("10.0.0.0"), ipToLong("10.255.255.255")) ||
                isInRange(ip, ipToLong("172.16.0.0"), ipToLong("172.31.255.255")) ||
                isInRange(ip, ipToLong("192.168.0.0"), ipToLong("192.168.255.255")) ||
                ipAddress.equals("127.0.0.1");
    }

    /**
     * HuaweiAppMarketVersion
     */
    public static String getHuaweiAppMarketVersion(Context application) {
        if (huaweiAppMarketVersion != null) {
            return huaweiAppMarketVersion;
        }
        // "" is stored when the package is missing, so the non-null check above stops the lookup
        // from repeating.
        huaweiAppMarketVersion = getPackageVersionCode(application, "com.huawei.appmarket");
        if (null == huaweiAppMarketVersion) {
            huaweiAppMarketVersion = "";
        }
        return huaweiAppMarketVersion;
    }

    /**
     * HuaweiIdVersion
     */
    public static String getHuaweiIdVersion(Context application) {
        if (huaweiIdVersion != null) {
            return huaweiIdVersion;
        }
        // Same caching as getHuaweiAppMarketVersion, for another package name.
        huaweiIdVersion = getPackageVersionCode(application, "com.huawei.hwid");
        if (null == huaweiIdVersion) {
            huaweiIdVersion = "";
        }
        return huaweiIdVersion;
    }

    /**
     * 获取屏幕高度（像素）
     */
    public static int getScreenHeight(Context application) {

        // Only a non-zero height is kept, so a 0 from the display is measured again on the next
        // call; with a null context the current cache, possibly 0, is returned.
        if (screenHeight == 0 && application != null) {
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth(Context application) {
        // Same rule as getScreenHeight, using widthPixels.
        if (screenWidth == 0 && application != null) {
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }


    /**
     * 厂商名称
     *
     * @return String
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    /**
     * 网络代码，无法获取时返回99
     *
     * @param application application
     * @return int
     */
    public static int getNetworkTypeCode(Context application) {
        // A null context gives 99. A -1 from getActiveNetworkCode (no network info, or nothing
        // connected that counts) is also mapped to 99, and other codes pass through unchanged.
        if (application == null) {
            return NET_ERROR_DEFAULT;
        }
        int code = getActiveNetworkCode(application);
        if (code == -1) {
            code = NET_ERROR_DEFAULT;
        }
        return code;
    }

    /**
     * 获取AAID
     *
     * @return String
     */
    public static String getAaid() {
        // If the AaidUtil call throws or returns null, aaid stays null and the call is repeated
        // next time.
        if (aaid == null) {
            try {
                aaid = AaidUtil.stringFromJNI2();
            } catch (Throwable ignored) {
            }
        }
        return aaid;
    }

    /**
     * 获取OAID
     *
     * @return String
     */
    public static String getOaid() {
        // Same retry rule as getAaid; a value stored by setOaid is returned without the AaidUtil
        // call.
        if (oaid == null) {
            try {
                oaid = AaidUtil.stringFromJNI1();
            } catch (Throwable ignored) {
            }
        }
        return oaid;
    }

    /**
     * 操作系统Release
     *
     * @return String
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 处理器核心数
     *
     * @return int
     */
    public static int getCpuCount() {
        // availableProcessors is read only while the cache is zero or less.
        if (cpuCount <= 0) {
            try {
                cpuCount = Runtime.getRuntime().availableProcessors();
            } catch (Throwable ignored) {
            }
        }
        return cpuCount;
    }

    /**
     * Brand
     *
     * @return String
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getMiuiDeviceToken(Context context) {
        // A token already obtained is returned at once; until then each call repeats the provider
        // query.
        if (!StringUtils.isNullString(miuiToken)) {
            return miuiToken;
        }

        String manufacturer = getManufacturer();
        // The query runs only when the manufacturer matches the name below ignoring case, the API
        // level is at least 17 and the context is non-null; otherwise the current token, "" until
        // a success, is returned.
        if (StringUtils.isNullString(manufacturer)
                || (!"xiaomi".equalsIgnoreCase(manufacturer))
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || context == null) {
            return miuiToken;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient provider = null;
        try {
            Uri uri = Uri.parse("content://com.miui.analytics.server.AnalyticsProvider");
            // acquireContentProviderClient returns null when no provider matches the URI, and the
            // token is then left unchanged.
            provider = contentResolver.acquireContentProviderClient(uri);

            if (provider != null) {
                Bundle input = new Bundle();
                // The call passes an empty argument string and an empty Bundle.
                Bundle output = provider.call(VALIDATION_METHOD, "", input);

                if (output != null) {
                    String json = output.getString(TOKEN_JSON_KEY);

                    if (json != null) {
                        // JSONObject.getString throws when TOKEN_KEY is missing; like every
                        // failure in this block it is swallowed and the token stays unchanged.
                        JSONObject jsonObject = new JSONObject(json);
                        miuiToken = jsonObject.getString(TOKEN_KEY);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Released in finally, so the client is given back even when the call or the JSON
            // parsing throws.
            if (provider != null) {
                provider.release();
            }
        }
        return miuiToken;
    }

    /**
     * 获取dpi
     *
     * @param application application
     * @return String
     */
    public static String getScreenDensity(Context application) {
        // Cached as the decimal densityDpi text, for example "440"; with a null context and an
        // empty cache, the cached null or empty value is returned.
        if (TextUtils.isEmpty(densityDpi) && (application != null)) {
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            densityDpi = String.valueOf(metrics.densityDpi);
        }
        return densityDpi;
    }

    /**
     * @return String Operator Code
     */
    public static String getSimOperatorCode(Context application) {
        // Privacy is checked before the cache, so a cached code is hidden again once privacy is
        // not agreed.
        if (!isPrivacyAgreed()) {
            return "";
        }
        if (operatorCode != null) {
            return operatorCode;
        }
        if (application != null) {
            // Android Q及以上不读取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Returned without caching, so the version check repeats on every call.
                return "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (application.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
            }
            try {
                TelephonyManager telManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                // 取用户ID的前5位
                operatorCode = telManager.getSubscriberId();
                if (!TextUtils.isEmpty(operatorCode) && operatorCode.length() >= 5) {
                    // Keeps the first five characters of a subscriber ID of length five or more,
                    // so a 15-digit ID becomes its 5-digit prefix; a shorter value is kept whole.
                    operatorCode = operatorCode.substring(0, 5);
                }
            } catch (Exception e) {
                // A failure returns "" without caching it, so a later call tries again.
                return "";
            }
            if (operatorCode == null) {
                // A null subscriber ID is cached as "", which stops later reads.
                operatorCode = "";
            }
        }
        return operatorCode;
    }

    /**
     * 获取本地IP
     *
     * @return InetAddress
     */
    public static InetAddress getLocalInetAddress() {
        // Scans interfaces and their addresses in enumeration order and returns the first address
        // that is not loopback and has no colon in its text, i.e. an IPv4 address; returns null
        // when none qualifies or listing fails.
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            if (en_netInterface == null) {
                return ip;
            }
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                //得到该网卡下的IP地址
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        break;
                    }
                    // Clearing ip here lets the outer loop move on when every address of an
                    // interface was rejected.
                    ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            return ip;
        }
        return ip;
    }


    /**
     * 获取wifi网络的IP地址
     *
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public static String getWifiIpAddress(Context application) {
        // Starts as "", which is what comes back when privacy is not agreed.
        String ipAddress = "";
        //本手机IP
        if (isPrivacyAgreed()) {
            if (SdkDelegate.getInstance().canReadWifiIp()) {
                // application must be non-null here, since getApplicationContext is called on it
                // directly.
                WifiManager wifi_service = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi_service == null) {
                    // These two results are descriptive text rather than an address, so callers
                    // get a non-IP string in these cases.
                    ipAddress = "wifiManager not found";
                    return ipAddress;
                }
                WifiInfo wifiinfo = null;
                try {
                    wifiinfo = wifi_service.getConnectionInfo();
                } catch (Exception e) {
                    if (AppEnv.isDebuggable()) {
                        LOG.e(e);
                    }
                }
                if (wifiinfo == null) {
                    ipAddress = "wifiInfo not found";
                    return ipAddress;
                }
                int ip = wifiinfo.getIpAddress();
                // getIpAddress packs the first octet into the lowest byte, so 0x0100A8C0 formats
                // as 192.168.0.1.
                ipAddress = String.format("%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
            } else {
                return "";
            }
        }
        return ipAddress;
    }

    /**
     * @return String
     */
    public static String getEmptyString() {
        return "";
    }

    /**
     * 型号
     *
     * @return String
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 网络代码
     * 移动网络代码 * 100 + 网络类型代码，出错时返回99
     *
     * @param application application
     */
    public static int getNetworkCode(Context application) {

        try {
            // Combined as the mobile code times 100 plus the type code; with a mobile code of 313
            // and a type code of 3 the result is 31303, or 31399 when the type code is 99. Any
            // throw gives 99.
            return (getMobileNetworkCode(application) * 100) + getNetworkTypeCode(application);
        } catch (Throwable ignored) {
            return NET_ERROR_DEFAULT;
        }
    }

    /**
     * 获取当前网络类型, 0：无网络连接；
     * 1：wifi连接；2：LTE连接；3：3g连接
     * 4：2g连接；5：其他
     */
    public static int getNetworkType(Context context) {
        // Returns NET_TYPE_NONE for a null context, no active network, a connection that is
        // neither wifi nor mobile, or any exception.
        int result = NET_TYPE_NONE;//no net work

        if (context == null || context.getApplicationContext() == null) {
            return result;
        }
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return NET_TYPE_NONE;
            }
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                result = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {

                int subType = networkInfo.getSubtype();
                String subTypeName = networkInfo.getSubtypeName();

                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        result = NET_TYPE_2G;
                        break;
                    // 3g
                    case TelephonyManager.NETWORK_TYPE_UMTS:// 联通3g
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        result = NET_TYPE_3G; // 3g
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        result = NET_TYPE_4G;
                        break;
                    default:
                        // A null subtype name throws NullPointerException here; it is caught below
                        // and result stays NET_TYPE_NONE.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA") ||
                                subTypeName.equalsIgnoreCase("CDMA2000")) {
                            result = NET_TYPE_3G;
                        } else {
                            // Any other subtype whose name is not one of the three above counts as
                            // 5G.
                            result = NET_TYPE_5G;
                        }
                }

            }
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError(e.getMessage());
            }
        }
        return result;
    }

    public static int getActiveNetworkCode(Context application) {
        // Passing null makes getNetworkCodeFromInfo read the active network itself.
        return getNetworkCodeFromInfo(application, null);
    }


    /**
     * 通过网络信息,获取网络code
     */
    public static int getNetworkCodeFromInfo(Context application, NetworkInfo networkInfo) {
        // Result codes: -1 for no usable network, 3 for connected wifi and 1 for other connected
        // types. For mobile, the code is chosen from the lowercased APN name in getExtraInfo, with
        // 1 for an empty or unknown name.
        int result = -1;
        if (application == null || application.getApplicationContext() == null) {
            return result;
        }

        NetworkInfo info = networkInfo;
        NetworkInfo[] allNet;//保存所有网络信息
        ConnectivityManager cm = (ConnectivityManager) application.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (info == null) {
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Throwable e) {
                //检测网络连接异常
                if (AppEnv.isDebuggable()) {
                    LOG.E("log", e.getMessage());
                }
                // If reading the active network throws, the result is 1 rather than -1.
                return 1;
            }
        }

        if (info == null) {
            return -1;
        }

        // A passed-in or active network that is connected is classified directly; otherwise every
        // network is scanned.
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = 3;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String name = info.getExtraInfo();
                if (TextUtils.isEmpty(name)) {
                    result = 1;
                } else {
                    // Lowercasing makes the name match case-insensitive; "#777" maps to the same
                    // code as "ctnet".
                    name = name.toLowerCase();
                    if (name.equals("cmwap")) {
                        result = 0;
                    } else if (name.equals("cmnet")) {
                        result = 1;
                    } else if (name.equals("3gwap")) {
                        result = 4;
                    } else if (name.equals("3gnet")) {
                        result = 5;
                    } else if (name.equals("uniwap")) {
                        result = 2;
                    } else if (name.equals("uninet")) {
                        result = 8;
                    } else if (name.equals("ctwap")) {
                        result = 9;
                    } else if (name.equals("ctnet") || name.equals("#777")) {
                        result = 10;
                    } else if (name.equals("ctlte")) {
                        result = 11;
                    } else {
                        result = 1;
                    }
                }
            } else {
                result = 1;
            }
        } else {
            // In the fallback scan only the first connected mobile entry decides the code,
            // connected wifi entries are passed over, and with no connected mobile entry the
            // result stays -1.
            allNet = cm.getAllNetworkInfo();
            if (allNet == null) {
                result = -1;
                return result;
            }
            result = -1;
            for (NetworkInfo net : allNet) {
                if (net.getState() == NetworkInfo.State.CONNECTED) {
                    if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                        String name = net.getExtraInfo();
                        if (TextUtils.isEmpty(name)) {
                            result = 1;
                        } else {
                            name = name.toLowerCase();
                            if (name.equals("cmwap")) {
                                result = 0;
                            } else if (name.equals("cmnet")) {
                                result = 1;

                            } else if (name.equals("3gwap")) {
                                result = 4;
                            } else if (name.equals("3gnet")) {
                                result = 5;
                            } else if (name.equals("uniwap")) {
                                result = 2;
                            } else if (name.equals("uninet")) {
                                result = 8;
                            } else if (name.equals("ctwap")) {
                                result = 9;
                            } else if (name.equals("ctnet") || name.equals("#777")) {
                                result = 10;
                            } else if (name.equals("ctlte")) {
                                result = 11;
                            } else {
                                result = 1;
                            }
                        }
                        // Stops at the first connected mobile entry, so later entries are ignored.
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取移动网络类型
     *
     * @param application application
     * @return int
     */
    public static int getMobileNetworkCode(Context application) {
        // Returns 0 for a null context, a missing telephony service or an unknown network type.
        int code = 0;
        if (application == null) {
            return code;
        }
        TelephonyManager telephonyManager = (TelephonyManager)
                application.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return code;
        }
        int nType = telephonyManager.getNetworkType();
        if (nType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return code;
        }
        Class<?> cls = telephonyManager.getClass();
        Method method = null;
        int iTemp = 0;

        try {
            // getDeclaredMethod finds getNetworkClass(int) only if it is declared on the telephony
            // manager's runtime class itself; if it is absent or the call fails, iTemp stays 0.
            method = cls.getDeclaredMethod("getNetworkClass", int.class);
            iTemp = (Integer) method.invoke(telephonyManager, nType);
        } catch (final Exception e) {
            // 什么也不用做
        }

        // Puts the class above the raw type: iTemp 3 with nType 13 gives 313, and a failed
        // reflective call gives just 13.
        return (iTemp * 100) + nType;
    }

    public static String getImei(Context application) {
        // The privacy and context checks come before the cache, so a cached IMEI is not returned
        // when either check fails.
        if (!isPrivacyAgreed()) {
            return "";
        }
        if (application == null) {
            return "";
        }
        if (imei == null) {
            // On Android Q and later this returns "" without caching.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (application.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
            }
            try {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                if (CommonUtils.isAboveAndroid9()) {
                    // When CommonUtils.isAboveAndroid9 holds, the IMEI is read only with carrier
                    // privileges; otherwise an error is logged and imei stays null.
                    if (tm.hasCarrierPrivileges()) {
                        imei = tm.getImei();
                    } else {
                        AdLog.logError("deviceInfo-->> IMEI#Exception " + "can not get IMEI info greater than Android P");
                    }
                } else if (CommonUtils.isAndroidOOrLater()) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId(TelephonyManager.PHONE_TYPE_NONE);
                }
                // When the chosen read gives nothing, getDeviceId with PHONE_TYPE_GSM is tried as
                // a fallback.
                if (TextUtils.isEmpty(imei)) {
                    imei = tm.getDeviceId(TelephonyManager.PHONE_TYPE_GSM);
                }
            } catch (Exception e) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("deviceInfo-->> IMEI#Exception " + e.getMessage());
                }
            }

            if (AppEnv.isDebuggable()) {
                LOG.D("ssp_imei", imei);
            }
        }
        // May return null, in which case the next call repeats the whole lookup.
        return imei;
    }

    /**
     * Looks up the package with GET_META_DATA. An empty name, a null context, a missing package
     * manager or any throw, including for a package that is not installed, gives null.
     */
    public static PackageInfo getPackageInfo(Context application, String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }
        PackageInfo ret = null;
        if (null == application) {
            return null;
        }
        try {
            PackageManager pm = application.getPackageManager();
            if (null != pm) {
                ret = pm.getPackageInfo(paramString, PackageManager.GET_META_DATA);
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * An OAID the app already holds (from its ad config); getOaid returns it from then on.
     */
    public static void setOaid(String value) {
        // Setting null makes getOaid try the AaidUtil call again.
        oaid = value;
    }
}
