/*
 * Collects stateless helpers for the ad code: source-name checks against fixed strings, random
 * sampling, text and duration formatting, query building, window flag changes, network checks and
 * small preference stores. Preference helpers come in get/set pairs that must use the same store
 * name, opened through AdConfigStore.getSharedPreferences2 in private mode. Each method reads only
 * its arguments, system services or those preference stores.
 */
package ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdConfigStore;
import ad.util.AppEnv;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import ad.util.StringUtils;
import ad.config2.KeyValue;
import ad.extra.ExtraItem;
import callback.Result2;

/**
 * 广告内部工具类
 */
public class AdUtils {

	/** vivo 广告的CPD标识 */
	public static final String VIVO_CPD_CHANNEL = "VIVOCPD";

	/**
	 * activity是否可用，始终返回true
	 */
	public static boolean isActivityValid(Activity activity) {
		return true;
	}

	/**
	 * 判断是否FENFA渠道
	 */
	public static boolean isFen(String channel) {
		// The constant is the receiver of equals, so a null channel yields false instead of
		// throwing. The other source checks work the same way.
		return "FENFA".equals(channel);
	}

	/**
	 * 判断是否inmobi渠道
	 */
	public static boolean isInmobi(String channel) {
		return "INMOBI".equals(channel);
	}

	/**
	 * 判断是否彗星广告渠道
	 */
	public static boolean isReachMax(String channel) {
		return "REACHMAX".equals(channel);
	}

	/**
	 * 判断是否百度广告渠道
	 */
	public static boolean isBaidu(String channel) {
		return "BAIDU".equals(channel);
	}

	/**
	 * 判断为OPPOAPP或者VIVOAPP
	 *
	 * @return true OPPOAPP或者VIVOAPP
	 */
	public static boolean isOppoVivo(String from) {
		return ("OPPOAPP".equals(from) || "VIVOAPP".equals(from));
	}

	/**
	 * 是否vivo-cpd广告
	 */
	public static boolean isVivoCpd(String from) {
		return VIVO_CPD_CHANNEL.equals(from);
	}

	public static boolean isVoiceAd(String adType) {
		return "".equals(adType) || "voiceAds".equals(adType);
	}

	/**
	 * 在[min, max]内随机选取n个不重复的整数，参数不合法时返回null
	 *
	 * @param min
	 * @param max
	 * @param n
	 */
	public static int[] randomSample(int min, int max, int n) {
		// Partial Fisher–Yates draw: each pick moves the last unpicked value into the used slot,
		// so no value repeats. For min 3, max 7 and n 2, source is [3,4,5,6,7]. If the first index
		// is 1, result[0] is 4 and source becomes [3,7,5,6,7], with only the first four slots
		// eligible next.
		int len = max - min + 1;
		if (max < min || n > len) {
			return null;
		}
		int[] source = new int[len];
		for (int i = min; i < min
				+ len; i++)
			source[i - min] = i;
		// n must not be negative, because new int[n] throws for a negative size.
		int[] result = new int[n];
		Random rd = new Random();
		int index = 0;
		for (int i = 0; i < result.length; i++) {
			// len-- decrements after the modulo, so the index comes from the old range size and
			// source[len] is then the last eligible slot.
			index = Math.abs(rd.nextInt() % len--);
			result[i] = source[index];
			source[index] = source[len];
		}
		return result;
	}

	/**
	 * 格式化文件大小
	 *
	 * @param size 文件字节数
	 */
	public static String formatFileSize(long size) {
		if (size <= 0) return "0";
		final String[] units = new String[]{"", "", "", "", ""};
		// g is the largest power of 1024 not above size. For example, 1536 gives g = 1 and 1536 /
		// 1024 = 1.5, formatted with grouping and at most one decimal.
		int g = (int) (Math.log10(size) / Math.log10(1024));
		DecimalFormat df = new DecimalFormat("#,##0.#");
		return df.format(size / Math.pow(1024, g)) + " " + units[g];
	}

	/**
	 * 将列表转换成JSON数组字符串
	 */
	public static String toJsonArray(ArrayList<ExtraItem> items) {
		// Returns "" for null or empty input. Items whose toJson returns null are left out of the
		// array.
		if (isEmptyList(items)) {
			return "";
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			ExtraItem extraItem = items.get(i);
			JSONObject item = extraItem.toJson();
			if (item != null) {
				array.put(item);
			}
		}
		return array.toString();
	}


	/**
	 * 是否为空code
	 */
	public static boolean isEmptyCode(String code) {
		return "".equals(code);
	}

