/*
 * Tracks the download and install progress of one app package. updateFrom copies a library
 * DownloadInfo into this object, translating its status through toStatusCode into the STATUS_
 * constants. The builder is another route: chained with* calls collect values, and build hands
 * them to a constructor that reads them back through the builder's static getters. The result can
 * be read through getters and status checks, printed with toString or turned into a JSON string
 * with toJson.
 */
package ad.config2;

import com.cdo.oaps.api.download.DownloadInfo;
import com.cdo.oaps.api.download.DownloadStatus;

import org.json.JSONObject;

public class SelfRenderDownloadInfo
{

    //下载状态 未知
    public static final int STATUS_NONE = -1;
    //下载状态 已开始
    public static final int STATUS_STARTED = 0;
    //下载状态 准备中
    public static final int STATUS_PREPARE = 1;
    //下载状态 已暂停
    public static final int STATUS_PAUSED = 2;
    //下载状态 已完成（未安装）
    public static final int STATUS_FINISHED = 3;
    //下载状态 安装中
    public static final int STATUS_INSTALLING = 4;
    //下载状态 安装成功
    public static final int STATUS_INSTALLED = 5;
    //下载状态 错误
    public static final int STATUS_FAILED = 6;
    //下载状态 保留
    public static final int STATUS_RESERVED = 7;
    //下载状态 扩展
    public static final int STATUS_EXTRA = 8;


    /** package name of the app to be downloaded */
    public String pkgName;

    /** download status */
    public int status;

    /** download percent */
    public float percent;

    /**
     * length of total apk file size.
     */
    public long totalLength;

    /** 实时下载速度 */
    public long speed;
    /**
     * 下载失败原因
     */
    public int errorCode;

    /**
     * Leaves status at 0, which is STATUS_STARTED rather than STATUS_NONE, so isStarted is true
     * until set or updateFrom runs.
     */
    public SelfRenderDownloadInfo()
    {
    }

