package ad.view;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import ad.net.HttpClient;
import ad.store.AdRuntime;

/**
 * The last SSP material response of an ad slot (app id plus pid), kept as a file in the app's
 * cache directory so a slot with caching on can show without a request.
 */
public class AdCache {

    public static final String DIR = "ad_material";

    public static String buildKey(String appId, String pid) {
        return (TextUtils.isEmpty(appId) ? "" : appId) + "_" + (TextUtils.isEmpty(pid) ? "" : pid);
    }

    private static File fileOf(String key) {
        Context context = AdRuntime.getContext();
        if (context == null || key == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), DIR);
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public static boolean exists(String key) {
        File file = fileOf(key);
        return file != null && file.exists();
    }

    /**
     * The stored text, or null when there is none or it can't be read.
     */
    public static String read(String key) {
        File file = fileOf(key);
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(HttpClient.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String key, String content) {
        File file = fileOf(key);
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
