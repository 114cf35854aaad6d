/*
 * Static helpers for the ad code: reading files and streams as UTF-8 text, joining maps into query
 * strings, color arithmetic, reflective field and method lookup up the superclass chain, dp
 * conversion, date handling, and text encryption gated on AdRuntime's privacy flag. The only
 * mutable shared state is the status bar height cached in a static field, so calls need no
 * particular order.
 */
package ad.util;

import ad.store.AdRuntime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CommonUtils {
    public static final String SEPARATOR = ";";

    /**
     * Sized so the curve term in adjustLuminance adds exactly 3 at lightness 0 (98 squared times 3
     * over 98 squared), which together with MIN_SCALE turns 0 into 5.
     */
    public static final double CURVE_K = (3.0d / Math.pow(98.0d, 2.0d));

    /**
     * Subtracted from lightness above 98; MIN_SCALE is the fixed part added at or below 98.
     */
    public static final double SCALE_OFFSET = 2.0d;
    public static final double SCALE_EXPONENT = 3.0d;
    public static final double MIN_SCALE = 2.0d;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final int DEFAULT_CODE = 79000;
    public static final int MAX_BITMAP_WIDTH = 15;
    public static final int MAX_BITMAP_HEIGHT = 27;
    /**
     * Multipliers on a color's own alpha in withAlpha: an opaque color becomes 255*0.6 = 153 when
     * pressed and round(76.5) = 77 when disabled.
     */
    public static final float PRESSED_ALPHA = 0.6f;
    public static final float DISABLED_ALPHA = 0.3f;
    public static final float MID_ALPHA = 0.5f;
    public static final int DEFAULT_ALPHA = 153;

    /**
     * Zero until getStatusBarHeight resolves a positive height; after that it is returned without
     * another lookup.
     */
    public static int cachedStatusBarHeight;

    /**
     * Null comes back for an empty path, a path that is missing or not a regular file, or any read
     * error; try-with-resources closes the stream.
     */
    public static String readFileToString(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            return readStreamToString(inputStream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads 2048 chars at a time until read returns -1; neither the reader nor the stream is
     * closed here, so the caller owns the stream.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        char[] cs = new char[2048];
        int len;
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        while ((len = reader.read(cs)) >= 0) {
            builder.append(cs, 0, len);
        }
        return builder.toString();
    }

    /**
     * Entries with an empty key or value are dropped and the rest joined in map iteration order.
     * Only the value is URL-encoded, with the platform default charset: {a: "x y", b: ""} gives
     * "a=x+y", and no surviving entry gives "".
     */
    public static final String buildQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (TextUtils.isEmpty((CharSequence) entry.getKey())) {
                continue;
            }
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            builder.append(((String) entry.getKey()) + "=" + URLEncoder.encode((String) entry.getValue()) + "&");
        }
        String queryString = builder.toString();
        if (queryString.length() < 1) {
            return "";
        }
        return queryString.substring(0, queryString.length() - 1);
    }

    /**
     * A null excludeKey skips nothing, because equals(null) is false.
     */
    public static final String buildQueryStringExcluding(Map<String, String> params, String excludeKey) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (TextUtils.isEmpty((CharSequence) entry.getKey())) {
                continue;
            }
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            String key = (String) entry.getKey();
            if (key.equals(excludeKey)) {
                continue;
            }
            builder.append(((String) entry.getKey()) + "=" + URLEncoder.encode((String) entry.getValue()) + "&");
        }
        String queryString = builder.toString();
        if (queryString.length() < 1) {
            return "";
        }
        return queryString.substring(0, queryString.length() - 1);
    }

    public static final String buildQueryStringOptionalEncode(Map<String, String> params, boolean isEncode) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (TextUtils.isEmpty((CharSequence) entry.getKey())) {
                continue;
            }
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                // Encodes both key and value as UTF-8 when isEncode is set; if encoding throws,
                // that pair is left out and the loop goes on.
                if (isEncode) {
                    builder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8") + "=" + URLEncoder.encode((String) entry.getValue(), "UTF-8") + "&");
                } else {
                    builder.append(((String) entry.getKey()) + "=" + ((String) entry.getValue()) + "&");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        String queryString = builder.toString();
        if (queryString.length() < 1) {
            return "";
        }
        return queryString.substring(0, queryString.length() - 1);
    }

    /**
     * When color1 is transparent the result is color2: alpha 0 against alpha 255 with red 200
     * gives alpha 255 and red 200*255*255/255/255 = 200. When color1 is opaque both helpers return
     * 0, so the result is 0.
     */
    public static int blendColors(int color1, int color2) {
        int alpha1 = Color.alpha(color1);
        int alpha2 = Color.alpha(color2);
        int alpha = calcOverlayAlpha(alpha1, alpha2);
        int red = calcOverlayChannel(Color.red(color1), alpha1, Color.red(color2), alpha2, alpha);
        int green = calcOverlayChannel(Color.green(color1), alpha1, Color.green(color2), alpha2, alpha);
        int blue = calcOverlayChannel(Color.blue(color1), alpha1, Color.blue(color2), alpha2, alpha);
        int value = Color.argb(alpha, red, green, blue);
        return value;
    }

    /**
     * Alpha1 of 255 returns 0 before the division by 255-alpha1. Alpha1 0 returns alpha2
     * unchanged; alpha1 128 with alpha2 192 gives 255 minus about 126.5, truncated to 128.
     */
    public static int calcOverlayAlpha(int alpha1, int alpha2) {
        if (alpha1 == 255) {
            return 0;
        }
        float value = ((1.0f * ((float) (255 - alpha2))) * 255.0f) / ((float) (255 - alpha1));
        return (int) (255.0f - value);
    }

    /**
     * Zero alpha or opaque alpha1 return 0 before any division by zero; otherwise
     * 255*(value2*alpha2 - value1*alpha1) is divided by alpha and by 255-alpha1 and truncated.
     */
    public static int calcOverlayChannel(int value1, int alpha1, int value2, int alpha2, int alpha) {
        if (alpha == 0 || alpha1 == 255) {
            return 0;
        }
        float out = ((value2 * 1.0f) * ((float) (alpha2 * 255))) - (float) ((value1 * 255) * alpha1);
        return (int) ((out / ((float) alpha)) / ((float) (255 - alpha1)));
    }

    /**
     * Any Throwable, including the one a null string raises, is logged and becomes 0, which can't
     * be told apart from a parsed "0"; parseIntSafe does the same for ints.
     */
    public static float parseFloatSafe(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Throwable th) {
            LOG.E("parseFloat", th.getMessage());
            return 0.0f;
        }
    }

    /**
     * Needs screen coordinates, since the origin comes from getLocationOnScreen, and uses the
     * measured size. Both edges count as inside: left 100 with width 50 accepts x from 100 to 150.
     */
    public static boolean isPointInView(View v, int x, int y) {
        if (v == null) {
            return false;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        int right = v.getMeasuredWidth() + left;
        int bottom = v.getMeasuredHeight() + top;
        if (y < top || y > bottom || x < left || x > right) {
            return false;
        }
        return true;
    }

    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable th) {
            LOG.E("parseInteger", "NumberUtils.intValue: " + th.getMessage());
            return 0;
        }
    }

    /**
     * Calendar fields come from Time in the default time zone, so days follow the local calendar;
     * a negative time gives false.
     */
    public static boolean isSameDay(long time1, long time2) {
        if (time1 < 0 || time2 < 0) {
            return false;
        }
        boolean z = false;
        Time date = new Time();
        date.set(time1);
        int year1 = date.year;
        int month1 = date.month;
        int day1 = date.monthDay;
        date.set(time2);
        if (year1 == date.year && month1 == date.month && day1 == date.monthDay) {
            z = true;
        }
        return z;
    }

    /**
     * The first class up from the runtime class that declares fieldName wins, so a subclass field
     * hides a same-named one above it. A null object or empty name does nothing; a missing field
     * is printed to System.err; a failing set is logged and ignored.
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {
        if (object != null && !TextUtils.isEmpty(fieldName)) {
            Field field = null;
            Class<?> cls = object.getClass();
            while (field == null && cls != null) {
                try {
                    field = cls.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                    }
                } catch (Throwable th) {
                }
                if (field == null) {
                    cls = cls.getSuperclass();
                }
            }
            if (field != null) {
                try {
                    field.set(object, value);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                }
            } else {
                System.err.print(fieldName + " is not found in " + object.getClass().getName());
            }
        }
    }

    /**
     * Null comes back for a null object, a missing field or a failed read, the same as for a field
     * that holds null.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        Object fieldValue = null;
        if(object == null) {
            return null;
        }
        Field field = null;
        Class<?> cls = object.getClass();
        while (field == null && cls != null) {
            try {
                field = cls.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (field == null) {
                cls = cls.getSuperclass();
            }
        }
        if (field != null) {
            try {
                fieldValue = field.get(object);
            } catch (IllegalArgumentException e2) {
                if (DebugMode.isDebug()) {
                    LOG.E("log", e2.getMessage());
                }
            } catch (IllegalAccessException e3) {
                if (DebugMode.isDebug()) {
                    LOG.E("log", e3.getMessage());
                }
            }
        }
        return fieldValue;
    }

    /**
     * Starts at cls itself and returns the first matching Field already made accessible, or null.
     */
    public static Field findField(Class<?> cls, String fieldName) {
        Field field = null;
        if(cls == null) {
            return null;
        }
        while (field == null && cls != null) {
            try {
                field = cls.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (field == null) {
                cls = cls.getSuperclass();
            }
        }
        return field;
    }

    /**
     * Parameter types must match the declaration exactly, so int.class and Integer.class are
     * different lookups; null when no class up the chain declares a match or cls is null.
     */
    public static Method findMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        while (method == null && cls != null) {
            try {
                method = cls.getDeclaredMethod(methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (method == null) {
                cls = cls.getSuperclass();
            }
        }
        return method;
    }

    public static String formatDate(long dataTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(Long.parseLong(String.valueOf(dataTime))));
    }

    /**
     * Adds 1 before truncating, so a converted 15.0 becomes 16 and 15.4 also becomes 16; the two
     * methods below do the same.
     */
    public static final int dipToPxWithResources(Resources resources, int dipValue) {
        return (int) (TypedValue.applyDimension(1, (float) dipValue, resources.getDisplayMetrics()) + 1.0f);
    }

    public static final int dipToPxFloat(Context context, float dip) {
        return (int) (TypedValue.applyDimension(1, dip, context.getResources().getDisplayMetrics()) + 1.0f);
    }

    public static final int dipToPx(Context context, int dipValue) {
        return (int) (TypedValue.applyDimension(1, (float) dipValue, context.getResources().getDisplayMetrics()) + 1.0f);
    }

    // Shifts the first (lightness) component: down by 2 above 98, otherwise up along a quadratic curve.
    public static double[] adjustLuminance(double[] adjustedLab) {
        // Works on a copy, leaving the caller's array unchanged; only index 0 moves. Exactly 98
        // takes the curve branch and becomes 100, while 98.5 drops to 96.5.
        double[] targetLab = {adjustedLab[0], adjustedLab[1], adjustedLab[2]};
        if (targetLab[0] > 98.0d) {
            targetLab[0] = targetLab[0] - SCALE_OFFSET;
            return targetLab;
        }
        // At 50 this adds 2 + 48*48*CURVE_K, about 2.72, giving 52.72.
        targetLab[0] = targetLab[0] + (MIN_SCALE + (Math.pow(98.0d - targetLab[0], 2.0d) * CURVE_K));
        return targetLab;
    }

    /**
     * Depth-first in child order: a nested ViewGroup is searched fully before the next sibling,
     * and the first TextView whose text contains 跳过 is returned.
     */
    public static View findSkipTextView(ViewGroup viewGroup) {
        if(viewGroup == null || viewGroup.getChildCount() == 0)
            return null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                View skipTextView = findSkipTextView((ViewGroup) childAt);
                if (skipTextView != null) {
                    return skipTextView;
                }
            } else if ((childAt instanceof TextView)) {
                CharSequence text = ((TextView) childAt).getText();
                if (text != null) {
                    String trim = text.toString();
                    if (!TextUtils.isEmpty(trim) && trim.contains("跳过")) {
                        return childAt;
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * "123456789" with prefix "ab" gives "ab456789"; ids of six characters or fewer are kept
     * whole.
     */
    public static String prefixWithTail(String dftPid, String prefix) {
        if (TextUtils.isEmpty(dftPid)) {
            return null;
        }
        if (dftPid.length() > 6) {
            return prefix + dftPid.substring(dftPid.length() - 6);
        }
        return prefix + dftPid;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isAndroidOOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Strictly above 28, so API 28 itself gives false.
     */
    public static boolean isAboveAndroid9() {
        return Build.VERSION.SDK_INT > 28;
    }

    /**
     * Compares the package name with one fixed id, ignoring case.
     */
    public static boolean isIReaderApp(Context context) {
        if (context == null) {
            return false;
        }
        return "com.chaozh.iReader".equalsIgnoreCase(context.getPackageName());
    }

    /**
     * Arithmetic shift: 7 gives 3 and -3 gives -2; the context is not read.
     */
    public static int halfValue(Context context, int value) {
        return value >> 1;
    }

    public static int withAlpha(float alpha, int colorValue) {
        return Color.argb(Math.round(((float) Color.alpha(colorValue)) * alpha), Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
    }

    public static ColorStateList buildDefaultColorStateList(int defaultColor) {
        return buildColorStateList(defaultColor, withAlpha(PRESSED_ALPHA, defaultColor), withAlpha(DISABLED_ALPHA, defaultColor));
    }

    /**
     * ColorStateList uses the first state set that matches: the two-id set, then the one-id set,
     * then the empty set, which matches any state and so makes disabledColor the fallback.
     */
    public static ColorStateList buildColorStateList(int defaultColor, int pressedColor, int disabledColor) {
        int[][] stateList = {new int[]{16842919, 16842910}, new int[]{16842910}, new int[0]};
        int[] colorList = {pressedColor, defaultColor, disabledColor};
        return new ColorStateList(stateList, colorList);
    }

    public static String buildStackTraceString(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR);
        sb.append("TAG: ").append(tag).append(LINE_SEPARATOR);
        for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            sb.append(ste.toString());
            sb.append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    public static final String getPackageNameSafe(Context context) {
        if(context == null)
            return "";
        return context.getPackageName();
    }

    public static final int getVersionCode(Context context) {
        String pkg =  getPackageNameSafe(context);
        PackageInfo pi = DeviceInfo.getPackageInfo(context, pkg);
        // -1 means the package was not found (getPackageInfo gives null).
        return pi == null ? -1 : pi.versionCode;
    }

    // Averages ARGB over a sampled grid of at most 16 columns by 28 rows.
    public static int getAverageColor(Bitmap bitmap) {
        int redTotal = 0;
        int blueTotal = 0;
        int greenTotal = 0;
        float yScale = 1.0f;
        int alphaTotal = 0;
        // xScale steps rows and yScale steps columns. Height 100 gives xScale 99/27, about 3.67,
        // reading rows 0, 4, 7, 11 up to 99, 28 in all; a side within its limit reads every pixel.
        float xScale = ((bitmap.getHeight() - 1) <= MAX_BITMAP_HEIGHT ? 1.0f : (((float) (bitmap.getHeight() - 1)) * 1.0f) / 27.0f);
        if ((bitmap.getWidth() - 1) > MAX_BITMAP_WIDTH) {
            yScale = (((float) (bitmap.getWidth() - 1)) * 1.0f) / 15.0f;
        }
        int yStep = 0;
        int pixelCount = 0;
        for (int y = 0; y < bitmap.getHeight(); y = (int) ((((float) yStep) * xScale) + 0.5f)) {
            int xStep = 0;
            for (int x = 0; x < bitmap.getWidth(); x = (int) ((((float) xStep) * yScale) + 0.5f)) {
                int pixel = bitmap.getPixel(x, y);
                alphaTotal += Color.alpha(pixel);
                redTotal += Color.red(pixel);
                greenTotal += Color.green(pixel);
                blueTotal += Color.blue(pixel);
                pixelCount++;
                xStep++;
            }
            yStep++;
        }
        // Plain means of each channel, alpha included, over the sampled pixels.
        return Color.argb(alphaTotal / pixelCount, redTotal / pixelCount, greenTotal / pixelCount, blueTotal / pixelCount);
    }

    public static String encrypt(String text) {
        return encryptWithPrivacy(text, true);
    }

    /**
     * Encrypts first, via getBytes with the platform default charset, even when the result is then
     * dropped. With the check on, "" is returned unless the config reports consent; a null text or
     * null flag throws NullPointerException.
     */
    public static String encryptWithPrivacy(String text, Boolean isToCheckPrivacy) {
        String encryptText;
        String encryptData = Encryptor.getInstance().encrypt(text.getBytes());
        if (isToCheckPrivacy) {
            if (DebugMode.isDebug()) {
                LOG.I("【参数加密】", "用户是否同意隐私协议？  :  " + (AdRuntime.getInstance().getAdConfig().isAgreePrivacy() ? "是" : "否"));
            }
            if (!AdRuntime.getInstance().getAdConfig().isAgreePrivacy()) {
                encryptText = "";
            } else {
                encryptText = encryptData;
            }
        } else {
            if (DebugMode.isDebug()) {
                LOG.I("【参数加密】", "不校验隐私协议: " + text);
            }
            encryptText = encryptData;
        }
        return encryptText;
    }

    /**
     * A null context returns the cache, 0 if never resolved; the lookup runs only while the cache
     * is 0 or less, so a missing resource is retried on each call.
     */
    public static int getStatusBarHeight(Context context) {
        if(context == null) {
            return cachedStatusBarHeight;
        }
        if (cachedStatusBarHeight <= 0) {
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                cachedStatusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }
        return cachedStatusBarHeight;
    }

    /**
     * Uses the default time zone and locale; only ParseException is caught, giving 0 after its
     * trace is printed, so null input throws.
     */
    public static long parseDateTimeMillis(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
