/*
 * Drives one HTTP download through NetworkClient and tracks it in the DownloadRecord held in info.
 * initWithOptions creates the record, then start or resume builds the request in startRequest.
 * That request asks for a byte range when a partial file exists and installs a callback, which
 * updates the byte counts and, on a 200 or 206 response, moves the temporary file to the target
 * path and sets the status. pause, stop and cancelAndReset cancel the call stored in call but
 * leave different statuses, and the empty on* hooks let subclasses react.
 */
package download;

import android.text.TextUtils;

import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.readBasics.net.network.callback.DownloadCallBack;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.request.DownloadRequest;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

import app.util.FileUtils;
import app.util.LogUtils;

import app.config.AppConfig;

/**
 * Description:处理向服务器请求列表任务
 */
public class DownloadTask implements Serializable {
    public static final long serialVersionUID = -118624299459668687L;

    /**
     * Status codes stored in DownloadRecord.status. STATUS_STOPPED has the same value as
     * STATUS_PAUSED, so the two cannot be told apart.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_WAITING = 5;
    public static final int STATUS_PENDING = 6;
    public static final int STATUS_CONNECTING = 7;
    public static final int STATUS_STOPPED = STATUS_PAUSED;
    public static final int STATUS_ERROR_CANCELLED = -2;
    public static final int STATUS_ERROR_INTERNAL = -10;

    public DownloadRecord info;
    public int totalSize;
    public Call call;
    /**
     * Reset to zero by initWithOptions, setInfo, stop and pause.
     */
    public int attempts;
    public boolean finished;
    public boolean postForm;//区分是否是post
    public HashMap<String, String> headers;
    public HashMap<String, String> params;
    /**
     * Monitor for wakeWaiters, which wakes every thread waiting on it.
     */
    public final Object lock = new Object[0];
    public HashMap<String, Object> extras = new HashMap<>();

    public void init(String url, String filePath, int totalSize, boolean useTmpFile) {
        initWithOptions(url, filePath, totalSize, useTmpFile, true);
    }

    public void initWithOptions(String url, String filePath, int totalSize, boolean useTmpFile,
                                boolean resumable) {
        this.totalSize = totalSize;
        attempts = 0;
        info = new DownloadRecord(filePath, url, totalSize, resumable, useTmpFile);
    }

    public Object getExtra(String key) {
        if (extras == null) {
            return null;
        }
        return extras.get(key);
    }

    public void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Empty hooks for subclasses. The request callback calls onLengthKnown for a progress update
     * that arrives while downloadedBytes is still zero, and onProgress after each update.
     */
    public void onPrepared() {
    }

    public void onLengthKnown() {
    }

    public void onProgress() {
    }

    /**
     * Only records the failed status; the exception is neither stored nor logged here.
     */
    public void onFailed(final Exception ex) {
        info.status = STATUS_FAILED;
    }

    public void onComplete2() {
        info.status = STATUS_COMPLETED;
    }

