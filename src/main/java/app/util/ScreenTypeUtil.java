/*
 * Detects a screen notch on specific device families through reflection, system properties or
 * package-manager features. Every probe returns false when a class, method or feature is missing
 * or throws, and logs the message. screenType, notchDetected and cutoutHeight are public static
 * fields that this class only reads, so hasNotch returns whatever was last stored there, false by
 * default.
 */
package app.util;

import android.content.Context;

import com.torbedor.utils.LOG;

import java.lang.reflect.Method;

/**
 * <p>刘海屏工具类，对外提供：
 * <ul>
 *     <li>{@link #hasNotch()}：检测是否刘海屏；</li>
 * </ul>
 *
 */
public class ScreenTypeUtil {

    public static final String TAG = "ScreenTypeUtil";

    /**
     * Values that screenType may hold. getScreenType returns the field as stored.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_NOTCH = 1;

    public static final int TYPE_CUTOUT = 2;

    public static int screenType;

    public static boolean notchDetected = false;

    public static int cutoutHeight;

    public static int getScreenType() {
        return screenType;
    }

    public static final int VIVO_NOTCH_FEATURE = 0x00000020;  //是否有凹槽
    public static final int FEATURE_FULL_SCREEN = 0x00000080;
    /**
     * Loads the feature class from one of two class names, trying the second only when the first
     * fails. It calls its static isFeatureSupport(int) with the given flag. A null or non-Boolean
     * result throws inside the try and gives false.
     */
    public static boolean hasVivoFeature(Context context, int vFlag) {
        Class<?> featureClass = null;
        ClassLoader classLoader = context.getClassLoader();
        try {
            featureClass = classLoader.loadClass("android.util.FtFeature");
        } catch (Exception e) {
            try {
                featureClass = classLoader.loadClass("com.util.FtFeature");
            } catch (ClassNotFoundException e2) {
                // The message logged here is from the first load failure, not the second.
                LOG.D(TAG, "hasVivoScreenFeature:" + e.getMessage());
            }
        }
        if (featureClass == null) {
            return false;
        }

        try {
            Method get = featureClass.getMethod("isFeatureSupport", int.class);
            return get != null && (Boolean) get.invoke(featureClass, vFlag);

        } catch (Exception e) {
            LOG.D(TAG, "hasVivoScreenFeature:" + e.getMessage());
        }
        return false;
    }

    public static boolean hasNotch() {
        return notchDetected;
    }

    /**
     * 检测华为刘海屏，使用ClassLoader反射实现
     *
     * @param context 应用上下文
     * @return true-有刘海，false-无刘海
     */
    public static boolean hasHuaweiNotch(Context context) {
        try {
            // loadClass throws rather than returning null, so a missing class ends in the catch
            // and gives false.
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil == null) {
                return false;
            }
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (hasNotchInScreen == null) {
                return false;
            }
            Object object = hasNotchInScreen.invoke(HwNotchSizeUtil);
            // The result is compared as text, without regard to case, so both a Boolean true and
            // the string "true" count.
            return object != null && object.toString().toUpperCase().equals("TRUE");
        } catch (Exception e) {
            LOG.D(TAG, "error hasNotchInScreen Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 检测OPPO刘海屏
     *
     * @param context 应用上下文
     * @return true-有刘海，false-无刘海
     */
    public static boolean hasOppoNotch(Context context) {
        String key = "com.oppo.feature.screen.heteromorphism";
        try {
            // The answer comes from whether the package manager reports this system feature key.
            return context.getPackageManager().hasSystemFeature(key);
        } catch (Exception e) {
            LOG.D(TAG, "isOppoNotchScreen:" + e.getMessage());
        }
        return false;
    }

    /**
     * 检测VIVO刘海屏
     *
     * @param context 应用上下文
     * @return true-有刘海，false-无刘海
     */
    public static boolean hasVivoNotch(Context context) {
        // Passes the notch flag to the reflective feature probe.
        return hasVivoFeature(context, VIVO_NOTCH_FEATURE);
    }

    /**
     * 检测小米刘海屏，通过反射实现
     *
     * @param context 应用上下文
     * @return true-有刘海，false-无刘海
     */
    public static boolean hasXiaomiNotch(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
            if (systemProperties == null) {
                return false;
            }
            // The system property is read with a default of 0, so a missing property gives false.
            Method mGetInt = systemProperties.getMethod("getInt", String.class, int.class);
            if (mGetInt == null) {
                return false;
            }
            Object object = mGetInt.invoke(systemProperties, "ro.miui.notch", 0);
            // Only the value 1 counts as a notch. Any reflection failure is logged and gives
            // false.
            return Integer.valueOf(1).equals(object);
        } catch (Exception e) {
            LOG.D(TAG, "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        }
        return false;
    }
}