    /**
     * Each call returns a fresh builder; its status also defaults to 0, so a build that never
     * calls withStatus reports STATUS_STARTED.
     */
    public static DownloadInfoBuilder builder()
    {
        return new DownloadInfoBuilder();
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public float getPercent()
    {
        return percent;
    }

    public String getPkgName()
    {
        return pkgName;
    }

    public long getSpeed()
    {
        return speed;
    }

    public int getStatus()
    {
        return status;
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    /**
     * Each status check compares the stored code, so when updateFrom has stored STATUS_NONE all
     * six checks return false.
     */
    public boolean isStarted()
    {
        return status == STATUS_STARTED;
    }

    public boolean isFinished()
    {
        return status == STATUS_FINISHED;
    }

    public boolean isInstalled()
    {
        return status == STATUS_INSTALLED;
    }

    public boolean isInstalling()
    {
        return status == STATUS_INSTALLING;
    }

    public boolean isPaused()
    {
        return status == STATUS_PAUSED;
    }

    public boolean isPreparing()
    {
        return status == STATUS_PREPARE;
    }

    /**
     * Overwrites all six fields together; updateFrom depends on this to replace any earlier
     * progress completely.
     */
    public void set(String pkgName, int status, float percent, long totalLength, long speed, int errorCode)
    {
        this.pkgName = pkgName;
        this.status = status;
        this.percent = percent;
        this.totalLength = totalLength;
        this.speed = speed;
        this.errorCode = errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setPercent(float percent)
    {
        this.percent = percent;
    }

    public void setPkgName(String pkgName)
    {
        this.pkgName = pkgName;
    }

    public void setSpeed(long speed)
    {
        this.speed = speed;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTotalLength(long totalLength)
    {
        this.totalLength = totalLength;
    }

    /**
     * Turns the library's int status into a DownloadStatus with valueOf, then maps each listed
     * case to the local code; any other value falls to default and yields STATUS_NONE (-1).
     */
    private int toStatusCode(int ds)
    {
        switch (DownloadStatus.valueOf(ds))
        {
            case STARTED:
                return STATUS_STARTED;
            case PREPARE:
                return STATUS_PREPARE;
            case PAUSED:
                return STATUS_PAUSED;
            case FINISHED:
                return STATUS_FINISHED;
            case INSTALLING:
                return STATUS_INSTALLING;
            case INSTALLED:
                return STATUS_INSTALLED;
            case FAILED:
                return STATUS_FAILED;
            case RESERVED:
                return STATUS_RESERVED;
            default:
                break;
        }

        return STATUS_NONE;
    }

    /**
     * downloadInfo must not be null, since its getters are called at once; every field is
     * replaced, so nothing from an earlier update is kept.
     */
    public void updateFrom(DownloadInfo downloadInfo)
    {
        set(downloadInfo.getPkgName(),
                toStatusCode(downloadInfo.getStatus()),
                downloadInfo.getPercent(),
                downloadInfo.getTotalLength(),
                downloadInfo.getSpeed(),
                downloadInfo.getErrorCode());
    }

    @Override
    public String toString()
    {
        return "SelfRenderDownloadInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", status=" + status +
                ", percent=" + percent +
                ", totalLength=" + totalLength +
                ", speed=" + speed +
                ", errorCode=" + errorCode +
                '}';
    }

    public String toJson()
    {
        try
        {
            // Builds a flat object whose keys match the field names; org.json's put rejects a NaN
            // or infinite number, so a NaN percent lands in the catch.
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("pkgName", pkgName);
            jsonObject.put("status", status);
            jsonObject.put("percent", percent);
            jsonObject.put("totalLength", totalLength);
            jsonObject.put("speed", speed);
            jsonObject.put("errorCode", errorCode);

            return jsonObject.toString();

        } catch (Throwable e)
        {
        }

        // Reached only when a put threw; the error is dropped and callers get null instead of a
        // JSON string.
        return null;
    }

    /**
     * Copies the six values through the builder's static getters at build time, so changing the
     * builder afterwards does not affect this object.
     */
    public SelfRenderDownloadInfo(DownloadInfoBuilder builder)
    {
        pkgName = DownloadInfoBuilder.getPkgName(builder);
        status = DownloadInfoBuilder.getStatus(builder);
        percent = DownloadInfoBuilder.getPercent(builder);
        totalLength = DownloadInfoBuilder.getTotalLength(builder);
        speed = DownloadInfoBuilder.getSpeed(builder);
        errorCode = DownloadInfoBuilder.getErrorCode(builder);
    }

    /**
     * Fields start at 0 or null, and a value never given through a with* call keeps that default
     * in the built object.
     */
    public static class DownloadInfoBuilder
    {
        public String pkgName;
        public int status;
        public float percent;
        public long totalLength;
        public long speed;
        public int errorCode;

        public static String getPkgName(DownloadInfoBuilder builder)
        {
            return builder.pkgName;
        }

        public static int getStatus(DownloadInfoBuilder builder)
        {
            return builder.status;
        }

        public static float getPercent(DownloadInfoBuilder builder)
        {
            return builder.percent;
        }

        public static long getTotalLength(DownloadInfoBuilder builder)
        {
            return builder.totalLength;
        }

        public static long getSpeed(DownloadInfoBuilder builder)
        {
            return builder.speed;
        }

        public static int getErrorCode(DownloadInfoBuilder builder)
        {
            return builder.errorCode;
        }

        /**
         * Can be called more than once; each call makes a separate object from the builder's
         * current values.
         */
        public SelfRenderDownloadInfo build()
        {
            return new SelfRenderDownloadInfo(this);
        }

        /**
         * Each with* setter returns this for chaining, e.g.
         * builder().withPkgName(p).withStatus(STATUS_PAUSED).build() yields a paused entry with
         * percent 0 and errorCode 0.
         */
        public DownloadInfoBuilder withErrorCode(int errorCode)
        {
            this.errorCode = errorCode;
            return this;
        }

        public DownloadInfoBuilder withPercent(float percent)
        {
            this.percent = percent;
            return this;
        }

        public DownloadInfoBuilder withPkgName(String pkgName)
        {
            this.pkgName = pkgName;
            return this;
        }

        public DownloadInfoBuilder withSpeed(long speed)
        {
            this.speed = speed;
            return this;
        }

        public DownloadInfoBuilder withStatus(int status)
        {
            this.status = status;
            return this;
        }

        public DownloadInfoBuilder withTotalLength(long totalLength)
        {
            this.totalLength = totalLength;
            return this;
        }
    }
}
