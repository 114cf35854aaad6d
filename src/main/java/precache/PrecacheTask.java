/*
 * Keeps a directory of downloaded ad materials in line with the latest list it is given. update
 * queues a copy of the list and starts a worker thread when none is alive. The worker takes lists
 * one at a time until none is queued; for each it reuses or downloads every item, then deletes
 * files no longer referenced. The resulting list is saved as JSON under CACHE_KEY after each item
 * and once more at the end. pending and worker are read and written only in synchronized methods,
 * shared between caller and worker.
 */
package precache;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ad.card.MaterialPreloader;
import ad.core.AdLog;
import ad.core.AdPreferences;
import ad.extra.ExtraItem;
import ad.model.CachedMaterial;
import ad.util.AppEnv;

/**
 * Downloads the preloaded ad materials (videos and images) into the precache directory, one at a
 * time on its own thread, and stores the list with each item's local file under
 * "meta.material.cache.key", where MaterialPreloader.findMaterial looks them up. Items already
 * downloaded (same id and url, file still there) are kept; expired ones are dropped with their
 * files.
 */
public class PrecacheTask implements Runnable {

    public static final String CACHE_KEY = "meta.material.cache.key";

    public final Context context;
    public final File dir;
    public ArrayList<ExtraItem> pending;
    public Thread worker;

    public PrecacheTask(Context context, File dir, ArrayList<ExtraItem> extraItems) {
        // The application context is kept when there is one, so the task does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dir = dir;
        update(extraItems);
    }

    /**
     * Queues a new material list; it replaces a list not yet started.
     */
    public synchronized void update(ArrayList<ExtraItem> extraItems) {
        // Copied so later changes to the caller's list do not reach the worker. A list queued
        // while another is being processed replaces any earlier queued list and runs next.
        pending = extraItems != null ? new ArrayList<>(extraItems) : new ArrayList<ExtraItem>();
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this, "VideoPrecache");
            worker.start();
        }
    }

    private synchronized ArrayList<ExtraItem> takePending() {
        ArrayList<ExtraItem> items = pending;
        pending = null;
        if (items == null) {
            // Clearing worker under the same lock as update means a list queued after this point
            // starts a new thread rather than being left unprocessed.
            worker = null;
        }
        return items;
    }

    @Override
    public void run() {
        ArrayList<ExtraItem> items;
        while ((items = takePending()) != null) {
            precache(items);
        }
    }

    public void precache(ArrayList<ExtraItem> items) {
        ArrayList<ExtraItem> stored = new ArrayList<>();
        MaterialPreloader.loadCachedMaterials(stored);
        long now = System.currentTimeMillis();
        ArrayList<ExtraItem> result = new ArrayList<>();
        for (ExtraItem item : items) {
            if (item == null || TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.url)) {
                continue;
            }
            // An endTime of zero or less means no expiry; endTime 1000 with now 2000 drops the
            // item.
            if (item.endTime > 0 && item.endTime < now) {
                continue;
            }
            ExtraItem done = findDownloaded(stored, item);
            // A reused entry keeps its stored file and fields; a failed download just leaves the
            // item out of the result.
            if (done != null) {
                result.add(done);
            } else if (download(item)) {
                result.add(item);
            }
            // Saving after every item lets readers use finished materials while later downloads
            // still run.
            save(result);
        }
        // Files of items no longer in the list are removed.
        for (ExtraItem old : stored) {
            // pathInUse is needed because file names come from the id alone. An item whose url
            // changed downloads to the same path as its old entry, and that file must not then be
            // deleted.
            if (!TextUtils.isEmpty(old.absolutePath) && findDownloaded(result, old) == null
                    && !pathInUse(result, old.absolutePath)) {
                new File(old.absolutePath).delete();
            }
        }
        // Also writes the list when nothing was kept or the input was empty, in which case the
        // saved list becomes empty.
        save(result);
    }

    private static boolean pathInUse(ArrayList<ExtraItem> list, String path) {
        for (ExtraItem item : list) {
            if (path.equals(item.absolutePath)) {
                return true;
            }
        }
        return false;
    }

    private ExtraItem findDownloaded(ArrayList<ExtraItem> list, ExtraItem item) {
        for (ExtraItem old : list) {
            if (old.downloadComplete && item.id.equals(old.id) && item.url.equals(old.url)
                    && !TextUtils.isEmpty(old.absolutePath) && new File(old.absolutePath).exists()) {
                return old;
            }
        }
        return null;
    }

    private boolean download(ExtraItem item) {
        String type = fileType(item);
        // Characters other than letters, digits, _ and - become _, so id a/b.c with type mp4 gives
        // a_b_c.mp4.
        String fileName = item.id.replaceAll("[^A-Za-z0-9_-]", "_") + "." + type;
        File target = new File(dir, fileName);
        // Data goes to a .tmp file that is renamed only when complete, so the final name never
        // holds a partial file.
        File part = new File(dir, fileName + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 fails before the temporary file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(target)) {
                return false;
            }
            // Only after a successful rename are the path, length and cache fields set and
            // downloadComplete raised; findDownloaded needs all of these to reuse the item.
            item.localFileName = fileName;
            item.absolutePath = target.getAbsolutePath();
            item.length = target.length();
            item.downloadComplete = true;
            item.cache.setDir(dir.getAbsolutePath());
            item.cache.setFileName(fileName);
            item.cache.setFileType(type);
            return true;
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_preload_report precache failed " + item.url + " " + e.getMessage());
            }
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The url's extension, else the item's type when it names a file type, else mp4.
     */
    private static String fileType(ExtraItem item) {
        String path = item.url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        // The dot must follow the last slash and leave at most five characters. .../clip.mp4?x=1
        // gives mp4, while .../v.d/clip has no extension and falls back to the item's type.
        if (dot >= 0 && dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            return path.substring(dot + 1).toLowerCase();
        }
        String type = item.type != null ? item.type.toLowerCase() : "";
        switch (type) {
            case CachedMaterial.TYPE_JPEG:
            case CachedMaterial.TYPE_PNG:
            case CachedMaterial.TYPE_JPG:
            case CachedMaterial.TYPE_GIF:
            case CachedMaterial.TYPE_MP4:
            case CachedMaterial.TYPE_WEBP:
                return type;
            default:
                return CachedMaterial.TYPE_MP4;
        }
    }

    private void save(ArrayList<ExtraItem> items) {
        JSONArray array = new JSONArray();
        for (ExtraItem item : items) {
            JSONObject json = item.toJson();
            // Items whose toJson returns null are left out of the saved list.
            if (json != null) {
                array.put(json);
            }
        }
        AdPreferences.getInstance(context).putString(CACHE_KEY, array.toString());
    }
}
