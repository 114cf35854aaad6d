/*
 * Receives the HTTP result of one image download started by ImageCache and turns it into a
 * Callback call. Non-empty bytes are stored with putCache before onSuccess is posted, so a later
 * loadImage for the same URL finds them. Failures are mapped to error codes and posted through
 * ImageCache.postToMain.
 */
package ad.image;

import ad.net.HttpCallback2;
import ad.net.HttpMethod;
import ad.net.HttpResponse2;

import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;

public class PicFetchListener implements HttpCallback2 {
    private final ImageCache cache;
    private final Callback callback;
    private final String url;

    public PicFetchListener(ImageCache cache, Callback callback, String url) {
        this.cache = cache;
        this.callback = callback;
        this.url = url;
    }

    /**
     * Unlike the other callbacks, progress is forwarded directly on the thread HttpClient calls
     * from, not posted.
     */
    @Override
    public void onProgress(HttpMethod httpMethod, long progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * Transport failures become error 406, and the exception itself reaches only the debug log.
     */
    @Override
    public void onFailure(HttpMethod httpMethod, Exception e) {
        // 图片下载失败
        if (AppEnv.isDebuggable()) {
            AdLog.logError("Ad fetch pic fetchBitmapOnEx: " + e.getMessage());
        }
        if (callback != null) {
            cache.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(url, AdUtil.createAdError(AdConstants.AD_CODE_406));
                }
            });
        }
    }

    @Override
    public void onResponse(HttpMethod httpMethod, HttpResponse2 httpResponse) {
        final byte[] bytes;
        // Start time for the debug log. The measured span covers reading the bytes and caching
        // them.
        long l = System.currentTimeMillis();
        try {
            bytes = httpResponse.getBytes();
            // A null or empty body is reported as 408 and is not cached.
            if (bytes == null || bytes.length == 0) {
                if (callback != null) {
                    cache.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(url, AdUtil.createAdError(AdConstants.AD_CODE_408));
                        }
                    });
                }
                return;
            }
            cache.putCache(url, bytes);
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch pic parse byte[] success 耗时: "  + (System.currentTimeMillis() - l));
            }
            if (callback != null) {
                cache.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(url, bytes, false);
                    }
                });
            }
        } catch (Exception e) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad fetch pic exception 耗时: "  + (System.currentTimeMillis() - l));
                AdLog.logError("Ad fetch pic parseBitmapEx: " + e.getMessage());
            }
            if (callback != null) {
                cache.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(url, AdUtil.createAdError(AdConstants.AD_CODE_502));
                    }
                });
            }
        }
    }
}