	/**
	 * 保存非wifi下播放的设置
	 */
	public static void setNoWifiPlay(Context context, String name, boolean value) {
		int mode = Context.MODE_PRIVATE;
		String key = "VIDEO_PLAY_IN_NO_WIFI";
		// Reads through getNoWifiPlay must use this same store name. A name that was never saved
		// reads as false.
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context, key, mode);
		sharedPreferences.edit().putBoolean(name, value).apply();
	}

	/**
	 * 保存非wifi下按日期播放的设置
	 */
	public static void setNoWifiPlayDate(Context context, String name, boolean value) {
		int mode = Context.MODE_PRIVATE;
		String key = "VIDEO_PLAY_IN_NO_WIFI_DATE";
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context, key, mode);
		sharedPreferences.edit().putBoolean(name, value).apply();
	}

	/**
	 * 是否为空url
	 */
	public static boolean isEmptyUrl(String url) {
		return "".equals(url);
	}

	/**
	 * 是否为空appkey
	 */
	public static boolean isEmptyKey(String appKey) {
		return "".equals(appKey);
	}

	/**
	 * 是否为空类型
	 */
	public static boolean isEmptyType(String type) {
		return "".equals(type);
	}


	/**
	 * 返回Activity
	 */
	public static Activity getActivity(Context context) {
		// Follows ContextWrapper base contexts recursively until an Activity is found. A chain
		// that ends in a non-wrapper context, as an application context does, gives null.
		if (context == null) {
			return null;
		} else if (context instanceof Activity) {
			return (Activity) context;
		} else if (context instanceof ContextWrapper)
			return getActivity(((ContextWrapper) context).getBaseContext());
		else
			return null;
	}

	public static Window getWindow(Context context) {
		Activity activity = getActivity(context);
		if (activity != null) {
			return activity.getWindow();
		}

		return null;
	}

	public static void setTranslucentFlags(Context context) {

		Window window = getWindow(context);
		if (window == null) return;

		// Both flags change only on API 19 and later. clearTranslucentFlags clears exactly the two
		// flags set here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static void clearTranslucentFlags(Context context) {
		Window win = getWindow(context);
		if (win == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 显示toast
	 */
	public static void showToast(Context context, String msg) {
		// Any failure, for example a call from a thread without a Looper, is swallowed and no
		// toast appears.
		try {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Throwable t) {
		}
	}

	/**
	 * 获取noWifiPlay
	 */
	public static boolean getNoWifiPlay(Context context, String name) {
		int mode = Context.MODE_PRIVATE;
		String key = "VIDEO_PLAY_IN_NO_WIFI";
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context, key, mode);
		return sharedPreferences.getBoolean(name, false);

	}

	/**
	 * 获取noWifiPlayDate
	 */
	public static boolean getNoWifiPlayDate(Context context, String name) {
		int mode = Context.MODE_PRIVATE;
		String key = "VIDEO_PLAY_IN_NO_WIFI_DATE";
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context, key, mode);
		return sharedPreferences.getBoolean(name, false);
	}

	/**
	 * 是否有文本
	 */
	public static boolean hasText(String str) {
		return !TextUtils.isEmpty(str) && str.contains("");
	}

	public static PackageInfo getPackageInfo(Context context, String pkgName) {

		return AppUtils.getArchiveInfo(context, pkgName);
	}

	public static String getPackageName(Context context, String pkgName) {
		String pkg = "";
		// Returns "" when context is null, when pkgName is a null string per StringUtils, or when
		// AppUtils.getArchiveInfo gives no info.
		if (context != null && !StringUtils.isNullString(pkgName)) {
			PackageInfo packageInfo = getPackageInfo(context, pkgName);
			if (packageInfo != null) {
				pkg = packageInfo.packageName;
			}
		}

		return pkg;
	}

	public static boolean isEmptyList(ArrayList<ExtraItem> items) {
		return items == null || items.isEmpty();
	}

	public static boolean isNetworkConnected(Context context) {
		try {
			// Reports true as soon as any network in the list is CONNECTED. Any exception,
			// including one from a null context, gives false.
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			} else {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null && info.length > 0) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Throwable t) {

		}
		return false;
	}

	/**
	 * 网络类型是否为1
	 */
	public static boolean isFlagOn(Context c) {
		int d = DeviceInfo.getNetworkType(c);
		return 1 == d;
	}

	public static String getCurrentDate() {
		Long time = System.currentTimeMillis();
		// Formats with the default time zone and locale, in the yyyy-MM-dd pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(Long.parseLong(String.valueOf(time))));
	}

	public static String urlEncode(String url) {
		try {
			// On any encoding exception the input is returned unchanged.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {

		}

		return url;
	}

	public static String toString(List<String> list) {
		// A null or empty list gives null, and ["a", "b"] gives "{\na\nb}".
		if (list != null && !list.isEmpty()) {
			StringBuilder sb = new StringBuilder("{");
			for (int i = 0; i < list.size(); i++) {
				sb.append("\n").append(list.get(i));
			}
			sb.append("}");
			return sb.toString();
		}
		return null;
	}

	public static String buildQuery(Map<String, String> content, boolean isUrl) {
		StringBuilder sb = new StringBuilder(10);
		sb.setLength(0);
		// content must not be null. Null entries and entries with an empty key or value are
		// skipped, and an entry whose encoding fails is dropped. With isUrl, {a="1", b="x y"}
		// gives "a=1&b=x+y" in the map's iteration order, and the trailing "&" is cut off.
		Iterator iterator = content.entrySet().iterator();
		Entry entry;
		while (iterator.hasNext()) {
			entry = (Entry) iterator.next();
			if (entry == null)
				continue;
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;
			try {
				if (isUrl) {
					sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8") + "="
							+ URLEncoder.encode((String) entry.getValue(), "UTF-8") + "&");
				} else {
					sb.append((String) entry.getKey() + "=" + (String) entry.getValue() + "&");
				}
			} catch (UnsupportedEncodingException e) {
				if (AppEnv.isDebuggable()) {
					AdLog.logError(e.getMessage());
				}
			}
		}
		String result = sb.toString();
		if (result.length() < 1) {
			return "";
		}
		return result.substring(0, result.length() - 1);
	}

	public static KeyValue buildError(int errCode) {
		String msg = "";
		switch (errCode) {
			case 406:
				msg = "";
				break;
			case 407:
				msg = "图片地址为空";
				break;
			case 408:
				msg = "";
				break;
			case 502:
				msg = "";
				break;
			case 503:
				msg = "";
				break;
			case 602:
				msg = "Manifest文件中Activity/Service/Permission的声明有问题";
				break;
			default:
				msg = "没有广告，错误码：" + errCode;
				break;
		}

		// Codes without a case get the default message with the code appended.
		return new KeyValue(errCode, msg);
	}

	public static Result2 createResult(int code, Object[] args) {
		return new Result2(code, args);
	}

	public static int randomInRange(int from, int to) {
		Random random = new Random();
		// nextFloat is in [0, 1), so the result is from plus a truncated share of the span. For 10
		// and 20 it ranges over 10 to 19.
		return from + (int) (random.nextFloat() * (to - from));
	}

	public static int dpToPx(Resources resources, int dp) {
		float density = TypedValue.applyDimension(1, dp,
				resources.getDisplayMetrics());
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, giving dp times density. Adding 1 before
		// truncating turns 3 dp at density 2.0 into 7 px.
		return (int) (density + 1.0F);
	}

	public static String formatSeconds(long duration) {

		if (AppEnv.isDebuggable()) {
			AdLog.logError(duration + "");
		}

		// duration is in milliseconds and truncated to whole seconds. Anything under 1000 ms,
		// negatives included, returns "1", and 65,400 ms gives "65".
		long seconds = duration / 1000;
		if (seconds <= 0) {
			return "1";
		}

		String HUNDRED = "%d";
		String position = null;
		StringBuilder stringBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
		if( seconds < 10 )
		{
			position = mFormatter.format(HUNDRED, seconds).toString();
		} else {
			position = mFormatter.format(HUNDRED, seconds).toString();
		}
		return position;
	}

	public static String formatDurationHms( long duration ) {
		String duration_string = "00:00";
		// Durations that are not positive, or that reach 24 hours, return the default "00:00".
		if(duration <= 0 || duration >= (long)(24 * 1000 * 60 * 60))
			return duration_string;

		// For 3,725,000 ms this yields 1 hour, 2 minutes and 5 seconds. Hours go to the formatter
		// only when above zero.
		long seconds = ( duration / 1000 ) % 60;
		long minutes = ( duration / 1000 / 60 ) % 60;
		long hours = ( duration / 1000 / 60 / 60 );

		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter( mFormatBuilder, Locale.getDefault() );
		if( hours > 0 ) {
			return mFormatter.format( "", hours, minutes, seconds).toString();
		}
		return mFormatter.format( "", minutes, seconds).toString();
	}

	public static long getPlayPosition(Context context, String name) {
		// The store name must match the one in setPlayPosition exactly, including its spelling. An
		// unknown name reads as 0.
		String position = "VIDEO_PALYER_PLAY_POSITION";
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context,
				position, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(name, 0);
	}

	public static void setPlayPosition(Context context, String name, long time) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences = AdConfigStore.getSharedPreferences2(context,
				"VIDEO_PALYER_PLAY_POSITION", mode);
		sharedPreferences.edit().putLong(name, time).apply();
	}

	/**
	 * Connected, but not through wifi.
	 */
	public static boolean isMobileNetwork(Context context) {
		return isNetworkConnected(context) && !ad.util.AdUtil.isWifiNetwork(context);
	}
}