    /**
     * Unlike pause, this marks the task failed. Both clear attempts and cancel the call, ignoring
     * anything cancel throws.
     */
    public void stop() {
        info.status = STATUS_FAILED;
        attempts = 0;
        if (call != null) {
            try {
                call.cancel();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Cancels without changing the status, and unlike stop and pause it lets exceptions from
     * cancel propagate.
     */
    public void cancelCall() {
        if (call != null) {
            call.cancel();
        }
    }

    public void setInfo(DownloadRecord info) {
        attempts = 0;
        this.info = info;
    }

    public void setStatus(int status) {
        if (info != null) {
            info.status = status;
        }
    }

    public void setRequestOptions(boolean postForm, HashMap<String, String> headers, HashMap<String,
            String> params) {
        this.postForm = postForm;
        this.headers = headers;
        this.params = params;
    }

    //添加扩展信息
    public void putExtras(HashMap<String, Object> extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object obj = extras.get(key);
            this.extras.put(key, obj);
        }
    }

    public void setUrl(String url) {
        info.url = url;
    }

    /**
     * startRequest runs first and assigns call. If no call was created, the task is marked failed.
     * Otherwise it is set running, and lastBytes is taken from the current size of the temporary
     * file.
     */
    public void resume() {
        startRequest();
        if (call == null || info == null) {
            onFailed(new Exception("httpChannel null or downloadInfo null"));
            return;
        }
        info.status = DownloadTask.STATUS_RUNNING;
        info.lastBytes = (int) FileUtils.getFileSize(info.tmpFilePath);
    }

    public void pause() {
        info.status = DownloadTask.STATUS_PAUSED;
        attempts = 0;
        if (call != null) {
            try {
                call.cancel();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Same as resume, except that a missing call is ignored instead of being reported through
     * onFailed.
     */
    public void start() {
        startRequest();
        if (info != null && call != null) {
            info.status = DownloadTask.STATUS_RUNNING;
            info.lastBytes = (int) FileUtils.getFileSize(info.tmpFilePath);
        }
    }

    /**
     * 开始进行下载
     */
    private void startRequest() {
        // A non-resumable task starts from an empty temporary file on every request.
        if (!info.resumable) {
            FileUtils.deleteFile(info.tmpFilePath);
        }
        // A task holds at most one call, so the previous one is cancelled before it is replaced.
        if (call != null) {
            call.cancel();
            call = null;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.url = info.url;
        if (info.resumable) {
            // Range is sent only for a partial download. With 1000 of 5000 bytes done, the header
            // is "bytes=1000-". With 0 bytes done, or with downloadedBytes at or above
            // totalLength, the whole resource is requested.
            if (info.downloadedBytes > 0 && info.downloadedBytes < info.totalLength) {
                requestParams.putHeader("Range", "bytes=" + info.downloadedBytes + "-");
            }
        }
        startTime = System.currentTimeMillis();
        // Connect timeout is 40 seconds, and read and write timeouts are 300 seconds each. The
        // response body is saved to the temporary path.
        DownloadRequest mRequest = NetworkClient.downLoad(requestParams.url).savePath(info.tmpFilePath)
                .connectTimeout(40 * 1000L).readTimeOut(300 * 1000L).writeTimeOut(300 * 1000L);
        if (headers != null && !headers.isEmpty()) {
            //覆盖
            mRequest.headers(headers);
        }
        //是否断点续传
        String range = requestParams.getHeader("Range");
        // Of the RequestParams built above, only the Range header reaches the request, and it is
        // applied after the caller's headers.
        if (!TextUtils.isEmpty(range)) {
            mRequest.headers("Range", range);
        }
        mRequest.headers("Connection", "close");
        if (params != null && !params.isEmpty()) {
            mRequest.params(params);
        }

        DownloadCallBack callback = new DownloadCallBack<String>() {
            /**
             * 成功回调
             *
             * @param response 响应
             */
            @Override
            public void onComplete(NetResponse<String> response) {
                //避免204
                if (response.code != 200 && response.code != 206) {
                    // Any code other than 200 or 206 fails the task without touching the files.
                    LogUtils.error("download", "Download onError by code:" + response.code);
                    onFailed(new Exception("http status err code:" + response.code));
                    return;
                }
                if (!FileUtils.fileExists(info.tmpFilePath)) {
                    LogUtils.error("download", "Download onError by tmpFile not exist:" + info.tmpFilePath);
                    onFailed(new Exception("http download success but tmpFile not exist"));
                    return;
                }
                //重命名
                if (!info.tmpFilePath.equals(info.filePath)) {
                    // Runs only when useTmpFile made the two paths differ; the finished data is
                    // then moved to the target path.
                    FileUtils.renameFile(info.tmpFilePath, info.filePath);
                }
                // calcPercent caps at 99, so the stored percent is 99.0 here. getProgress reports
                // 1 once onComplete2 sets the completed status.
                info.progress = DownloadRecord.calcPercent(info, info.totalLength, info.totalLength);
                onComplete2();
                if (AppConfig.DEBUG_MODE) {
                    LogUtils.debug("download", "下载文件：" + info.filePath + " 花费： " + (System.currentTimeMillis() - getStartTime(DownloadTask.this)));
                }
            }

            @Override
            public void onError(ExceptionResponse exceptionResponse, BaseException error) {
                LogUtils.error("download", "Download onError:" + error.getCode() + "," + error.getMessage());
                onFailed(error);
            }

            @Override
            public void update(long progress, long total, boolean done) {
                // While downloadedBytes is zero, the total comes from the callback. On a resumed
                // request downloadedBytes is already positive, so the record's totalLength is
                // kept.
                if (info.downloadedBytes == 0) {
                    info.totalLength = total;
                    onLengthKnown();
                }
                info.lastBytes = progress;
                info.downloadedBytes = progress;
                // Recomputed against totalLength; for example, 300 of 1200 bytes gives 25.0.
                info.progress = DownloadRecord.calcPercent(info, info.totalLength, progress);
                onProgress();
            }
        };

        // The returned call is kept so that pause, stop and the cancel methods can abort the
        // transfer.
        if (postForm) {
            call = mRequest.executePostForm(callback).retrofitCall;
        } else {
            call = mRequest.execute(callback).retrofitCall;
        }
    }

    /**
     * 取消当前下载并且重置状态
     */
    public void cancelAndReset() {
        // Returns the record to idle rather than paused or failed. As in cancelCall, exceptions
        // from cancel are not caught.
        if (info != null) {
            info.status = DownloadTask.STATUS_IDLE;
        }
        if (call != null) {
            call.cancel();
        }
    }

    public long startTime;

    public static long getStartTime(DownloadTask task) {
        return task.startTime;
    }
}
