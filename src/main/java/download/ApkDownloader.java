/*
 * Runs one apk download on its own thread, resuming from a partial file. start either finds a
 * valid apk already on disk and reports it ready, or sets the connecting state, tells the listener
 * and starts a thread on run. run streams the response into a ".tmp" file beside the apk, updates
 * the shared volatile counters that getProgress and getRemaining read from other threads, and
 * renames the file when it is done. Each failure goes through fail, which records the code and
 * tells the listener. release makes the running loop stop and keeps the listener from hearing
 * anything more.
 */
package download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import ad.core.AdLog;
import ad.core.AdReporter;
import ad.model.AdData;
import ad.util.AppEnv;

/**
 * Downloads one ad's apk (its first download url) into the service's apk directory on its own
 * thread, resuming a partial file, and tells its DownloadListener under its key (the ad's
 * landingUrl). States: 0 created, 1 connecting, 2 downloading, 3 complete, 4 failed.
 * Error codes: 701 bad HTTP status, 702 file write, 703 connect, 704 timeout, 705 read,
 * 706 cancelled, 707 unknown host, 708 no url.
 */
public class ApkDownloader implements Runnable {

    /**
     * Values of state: start and run move it forward, and fail sets STATE_FAILED from any stage.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_FAILED = 4;

    /**
     * The application context when there is one, so a downloader kept past an Activity does not
     * hold that Activity.
     */
    public final Context context;
    public final int notificationId;
    public final AdData adData;
    public final String key;
    public final String url;

    /**
     * Not volatile: run and fail copy it into a local before use, because release may set it to
     * null from another thread.
     */
    public DownloadListener listener;
    public volatile int state = STATE_IDLE;
    public volatile int errorCode;
    /**
     * Size of the whole apk including any resumed part, or -1 when the server sends no length.
     */
    public volatile long totalBytes;
    public volatile long doneBytes;
    public volatile boolean released;
    /**
     * Becomes true after the first onDownloadStart, so every later start passes again=true.
     */
    public boolean announced;
    /**
     * Set by start and read by run, so run needs a prior start.
     */
    public File apkFile;

    public ApkDownloader(Context context, int notificationId, AdData adData) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationId = notificationId;
        this.adData = adData;
        // The key is the ad's landingUrl, and every listener call carries it.
        this.key = adData.landingUrl;
        // Null when the ad has no download urls; start then fails with 708 unless a valid apk is
        // already on disk.
        this.url = adData.dUrls != null && !adData.dUrls.isEmpty() ? adData.dUrls.get(0) : null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Same apk: same first download url.
     */
    public boolean matches(AdData other) {
        // False when either side has no url, so two url-less ads never match.
        return other != null && other.dUrls != null && !other.dUrls.isEmpty()
                && !TextUtils.isEmpty(url) && url.equals(other.dUrls.get(0));
    }

