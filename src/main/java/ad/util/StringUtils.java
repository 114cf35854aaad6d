/*
 * Null-tolerant string checks and rewrites: blank and literal "null" tests, a digits-only test,
 * regex replacement guarded by those tests, file-name extraction from a path, and UTF-8 URL
 * encoding.
 */
package ad.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * The "null" comparison ignores case but not spaces: "NULL" gives true, " null " gives false.
     */
    public static boolean isNullString(String str) {
        return isBlank(str) || str.equalsIgnoreCase("null");
    }

    /**
     * Empty input is rejected first, so a match means every character is an ASCII digit; "-1" and
     * "1.5" give false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Matcher isNum = Pattern.compile("[0-9]*").matcher(str);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }

    public static String replaceValue(String param, String regex, String replaceParam) {
        if (isNullString(param) || isNullString(replaceParam)) {
            return param;
        }
        return param.replaceAll(regex, replaceParam);
    }

    /**
     * The lookbehind matches param only at the start or right after ? or &: with param "id" and
     * replaceParam "9", "a?id=1&pid=2" becomes "a?id=9&pid=2".
     */
    public static String replaceQueryParam(String url, String param, String replaceParam) {
        if(!isNullString(url) && !isNullString(replaceParam)) {
            url = url.replaceAll("(?<![^?&])(" + param + "=[^&]*)", param + "=" + replaceParam);
        }
        return url;
    }

    /**
     * Takes the text after the last slash, cut at the last ? when that comes later:
     * "a/b/f.apk?x=1" gives "f.apk". Empty input gives a random UUID plus ".apk".
     */
    public static String extractFileName(String src) {
        String name = null;
        if (!TextUtils.isEmpty(src)) {
            int start = src.lastIndexOf('/') + 1;
            int end = src.lastIndexOf("?");
            if (end > start) {
                name = src.substring(start, end);
            } else {
                name = src.substring(start);
            }
        } else {
            name = UUID.randomUUID() + ".apk";
        }
        return name;
    }

    public static final String urlEncode(String src) {
        if (src == null) {
            return src;
        }
        String str = null;
        try {
            str = URLEncoder.encode(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            str = src;
        }
        return str;
    }
}
