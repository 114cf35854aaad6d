/*
 * Decides whether the screen has a notch by combining a system check, a reflected feature query
 * and two system properties read through the getprop command. hasNotch caches only a positive
 * answer in notchCached. A negative answer is recomputed on every call, which reruns the property
 * reads.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import ad.util.AppEnv;
import ad.util.AppUtils;

public class NotchUtils {

	public static boolean notchCached;

	public static Method findMethod(Class classObj, String methodName,
	                                Class... parameterTypes) {
		Method method = null;
		// Searches the class and then each superclass for a declared method with the given
		// parameters, and makes the first match accessible. null means no class in the chain
		// declares it.
		while (method == null && classObj != null) {
			try {
				method = classObj.getDeclaredMethod(methodName, parameterTypes);
				if (method != null) {
					method.setAccessible(true);
				}
			} catch (Exception ex) {

			}
			if (method == null) {
				classObj = classObj.getSuperclass();
			}
		}
		return method;
	}

	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Returns the first line getprop prints, which is null when it prints nothing. An
			// IOException also gives null.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),
					4096);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {

			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}
		return line;
	}

	/**
	 * 是否支持异形屏特征
	 */
	public static boolean isShapeFeature() {
		final int FEATURE_TYPE_MAGIC_SHAPE = 0x00000020;
		return isFtFeatureSupported(FEATURE_TYPE_MAGIC_SHAPE);
	}

	public static boolean isFtFeatureSupported(int typeFeature) {
		boolean isEnail = false;
		try {
			Class<?> ftClazz = Class.forName("android.util.FtFeature");
			Method method = findMethod(ftClazz, "isFeatureSupport", int.class);
			if (method != null) {
				// Invoked as a static method with a null receiver. A missing class or method, or
				// any failed invocation, leaves the result false.
				isEnail = (boolean) method.invoke(null, typeFeature);
			}
		} catch (Exception e) {
			if (AppEnv.isDebuggable()) {
				AdLog.logError("diff_shape: property" + e.getMessage());
			}
		}
		return isEnail;
	}

	public static boolean hasNotch(Context context) {
		if (notchCached) {
			return true;
		}
		try {
			// The checks short-circuit in this order, so later ones run only when earlier ones say
			// no. Any Throwable counts as no notch.
			notchCached = (hasSystemNotch(context) || hasFtFeature() || hasHwNotch(context) || hasNotchProperty(context));
		} catch (Throwable t) {
			notchCached = false;
		}

		return notchCached;
	}

	public static boolean hasHwNotch(Context context) {
		final String KEY_HW = "ro.config.hw_notch_size";
		boolean ret = false;
		try {
			if (context != null) {
				String prop = getSystemProperty(KEY_HW);
				// Any non-empty value counts as a notch, whatever it contains.
				if (!TextUtils.isEmpty(prop)) {
					ret = true;
				}
			}
		} catch (Exception ex) {
			if (AppEnv.isDebuggable()) {
				AdLog.logError("diff_shape: hw-->> " + ex.getMessage());
			}
		}
		return ret;
	}

	public static boolean hasNotchProperty(Context context) {
		final String KEY = "";
		boolean ret = false;
		if (context != null) {
			String prop = getSystemProperty(KEY);
			// Only the exact value "1" counts.
			if ("1".equals(prop)) {
				ret = true;
			}
		}

		return ret;
	}

	public static boolean hasSystemNotch(Context context) {
		return context != null ? AppUtils
				.isHeteromorphismScreen(context) : false;
	}

	public static boolean hasFtFeature() {
		return isShapeFeature();
	}
}