    /**
     * Synchronized, and returns early while connecting or downloading, so a second start cannot
     * open a second thread; after complete or failed it runs again.
     */
    public synchronized void start(File dir) {
        if (state == STATE_CONNECTING || state == STATE_DOWNLOADING) {
            return;
        }
        released = false;
        // The name depends only on the url's hash, so a later downloader with the same url finds
        // the same file; String.valueOf turns a null url into "null" instead of throwing.
        apkFile = new File(dir, "ad_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".apk");
        // A readable apk short-circuits the download: no thread starts and the listener gets
        // onApkReady.
        if (isApkValid()) {
            state = STATE_COMPLETE;
            if (listener != null) {
                listener.onApkReady(key);
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {
            fail(708);
            return;
        }
        state = STATE_CONNECTING;
        // Clears the code left by an earlier failure, so getErrorCode reads 0 during a retry.
        errorCode = 0;
        if (listener != null) {
            listener.onDownloadStart(key, announced);
        }
        announced = true;
        // A new thread on each start; run reads the apkFile set just above.
        new Thread(this, "ApkDownloader").start();
    }

    public void retry(File dir) {
        start(dir);
    }

    @Override
    public void run() {
        // The partial file's length is the resume offset; with no partial file the download starts
        // at 0.
        File part = new File(apkFile.getPath() + ".tmp");
        long offset = part.exists() ? part.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect times out after 15 s and each read after 30 s; both surface as
            // SocketTimeoutException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code;
            // UnknownHostException and SocketTimeoutException are subclasses of IOException, so
            // they must be caught first to keep codes 707 and 704 apart from 703.
            try {
                code = conn.getResponseCode();
            } catch (UnknownHostException e) {
                fail(707);
                return;
            } catch (SocketTimeoutException e) {
                fail(704);
                return;
            } catch (IOException e) {
                fail(703);
                return;
            }
            // With 200 the server ignored Range and sent the whole file, so offset drops to 0 and
            // the stream below overwrites the partial file; with 206 it appends; any other status
            // fails with 701.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                fail(701);
                return;
            }
            long length = conn.getContentLengthLong();
            // Example: a 4 MB partial file and a 206 response of 6 MB give totalBytes 10 MB and
            // doneBytes 4 MB.
            totalBytes = length > 0 ? offset + length : -1;
            doneBytes = offset;
            state = STATE_DOWNLOADING;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(part, offset > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (true) {
                    try {
                        // A read timeout fails with 704, any other read error with 705.
                        n = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        fail(704);
                        return;
                    } catch (IOException e) {
                        fail(705);
                        return;
                    }
                    if (n == -1) {
                        break;
                    }
                    // Checked after each successful read, so a release stops the download at the
                    // next chunk with 706 and leaves the partial file for a later resume.
                    if (released) {
                        fail(706);
                        return;
                    }
                    out.write(buffer, 0, n);
                    doneBytes += n;
                    // The listener hears progress only when the whole percent changes, not on
                    // every 16 KB chunk; with an unknown length the percent stays 0, so it is
                    // called once.
                    int percent = getProgress();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        DownloadListener l = listener;
                        if (l != null) {
                            l.onDownloadProgress(key);
                        }
                    }
                }
            }
            // The apk appears under its final name only after every byte is written, so isApkValid
            // never sees a half-written apk.
            if (!part.renameTo(apkFile)) {
                fail(702);
                return;
            }
            state = STATE_COMPLETE;
            DownloadListener l = listener;
            // A download released during its last chunk is marked complete but not reported.
            if (l != null && !released) {
                l.onDownloadComplete(key);
            }
        } catch (IOException e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_download apk write failed " + e.getMessage());
            }
            fail(702);
        } finally {
            // Runs on every path, including the early returns after fail.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Records the code before the state, then tells the listener unless the download was released.
     */
    private void fail(int code) {
        errorCode = code;
        state = STATE_FAILED;
        DownloadListener l = listener;
        if (l != null && !released) {
            l.onDownloadFail(key, code == 706);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The apk is on disk and the package manager can read it.
     */
    public boolean isApkValid() {
        // A missing or empty file is invalid without asking the package manager.
        if (apkFile == null || !apkFile.exists() || apkFile.length() == 0) {
            return false;
        }
        // getPackageArchiveInfo parses the archive and returns null when it cannot, for example
        // for a truncated file.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        return info != null;
    }

    public String getApkPath() {
        // Null until start has run.
        return apkFile != null ? apkFile.getPath() : null;
    }

    /**
     * Reports an action of this download (for example "8" downloaded, "6" installed) to the
     * ad's action trackers.
     */
    public void report(String action) {
        AdReporter.reportDeepLinkAction(true, action, adData);
    }

    /**
     * Stops a running download; its listener hears nothing more.
     */
    public void release() {
        // The flag is set before the listener is cleared; the running thread checks it after its
        // next read and also skips its completion callback.
        released = true;
        listener = null;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Downloads the ad starts by itself run without toasts.
     */
    public boolean isSilent() {
        return adData.isAutoDownload;
    }

    /**
     * Whole percent, 0 while the size is unknown, capped at 100; for example 3,500,000 of
     * 7,000,000 bytes gives 50.
     */
    public int getProgress() {
        long total = totalBytes;
        if (total <= 0) {
            return 0;
        }
        return (int) Math.min(100, doneBytes * 100 / total);
    }

    /**
     * What is left to download, as text (for example "12.5MB").
     */
    public String getRemaining() {
        // Example: a total of 20,971,520 bytes with 7,340,032 done leaves 13,631,488 bytes,
        // "13.0MB"; 512,000 bytes left gives "500.0KB"; an unknown size gives "0.0KB". Locale.US
        // keeps the decimal point a dot.
        long total = totalBytes;
        long left = total > 0 ? Math.max(0, total - doneBytes) : 0;
        if (left >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", left / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fKB", left / 1024f);
    }

    /**
     * 0 until a failure, and reset to 0 by start.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
