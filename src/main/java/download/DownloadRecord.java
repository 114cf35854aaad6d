/*
 * Holds the serializable state of one download: the target and temporary paths, the URL, byte
 * counts, a percent value and a status code. The constructor derives the temporary path and either
 * adopts the size of an existing partial file or deletes it. The static helpers turn byte counts
 * into a capped percentage or fraction, which DownloadTask writes back while a transfer runs.
 */
package download;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

import app.util.FileUtils;
import app.util.FormatUtils;

/**
 * Description:记录下载任务信息
 */
public class DownloadRecord implements Serializable {
    public static final long serialVersionUID = -7571718977005301947L;
    /**
     * Shared by calcPercent, which locks on it because DecimalFormat is not thread-safe.
     */
    public static final DecimalFormat PERCENT_FORMAT = FormatUtils.createDecimalFormat("0.0");

    //下载的文件路径
    public String filePath = "";
    public boolean resumable;
    public boolean useTmpFile;
    public String url;
    public long downloadedBytes;
    public double progress;
    public long totalLength;
    public long lastBytes;
    //下载的状态，取值见 DownloadTask 的 STATUS_ 常量
    public int status;
    public String tmpFilePath;

    public DownloadRecord(String filePath, String url, int totalLength, boolean resumable, boolean useTmpFile) {
        this.resumable = resumable;
        this.useTmpFile = useTmpFile;
        this.url = url;
        this.filePath = filePath;
        this.totalLength = totalLength;
        this.status = DownloadTask.STATUS_IDLE;
        if (useTmpFile) {
            // Reassigns the parameter, so tmpFilePath ends up as either the target path itself or
            // the target path plus ".tmp".
            filePath = toTmpPath(filePath);
        }
        this.tmpFilePath = filePath;
        if (resumable) {
            // A resumable record counts the bytes already in the temporary file, so a later
            // request can ask only for the remainder.
            downloadedBytes = (int) FileUtils.getFileSize(filePath);
            lastBytes = downloadedBytes;
            progress = calcRatio(this.totalLength, downloadedBytes);
        } else {
            downloadedBytes = 0;
            lastBytes = 0;
            progress = 0;
            // A non-resumable record discards any partial file, so the transfer restarts from byte
            // zero.
            FileUtils.deleteFile(filePath);
        }
    }

    public static double calcRatio(long total, long progress) {
        return calcPercent(null, total, progress);
    }

    /**
     * 按已下载长度与总长度计算百分比（最高 99），保留一位小数
     */
    public static double calcPercent(DownloadRecord info, long total, long progress) {
        try {
            String format;
            double percent = 0;
            // Example: 150 of 200 bytes gives 0.75 and then 75.0. 200 of 200 is held at 0.99 and
            // formats to 99.0, so the result never exceeds 99.0 even for a finished file. A zero
            // total yields 0.0.
            if (total != 0) {
                double ratio = (double) progress / total;
                percent = ratio >= 0.99 ? 0.99 : ratio;
            }
            percent *= 100;

            synchronized (PERCENT_FORMAT) {
                format = PERCENT_FORMAT.format(percent);
            }
            return Double.parseDouble(format);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String toTmpPath(String path) {
        return path + ".tmp";
    }

    public double getProgress() {
        // A completed record reports 1 whatever its byte counts. Otherwise the fraction from
        // calcFraction is returned, unlike the progress field, which holds a percent.
        if (status == DownloadTask.STATUS_COMPLETED) {
            return 1;
        }
        return calcFraction(totalLength, downloadedBytes);
    }

    /**
     * Reset these infos to zero and schedule the files for deletion on exit
     */
    public void reset() {
        progress = 0;
        downloadedBytes = 0;
        lastBytes = 0;
        status = DownloadTask.STATUS_IDLE;
        totalLength = 0;
        try {
            File f = new File(filePath);
            File tmp = new File(tmpFilePath);
            f.deleteOnExit();
            tmp.deleteOnExit();
        } catch (Exception e) {
            // Ignore
        }
    }

    // 已下载比例，最大为 1
    public static double calcFraction(long total, long done) {
        if (total == 0) {
            return 0;
        }
        // Example: 50 of 200 gives 0.25, and more bytes than the total are clamped to 1.
        double fraction = (double) done / total;
        return fraction >= 1 ? 1 : fraction;
    }
}
