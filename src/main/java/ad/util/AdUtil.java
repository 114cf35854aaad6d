/*
 * Static helpers for an ad module: host-package checks, network and time-window tests, number and
 * date parsing, URL and query-string building, view capture, reflective access to view click
 * listeners, and lookups from a bid price to a show time over slot configuration. The only fields
 * are constants, so there is no shared mutable state; methods read their arguments and, for some,
 * the app context from PluginRely or the host from AdRuntime. reportLargeData builds its body with
 * buildQueryStringFromStrings and posts it through HttpClient. The time-window lookup hands its
 * matching window to the price-range lookup, and the parse helpers return -1 or 0 on bad input
 * instead of throwing.
 */
package ad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ad.config2.SlotCfg;
import ad.config2.KeyValue;
import ad.config2.RateRange;
import ad.store.AdRuntime;
import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpMethod;
import ad.net.HttpRequest;
import ad.net.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

    public static final String TAG = "ad_AdUtil";

    public static final int VERSION_7140000 = 7140000;
    public static final int VERSION_7150000 = 7150000;
    public static final int VERSION_7160000 = 7160000;
    public static final int VERSION_7170000 = 7170000;
    public static final int VERSION_7180000 = 7180000;

    /**
     * Case-sensitive: null, and any key other than the two fixed strings, gives true, including a
     * key that differs from either one only in letter case.
     */
    public static boolean isNotGdtOrInmobi(String contentKey) {
        return !"gdt".equals(contentKey) &&
                !"INMOBI".equals(contentKey);
    }

    /**
     * Lower-cases the URL so the extension check ignores case, and accepts .gif at the end or
     * followed by '&' or '?'; for example "A.GIF?w=1" is true while "a.gifv" and "a.gif#x" are
     * false.
     */
    public static boolean isGifUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.toLowerCase().endsWith(".gif") ||
                url.toLowerCase().contains(".gif&")
                || url.toLowerCase().contains(".gif?"));
    }

    public static boolean isPrecheckPassed() {
        return true;
    }

    public static boolean isAdEnabled() {
        return true;
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static void logListView(List<String> urls, View view) {
    }

    public static void logStringList(List<String> urls) {
    }

    // 计算一个 点击事件 是否作用于某个 视图布局的区域
    public static boolean isTouchInsideView(View view, MotionEvent event) {
        // Builds the view's rectangle in window coordinates from getLocationInWindow and its
        // current size, then tests the event's getX/getY truncated to int. Rect.contains includes
        // the left and top edges but not the right and bottom: a view at (10, 20) sized 100x50
        // gives (10, 20, 110, 70), so a touch at (109.9, 30) is inside and (110, 30) is not.
        int[] point = {0, 0};
        view.getLocationInWindow(point);
        int left = point[0];
        int top = point[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        float x = event.getX();
        float y = event.getY();

        Rect rect = new Rect(left, top, right, bottom);

        return rect.contains((int)x, (int)y);
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        // A null context or application context gives false instead of an exception.
        if(context == null || context.getApplicationContext() == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        // Any throwable from the query, such as one raised without the network-state permission,
        // is logged only in debug builds and treated as no connection.
        try {
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("log", e.getMessage());
            }
            return false;
        }
    }

    public static boolean isKnownReaderPackage() {
        boolean flag = false;
        try {
            // Compares the host package name with two fixed names; an exception while reading it,
            // such as from a null app context, is printed and gives false.
            if ("com.oppo.reader".equals(PluginRely.getAppContext().getPackageName()) || "com.chaozh.iReader".equals(PluginRely.getAppContext().getPackageName())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
    }
    public static boolean isReaderPackage() {
        // Exact, case-sensitive match against seven fixed package names; unlike
        // isKnownReaderPackage nothing is caught here, so a failure reading the package name
        // reaches the caller.
        switch (PluginRely.getAppContext().getPackageName()) {
            case "com.oppo.reader":
            case "com.chaozh.iReader":
            case "com.chaozh.iReaderGionee":
            case "com.chaozh.ireader.aliyun":
            case "com.huawei.hwireader":
            case "com.mci.smagazine":
            case "com.chaozh.iReaderNubia":
                return true;
            default:
                return false;
        }
    }
    public static boolean isOppoReaderPackage() {
        String packageName = PluginRely.getAppContext().getPackageName();
        short index = -1;
        // Only the equals check sets index, so another name that reaches this case still returns
        // false; the case falls through into default, which turns index 0 into true and -1 into
        // false.
        switch(packageName.hashCode()) {
            case 1077674468:
                if (packageName.equals("com.oppo.reader")) {
                    index = 0;
                }
            default:
                switch(index) {
                    case 0:
                        return true;
                    default:
                        return false;
                }
        }
    }
    public static boolean isOppoOrChaozhPackage() {
        String packageName = PluginRely.getAppContext().getPackageName();
        short index = -1;
        // True for either of the two names isKnownReaderPackage checks, but without its exception
        // handling.
        switch(packageName.hashCode()) {
            case 1077674468:
                if (packageName.equals("com.oppo.reader")) {
                    index = 0;
                }
                break;
            case 2070851436:
                if (packageName.equals("com.chaozh.iReader")) {
                    index = 1;
                }
                break;
        }
        switch(index) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }
    public static boolean isChaozhPackage() {
        String packageName = PluginRely.getAppContext().getPackageName();
        short index = -1;
        // Same pattern as isOppoReaderPackage, but true only for the second of the two names used
        // by isOppoOrChaozhPackage.
        switch(packageName.hashCode()) {
            case 2070851436:
                if (packageName.equals("com.chaozh.iReader")) {
                    index = 0;
                }
            default:
                switch(index) {
                    case 0:
                        return true;
                    default:
                        return false;
                }
        }
    }

    /*
     * 判断是否是同一天
     */
    public static boolean isSameDay(long lastTime) {
        // Formats both instants as year-month-day in the device's default time zone and compares
        // the strings, so two times a minute apart across local midnight are different days, and a
        // later time on today's date still counts as the same day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayStr = format.format(System.currentTimeMillis());
        String lastStr = format.format(lastTime);
        return todayStr.equals(lastStr);
    }

    /**
     * 是否在给定时间范围内
     */
    public static boolean isWithinTimeRange(String startTime, String endTime) {
        // An empty bound gives false before any parsing.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return false;
        }
        long startTimeM = CommonUtils.parseDateTimeMillis(startTime);
        long endTimeM = CommonUtils.parseDateTimeMillis(endTime);
        long curTime = System.currentTimeMillis();
        // Both ends are inclusive, so a current time equal to either bound counts as inside; the
        // bounds are whatever CommonUtils.parseDateTimeMillis returns for each string.
        if (curTime >= startTimeM && endTimeM >= curTime)
            return true;
        else
            return false;
    }

    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String result = null;
        try {
            // BigDecimal first rejects anything that is not a decimal number, including null, and
            // then its printed form must match the plain-number pattern. Exponent forms therefore
            // fail: "1e3" parses but prints as "1E+3", and "0.0000001" prints as "1E-7", so both
            // give false, while "-12.50" and "+7" pass because they print as "-12.50" and "7".
            result = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = pattern.matcher(result);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static boolean isWifiNetwork(Context context) {
        // True only when DeviceInfo.getNetworkType reports type 1.
        return DeviceInfo.getNetworkType(context) == 1;
    }

    public static String toJsonString(Map<String, String> map) {
        // Serializes the whole map with fastjson, without the empty-key filtering that
        // toJsonObject applies.
        return JSON.toJSONString(map);
    }

    public static JSONObject toJsonObject(Map<String, String> map) {
        // Entries with a null or empty key are skipped, and a null value passed to JSONObject.put
        // removes that key instead of storing JSON null. If put throws JSONException, the partly
        // built object is dropped and null is returned.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    json.put(key, value);
                }
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public static KeyValue createAdError(int errorCode) {
        final KeyValue error;
        // Maps six known codes to fixed Chinese messages; every other code gets a generic no-ad
        // message that ends with the code itself, so 404 yields that message followed by "404".
        switch (errorCode) {
            case 503:
                error = new KeyValue(errorCode, "网络异常");
                break;
            case 502:
                error = new KeyValue(errorCode, "服务端数据错误");
                break;
            case 407:
                error = new KeyValue(errorCode, "图片地址为空");
                break;
            case 408:
                error = new KeyValue(errorCode, "图片数组数据异常");
                break;
            case 406:
                error = new KeyValue(errorCode, "图片加载错误");
                break;
            case 602:
                error = new KeyValue(errorCode, "Manifest文件中Activity/Service/Permission的声明有问题");
                break;
            default:
                error = new KeyValue(errorCode, "没有广告，详细码：" + errorCode);
                break;
        }
        return error;
    }

    public static String getUrlQueryParam(String key) {
        // Builds a URL from a fixed placeholder base through PluginRely.appendURLParam and reads
        // one query parameter back; Uri.getQueryParameter decodes the value and gives null when
        // the key is absent.
        String url = PluginRely.appendURLParam("http://ads.example");
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    /**
     * 创建文件；父目录创建失败时直接返回该文件，createNewFile失败返回null
     */
    public static File createFileIfAbsent(String filePath) {
        // An existing path is returned as it is, even when it names a directory.
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        try {
            File parentFile = file.getParentFile();
            // When the parent directory is missing and cannot be created, the file that was not
            // made is returned instead of null, so a non-null result does not prove the file
            // exists.
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return file;
            }
            // createNewFile returns false when something already exists at the path by now; that
            // case ends at the final null.
            boolean same = file.createNewFile();
            if (same) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * 将dp值转换为px值
     */
    public static final int dpToPx(int dp) {
        // Adds 1 before truncating, so exact values come out one larger: 10 dp at density 2.0
        // gives 20 + 1 = 21 px, 3 dp at density 1.5 gives 4.5 + 1 = 5.5, truncated to 5, and 0 dp
        // gives 1.
        DisplayMetrics metrics = PluginRely.getAppContext().getResources().getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 1);
    }

    public static final int dpToPxWithResources(Resources resources, int dp) {
        // Same arithmetic as dpToPx, but with the caller's Resources instead of those of
        // PluginRely's app context.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 1);
    }

    /**
     * 替换曝光点击链接宏
     */
    public static String replaceTrackingMacros(String url) {

        String result = url;

        try {
            // 请求ID
            String requestIdMacro = "tr=__REQUESTID__";
            // Each call makes a new random request ID, so the same URL tracked twice carries two
            // different IDs.
            String requestIdValue = "tr=" + UUID.randomUUID().toString();

            // 设备ID
            String androidIdMacro = "m1a=__ANDROIDID__";
            // Without privacy consent the device-ID macro is still replaced, leaving an empty
            // "m1a=" parameter.
            String androidIdValue = "m1a=";
            if (DeviceInfo.isPrivacyAgreed()){
                androidIdValue = "m1a=" + DeviceInfo.getAndroidId(PluginRely.getAppContext());
            }

            if (AppEnv.isDebuggable()) {
                LOG.E("gdt", "原始值s : " + result);
            }

            // Only the exact "key=macro" forms are replaced, so a macro without its "tr=" or
            // "m1a=" prefix stays as it is; a null or empty URL is returned as given.
            if (!TextUtils.isEmpty(url)) {
                result = result.replace(requestIdMacro, requestIdValue);
                result = result.replace(androidIdMacro, androidIdValue);
            }
        } catch (Exception e) {
            // When reading the Android ID fails, the failure is logged only in debug builds and
            // result still holds the input URL, so neither macro is replaced.
            if (AppEnv.isDebuggable()) {
                LOG.E(TAG, e.getMessage(), e.getCause());
            }
        }

        return result;
    }

    public static String httpsToHttp(String url) {
        String result = url;

        try {
            result = url.replace("https:", "http:");
        } catch (Throwable e) {

        }

        return result;
    }

    public static String stripUrlExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("."))
                url = url.substring(0, url.indexOf("."));
        } else {
            url = "";
        }
        return url;
    }

    public static int parseIntSafe(final String target) {
        // isNumeric admits decimals and large values that Integer.parseInt then rejects, so "12.5"
        // and "3000000000" both end at -1. The input "-1" also gives -1, so callers cannot tell it
        // apart from a failure.
        if (!TextUtils.isEmpty(target) && isNumeric(target)) {
            try {
                return Integer.parseInt(target);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    public static long parseLongSafe(final String target) {
        // Same rules as parseIntSafe with the long range: "12.5", values beyond the long range,
        // and "-1" itself all give -1.
        if (!TextUtils.isEmpty(target) && isNumeric(target)) {
            try {
                return Long.parseLong(target);
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    public static String joinWithComma(Collection<String> collection) {
        // Appends an element, stops if it was the last, and otherwise adds a separator, so there
        // is no trailing comma: [a, b] gives "a,b". A null element is written as the text "null".
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> it = collection.iterator();
        while (true) {
            sb.append(it.next());
            if (!it.hasNext()) {
                return sb.toString();
            }
            sb.append(",");
        }
    }

    public static String joinListWithBraces(List<String> list) {
        // Unlike joinWithComma, a null or empty list gives null, not an empty string.
        if (list == null || list.isEmpty()) return null;
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (int i = 0; i < list.size(); i++) {
            // Each item starts on a new line and the closing brace follows the last item directly:
            // [a, b] gives "{\na\nb}".
            builder.append("\n");
            builder.append(list.get(i));
        }
        builder.append("}");
        return builder.toString();
    }

    public static void showToast(Context context, String msg) {
        // Centres a short toast and swallows any throwable, such as the one Toast raises on a
        // thread without a Looper, so the caller never sees a failure.
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Throwable e) {
        }
    }

    // 拼接签名
    public static String buildQueryString(Map<String, String> map) {
        // The caller's own map is handed to PluginRely.addSignParam before it is read, so whatever
        // that call leaves in the map is part of the output.
        PluginRely.addSignParam(map);
        StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.setLength(0);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // Keys are written raw, and values go through the one-argument URLEncoder.encode,
                // which uses the platform default charset; entries with an empty key or value are
                // skipped, and the order follows the map's iteration order.
                stringBuilder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }
        }
        final String paramsStr = stringBuilder.toString();
        if (paramsStr.length() < 1) {
            return "";
        }

        // Drops the trailing '&': {a=1, b=x y} yields "a=1&b=x+y" in the order iterated, and a map
        // with nothing usable yields "".
        return paramsStr.substring(0, paramsStr.length() - 1);
    }

    public static String buildQueryStringFromStrings(Map<String, String> keyValues, boolean encodUtf8) {
        StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.setLength(0);
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                // With encodUtf8 both key and value are UTF-8 percent-encoded; without it they are
                // joined raw, so a raw value holding '&' reads as an extra parameter. An entry
                // whose encoding fails is left out and logged only in debug builds.
                if (encodUtf8) {
                    stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
                } else {
                    stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
            } catch (UnsupportedEncodingException e) {
                if (AppEnv.isDebuggable()) {
                    Log.e("ssp_", e.getMessage());
                }
            }
        }
        final String paramsStr = stringBuilder.toString();
        if (paramsStr.length() < 1) {
            return "";
        }

        // Trims the last '&'; when every entry was skipped the result is an empty string.
        return paramsStr.substring(0, paramsStr.length() - 1);
    }

    public static String buildQueryStringFromObjects(Map<String, ?> keyValues, boolean encodUtf8) {
        StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.setLength(0);
        for (Map.Entry<String, ?> entry : keyValues.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            Object value = entry.getValue();
            // Only a null value is skipped, so an empty string still yields "key="; other values
            // are written through String.valueOf, e.g. Integer 5 as "5" and Boolean true as
            // "true".
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            try {
                if (encodUtf8) {
                    stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&");
                } else {
                    stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
            } catch (UnsupportedEncodingException e) {
                if (AppEnv.isDebuggable()) {
                    Log.e("ssp_", e.getMessage());
                }
            }
        }
        final String paramsStr = stringBuilder.toString();
        if (paramsStr.length() < 1) {
            return "";
        }

        return paramsStr.substring(0, paramsStr.length() - 1);
    }

    public static String generateUuid() {
        // Removes the four dashes of the random UUID, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static void reportLargeData(String srcUrls, String sid) {
        Map<String, String> strParams = new HashMap<String, String>();
        strParams.put("app_id", AdRuntime.getHost().getAppId());
        // The payload fields go into a JSON object that is sent as the single "data" form value
        // next to app_id.
        Map<String, String> contentsMap = new HashMap<String, String>();
        contentsMap.put("srcUrls", srcUrls);
        contentsMap.put("sid", sid);
        contentsMap.put("usr", AdRuntime.getHost().getAdConfig().getUsr());
        JSONObject contentJsonString = new JSONObject();
        for (String key : contentsMap.keySet()) {
            try {
                // JSONObject.put with a null value drops that key, so a null srcUrls, sid or usr
                // is absent from the JSON instead of being sent as null.
                contentJsonString.put(key, contentsMap.get(key));
            } catch (JSONException e) {
                continue;
            }
        }
        strParams.put("data", contentJsonString.toString());

        if (AppEnv.isDebuggable()) {
            LOG.D("report_debug", "reportDataLarge -- " + AdUrls.getDebugCrUrl());
            LOG.D("report_debug", "reportDataLarge -- " + buildQueryStringFromStrings(strParams, false));
            LOG.D("report_debug", "reportDataLarge -- " + buildQueryStringFromStrings(strParams, true));
        }
        // The body is the UTF-8 bytes of the encoded form string, so app_id and the JSON are both
        // percent-encoded, and an empty app_id is left out by buildQueryStringFromStrings. The
        // request is queued, so this method returns before any response arrives.
        byte[] result = buildQueryStringFromStrings(strParams, true).getBytes(Charset.forName("UTF-8"));
        HttpClient.enqueue(new HttpRequest(AdUrls.getDebugCrUrl(), HttpMethod.RequestBodyType.FILE_LENGTH, HttpMethod.RequestMethod.POST, result), new HttpCallback2() {

            // Both outcomes are only logged in debug builds; nothing here retries a failed report
            // or passes the result back.
            @Override
            public void onSuccess(HttpMethod obj, HttpResponse2 result) {
                if (AppEnv.isDebuggable()) {
                    LOG.D("report_debug", "上报唤起失败 >>>>>>>>>>>>>>>>>>>> 成功");
                }
            }

            @Override
            public void onFailure(HttpMethod obj, Exception exception) {
                if (AppEnv.isDebuggable()) {
                    LOG.D("report_debug", "上报唤起失败 >>>>>>>>>>>>>>>>>>>>> 失败");
                }
            }

            @Override
            public void onProgress(HttpMethod obj, long downloadSize) {
            }
        });
    }

    public static boolean isPlatformAllowed(String platform) {
        return AdRuntime.getHost().isPlatformAllowed(platform);
    }

    public static Bitmap captureViewDrawingCache(View view) {
        if (view == null) {
            return null;
        }

        // Turns the drawing cache on only for the copy and off again afterwards; the catch does
        // not return, so this also happens after a failure.
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = null;
        try {
            // RGB_565 has no alpha, so transparent parts of the view come out black in the copy. A
            // null drawing cache throws, and the catch leaves bmp null; a failure after the bitmap
            // exists returns it partly drawn.
            bmp = Bitmap.createBitmap(view.getDrawingCache().getWidth(), view.getDrawingCache().getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(view.getDrawingCache(), 0, 0, paint);
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                LOG.e(e);
            }
        }
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    public static Bitmap captureViewBitmap(View view) {

        if (view == null) {
            return null;
        }

        Bitmap returnedBitmap = null;
        try {
            // Uses the measured size, so a view that was never measured, or measured to zero in
            // either direction, yields null.
            if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                return returnedBitmap;
            }
            returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            try {
                // The background drawable is drawn first with its current bounds, then the view
                // itself; an error while drawing still returns the bitmap drawn so far.
                Drawable bgDrawable = view.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }

                view.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            // If allocating the bitmap runs out of memory, returnedBitmap stays null, a garbage
            // collection is requested, and null is returned.
            e.printStackTrace();
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return returnedBitmap;
    }

    public static int findShowTimeInTimeRegions(List<SlotCfg.TimeWindow> timeRegions, double targetPrice, boolean first) {
        int returnShowTime = -1;
        if (timeRegions != null && timeRegions.size() > 0) {
            for (SlotCfg.TimeWindow regionInfo : timeRegions) {
                // Only the first window whose isInWindow accepts targetPrice is consulted. If its
                // arpuGuards give no match, the loop breaks and -1 comes back without trying later
                // windows: with W1 accepting but missing and W2 accepting with a show time of 5,
                // the result is -1. The inner call always receives first = true, while this
                // method's own debug log follows the caller's flag.
                if (regionInfo.isInWindow(targetPrice)) {
                    returnShowTime = findPriceRegionShowTime(regionInfo.arpuGuards, targetPrice, true);
                    if (returnShowTime != -1) {
                        if (AppEnv.isDebuggable() && first) {
                            LOG.E("ssp_special_custom", " inPriceRegion -->> \n"
                                    + " bidPrice: " + targetPrice + "\n"
                                    + " timeStart: " + regionInfo.startTime + "\n"
                                    + " timeEnd: " + regionInfo.endTime + "\n"
                                    + " showTime: " + returnShowTime);
                        }
                        return returnShowTime;
                    }
                    // 只使用第一个命中的时间段
                    break;
                }
            }
        }
        return returnShowTime;
    }

    public static int findShowTimeByAdSource(List<SlotCfg.TimeWindow> timeRegions, HashMap<String, List<SlotCfg.TimeWindow>> timeRegionsV2, String adSource, double targetPrice, boolean first) {
        if (AppEnv.isDebuggable()) {
            LOG.I("底通", "inPriceRegionV2 广告源：" + adSource);
        }
        // 1 配置存在且adSource存在且adSource的配置列表存在
        if (timeRegionsV2 != null && !TextUtils.isEmpty(adSource) && timeRegionsV2.get(adSource) != null) {
            // 2 adSource的配置列表不为空
            List<SlotCfg.TimeWindow> timeWindowsV2 = timeRegionsV2.get(adSource);
            if (timeWindowsV2 != null && !timeWindowsV2.isEmpty()) {
                // 3 满足以上条件时，使用该广告源的底通时间
                timeRegions = timeWindowsV2;
            }
        }
        // A non-empty list for adSource replaces the default list entirely; a missing, null or
        // empty one falls back to timeRegions. For example, with {"x": [W]} and adSource "x" only
        // W is searched, while adSource "y" searches timeRegions.
        int returnShowTime = findShowTimeInTimeRegions(timeRegions, targetPrice, first);
        return returnShowTime;
    }

    public static int findPriceRegionShowTime(List<RateRange> priceRegions, double bidPrice, boolean first) {
        int returnShowTime = -1;
        if (priceRegions != null && priceRegions.size() > 0) {
            // Ranges are tried in list order and the first whose matchRate is not -1 wins, so
            // overlapping ranges resolve to the earliest one; a null or empty list gives -1.
            for (int i = 0; i < priceRegions.size(); i++) {
                returnShowTime = priceRegions.get(i).matchRate(bidPrice);
                if (returnShowTime != -1) {
                    if (AppEnv.isDebuggable() && first) {
                        LOG.E("ssp_special_custom", " inPriceRegion -->> \n" + " bidPrice: " + bidPrice + "\n" // 竞价价格
                                + " priceStart: " + priceRegions.get(i).minText + "\n" // 竞价区间开始
                                + " priceEnd: " + priceRegions.get(i).maxText + "\n" // 竞价区间结束
                                + " showTime: " + priceRegions.get(i).valueText); // 区间定制时长
                    }
                    return returnShowTime;
                }
            }
        }
        return returnShowTime;
    }

    public static Object getOnClickListener(View view) {
        // Reads View's internal mListenerInfo and then its mOnClickListener by reflection through
        // CommonUtils.getFieldValue; null from either step ends with null.
        Object listenerInfo = CommonUtils.getFieldValue(view, "mListenerInfo");
        Object mOnClickListener = null;
        if (listenerInfo != null) {
            mOnClickListener = CommonUtils.getFieldValue(listenerInfo, "mOnClickListener");
            if (mOnClickListener != null) {
                if (AppEnv.isDebuggable())
                    LOG.E("ssp_splash_bid", " view onTouch mOnClickListener is " + mOnClickListener.toString());
            }
        }
        return mOnClickListener;
    }

    public static String replaceUrlParam(String url, String key, String newValue) {
        if (TextUtils.isEmpty(url)) return url;
        String queryKey1 = "?" + key + "=";
        String queryKey2 = "&" + key + "=";
        if (url.contains(queryKey1) || url.contains(queryKey2)) {
            // The key goes into a regular expression and newValue into a replacement string, so
            // regex metacharacters in key, or '$' and '\' in newValue, change the result. Every
            // "key=..." run right after '?' or '&', up to the next '&', is replaced. For example,
            // ("p?x=1&y=2", "y", "3") gives "p?x=1&y=3".
            return url.replaceAll("(?<=[?&])(" + key + "=[^&]*)", key + "=" + newValue);
        } else if (url.contains("?")) {
            // An absent key is appended raw, without encoding: ("p?x=1", "y", "2") gives
            // "p?x=1&y=2" and ("p", "y", "2") gives "p?y=2". The contains checks match the key
            // literally, so only the replaceAll branch reads it as a pattern.
            return url + "&" + key + "=" + newValue;
        } else {
            return url + "?" + key + "=" + newValue;
        }
    }

    public static long parseDateTimeToMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        long millis = 0L;
        // Expects a date and a time separated by one space, with '-' inside the date and ':'
        // inside the time; a missing part throws ArrayIndexOutOfBoundsException, which the catch
        // turns into 0.
        String[] dateTimeSplit = time.split(" ");
        try {
            String ymd = dateTimeSplit[0];
            String hms = dateTimeSplit[1];

            String[] ymdSplit = ymd.split("-");
            String[] hmsSplit = hms.split(":");

            int year = Integer.parseInt(ymdSplit[0]);
            int month = Integer.parseInt(stripLeadingZero(ymdSplit[1]));
            int day = Integer.parseInt(stripLeadingZero(ymdSplit[2]));
            int hour = Integer.parseInt(stripLeadingZero(hmsSplit[0]));
            int minute = Integer.parseInt(stripLeadingZero(hmsSplit[1]));
            int sec = Integer.parseInt(stripLeadingZero(hmsSplit[2]));

            // Out-of-range fields leave millis at 0. Month 0 and day 0 pass this check, and the
            // lenient Calendar then rolls them back, so day 0 becomes the last day of the previous
            // month.
            if (year >= 2000 && month >= 0 && month <= 12 && day >= 0 && day <= 31
                    && hour >= 0 && hour < 24
                    && minute >= 0 && minute < 60
                    && sec >= 0 && sec < 60) {
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes every field, including milliseconds, so the result is a whole
                // second read in the device's default time zone.
                calendar.clear();
                calendar.set(year, month - 1, day, hour, minute, sec);
                millis = calendar.getTimeInMillis();
            }
        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.E(TAG, e.getMessage(), e.getCause());
            }
        }
        return millis;
    }

    // 把类似15:14:05的字符串转为秒
    public static long parseHmsToSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long millis = 0L;
        long hour, minute, sec;
        // split never returns null here; any count other than three parts gives 0, e.g. "15:14" or
        // "1:2:3:4".
        String[] hmsSplit = time.split(":");
        if (hmsSplit == null || hmsSplit.length != 3) {
            return 0;
        }
        try {
            // The result is in seconds, not milliseconds: "15:14:05" gives 15*3600 + 14*60 + 5 =
            // 55045. Non-numeric parts and out-of-range values give 0, the same value as
            // "00:00:00".
            hour = Long.parseLong(stripLeadingZero(hmsSplit[0]));
            minute = Long.parseLong(stripLeadingZero(hmsSplit[1]));
            sec = Long.parseLong(stripLeadingZero(hmsSplit[2]));

            if (hour >= 0 && hour < 24
                    && minute >= 0 && minute < 60
                    && sec >= 0 && sec < 60) {
                millis = toSeconds(hour, minute, sec);
            }

        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("LOG", e.getMessage());
            }
        }
        return millis;
    }

    // 把类似15:14的字符串转为秒
    public static long parseHmToSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long millis = 0L;
        long hour, minute, sec;
        // Exactly two parts are needed: "15:14" gives 15*3600 + 14*60 = 54840, while "15:14:05"
        // has three parts and gives 0.
        String[] hmsSplit = time.split(":");
        if (hmsSplit == null || hmsSplit.length != 2) {
            return 0;
        }
        try {
            hour = Long.parseLong(stripLeadingZero(hmsSplit[0]));
            minute = Long.parseLong(stripLeadingZero(hmsSplit[1]));

            if (hour >= 0 && hour < 24
                    && minute >= 0 && minute < 60) {
                millis = toSeconds(hour, minute, 0);
            }

        } catch (Throwable e) {
            if (AppEnv.isDebuggable()) {
                LOG.E("LOG", e.getMessage());
            }
        }
        return millis;
    }

    public static long toSeconds(long hour, long minute, long sec) {
        // Does no range check of its own; the two parsers above check ranges before calling. (1,
        // 2, 3) gives 3600 + 120 + 3 = 3723.
        return hour * 60 * 60 + minute * 60 + sec;
    }

    public static String stripLeadingZero(String str) {
        // Removes at most one leading zero and keeps a lone "0": "07" becomes "7", "007" becomes
        // "07", and "0" stays "0". A null input throws.
        return str.startsWith("0") && str.length() > 1 ? str.substring(1) : str;
    }

    public static String getChannelName (String code){
        // Returns null unless the host allows the given code; every allowed code gets the same
        // fixed channel name.
        if (!AdRuntime.getHost().isPlatformAllowed(code)) return null;
        return "OPPO";
    }

    public static void hookOnClickListener(final View view) {
        try {
            // Calls View's hidden getListenerInfo and reads its mOnClickListener field by
            // reflection. Any exception, including a missing method or field or a null listener
            // info, is only logged and leaves the view untouched.
            Method getListenerInfoMethod = Class.forName("android.view.View").getDeclaredMethod("getListenerInfo");
            getListenerInfoMethod.setAccessible(true);
            Object listenerInfo = getListenerInfoMethod.invoke(view);
            Field mOnClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            mOnClickListenerField.setAccessible(true);
            final Object onClickListenerObj = mOnClickListenerField.get(listenerInfo);
            // A null or non-listener value skips the wrap. The proxy is itself an OnClickListener,
            // so hooking the same view again wraps the proxy in a second proxy, and each click
            // then logs once per layer.
            if (onClickListenerObj instanceof View.OnClickListener) {
                LOG.D(TAG, "hookOnClickListener success");
                final View.OnClickListener onClickListener = (View.OnClickListener) onClickListenerObj;
                // setOnClickListener also makes the view clickable. The proxy logs the method name
                // and then forwards every call, including toString, equals and hashCode, to the
                // original listener.
                view.setOnClickListener((View.OnClickListener) Proxy.newProxyInstance(view.getClass().getClassLoader(), new Class[]{View.OnClickListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        LOG.D(TAG, "proxy invoke method:" + method.getName());
                        return method.invoke(onClickListener, args);
                    }
                }));
            }
        } catch (Exception e) {
            LOG.D(TAG, "hookOnClickListener fail," + e.getMessage());
        }
    }

    public static Object getFieldValue(final Object object, final String fieldName) {
        if (object == null) {
            return null;
        }

        // Searches the runtime class first and then each superclass up to Object, so a field
        // declared in a subclass hides one of the same name further up.
        Class<?> clazz = object.getClass();
        Field field = null;
        while (field == null && clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (field == null) {
                clazz = clazz.getSuperclass();
            }
        }

        // Null is returned when the object is null, no class declares the field, or reading fails,
        // which looks the same as a field whose value is null.
        if (field != null) {
            try {
                return field.get(object);
            } catch (IllegalArgumentException e) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(AdUtil.TAG, e.getMessage(), e.getCause());
                }
            } catch (IllegalAccessException e) {
                if (AppEnv.isDebuggable()) {
                    LOG.E(AdUtil.TAG, e.getMessage(), e.getCause());
                }
            }
        }
        return null;
    }

}
