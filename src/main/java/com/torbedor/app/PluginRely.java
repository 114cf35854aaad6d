package com.torbedor.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import ad.net.HttpClient;

import com.torbedor.app.net.api.HttpResponse;
import com.torbedor.app.net.api.IHttpListener;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.MD5;
import com.torbedor.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad layer's bridge to its host app: context and current activity, screen size, the host's
 * common URL parameters and request signature, plain GET requests, toasts and event capture.
 */
public final class PluginRely {

    private static final String TAG = "PluginRely";

    /** The host's platform code, the same value the app's tracking sends as app_platform. */
    static final String APP_PLATFORM = "501611";

    static final int TIMEOUT_MS = 15000;

    private static final ExecutorService NET = Executors.newCachedThreadPool();

    /** A player that gives up playing when audio focus or the headset goes. */
    public interface IFocusPlayer {
        boolean isPlaying();

        void pause();

        void start();

        void stop();
    }

    private PluginRely() {
    }

    public static Context getAppContext() {
        return ContextUtils.getContext();
    }

    public static Activity getCurrActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    public static int getDisplayWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static void showToast(final String msg) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends the host's common parameters: p2 customer/channel id, p3 inner version, p4 platform,
     * p16 device model, p25 version code. Parameters the URL already has are left as they are.
     */
    public static String appendURLParam(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder(url);
        appendParam(sb, uri, "p2", APPUtil.CUSTOMER_ID);
        appendParam(sb, uri, "p3", APPUtil.INNER_VERSION_CODE);
        appendParam(sb, uri, "p4", APP_PLATFORM);
        appendParam(sb, uri, "p16", Build.MODEL);
        appendParam(sb, uri, "p25", String.valueOf(APPUtil.VERSION_CODE));
        return sb.toString();
    }

    private static void appendParam(StringBuilder sb, Uri uri, String key, String value) {
        if (uri.isHierarchical() && uri.getQueryParameter(key) != null) {
            return;
        }
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(key).append('=')
                .append(Uri.encode(value == null ? "" : value));
    }

    /**
     * Adds "sign": the MD5 of the entries sorted by key, written as k=v joined by '&' (empty keys
     * and values left out).
     */
    public static void addSignParam(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.remove("sign");
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        params.put("sign", MD5.getString(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * GETs the URL on a worker thread. Any status that comes back goes to onSuccess (on that
     * thread); a failure to connect or read goes to onFail.
     */
    public static void getUrlString(final String url, final IHttpListener listener) {
        NET.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = get(url);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                    return;
                }
                if (listener != null) {
                    try {
                        listener.onSuccess(response);
                    } catch (IOException e) {
                        listener.onFail(e);
                    }
                }
            }
        });
    }

    static HttpResponse get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = HttpClient.readAll(in);
            return new HttpResponse(code, body, HttpClient.charsetOf(conn.getContentType()));
        } finally {
            conn.disconnect();
        }
    }

    /** Records a message for the crash/event monitor (written to the log). */
    public static void captureMessage(String message) {
        LOG.E(TAG, "captureMessage: " + message);
    }

    /** Records a named event with its extra values for the crash/event monitor (written to the log). */
    public static void captureSpecialEvent(String message, String type, Map<String, String> extra) {
        LOG.E(TAG, "captureSpecialEvent[" + type + "]: " + message + (extra == null ? "" : " " + extra));
    }

    /**
     * A blurred copy: scaled down by {@code sampling}, then box-blurred with {@code radius} (in
     * scaled pixels) horizontally and vertically.
     */
    public static Bitmap getBlurBitmap(Bitmap source, int radius, int sampling) {
        if (source == null) {
            return null;
        }
        int s = Math.max(1, sampling);
        int w = Math.max(1, source.getWidth() / s);
        int h = Math.max(1, source.getHeight() / s);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(0, radius);
        if (r > 0) {
            int[] tmp = new int[w * h];
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                out[idx] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
