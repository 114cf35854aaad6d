package ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import ad.config2.KeyValue;
import ad.controller.AdController;
import ad.controller.BannerController;
import ad.controller.FeedController;
import ad.core.AdLog;
import ad.image.Callback;
import ad.image.ImageCache;
import ad.model.AdData;
import ad.net.HttpClient;
import ad.util.AppEnv;

/**
 * One loaded SSP ad of an AdViewBase: parses the material response into AdData, fetches the
 * creative's bytes and hands them to the view on the main thread through its HttpCallback2
 * methods: onMaterial(isVideo, bytes) when the creative is there (a video streams later, so its
 * bytes may be null), onFail(206) when the response holds no ad.
 */
public class AdHolder {

    public final boolean cache;
    public final AdViewBase adView;

    public AdData adData;
    public byte[] material;
    public boolean loaded;
    public boolean released;
    public boolean dspInvalid;

    public AdHolder(boolean cache, AdViewBase adView) {
        this.cache = cache;
        this.adView = adView;
    }

    public void load(Context context, String body, String appId, String user, String pid, String sceneId, AdController controller) {
        final AdData data = new AdData();
        if (!data.initFromJson(body, controller)) {
            if (AppEnv.isDebuggable()) {
                AdLog.logError("Ad holder: no ad in response for pid " + pid + " scene " + sceneId);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    adView.onFail(new Object[]{206});
                }
            });
            return;
        }
        if (TextUtils.isEmpty(data.pid)) {
            data.pid = pid;
        }
        adData = data;
        final boolean isVideo = hasVideo();
        String url = materialUrl(data, isVideo);
        if (TextUtils.isEmpty(url)) {
            deliver(isVideo, null);
            return;
        }
        ImageCache.getInstance().loadImage(url, new Callback() {
            @Override
            public void onSuccess(String url, byte[] bytes, boolean isCacheSource) {
                data.rawBytes = bytes;
                deliver(isVideo, bytes);
            }

            @Override
            public void onError(String url, KeyValue error) {
                deliver(isVideo, null);
            }

            @Override
            public void onProgress(long total) {
            }
        });
    }

    /**
     * An image ad's creative is its first source url; a video ad streams its source, so only its
     * cover is fetched.
     */
    private static String materialUrl(AdData data, boolean isVideo) {
        if (isVideo) {
            return data.videoCover;
        }
        return data.srcUrls != null && !data.srcUrls.isEmpty() ? data.srcUrls.get(0) : null;
    }

    private void deliver(final boolean isVideo, final byte[] bytes) {
        material = bytes;
        loaded = bytes != null || isVideo;
        post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    adView.onMaterial(isVideo, bytes);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        HttpClient.MainThread2.post(runnable);
    }

    public AdData getAdData() {
        return adData;
    }

    public AdData getAdDataAlt() {
        return adData;
    }

    public String getSlotId() {
        return adData != null ? adData.pid : "";
    }

    /**
     * The ad's source channel, which picks the bundled logo when the ad has no logo url.
     */
    public String[] getDspCodes() {
        return adData != null && adData.from != null ? new String[]{adData.from} : null;
    }

    public String getLogoUrl() {
        return adData != null ? adData.fromLogo : null;
    }

    /**
     * True when there is nothing to show: no ad, or an ad already closed.
     */
    public boolean isShowable() {
        return adData == null || adData.isClosedState();
    }

    public boolean isLoaded2() {
        return loaded && !released;
    }

    public boolean isSkipAble() {
        return adData != null && adData.isSkipEnabled;
    }

    public boolean hasVideo() {
        return adData != null && adData.isType2();
    }

    /**
     * A preloaded ad, shown with the taller header margin.
     */
    public boolean isInterstitial() {
        return adData != null && adData.isPreloaded;
    }

    public boolean isBannerAd() {
        return adView instanceof BannerController;
    }

    public boolean isDownloadAd() {
        return adData != null && adData.isDownloadAd();
    }

    public boolean isFeedAd() {
        return adView instanceof FeedController;
    }

    public void setDspInvalid(boolean dspInvalid) {
        this.dspInvalid = dspInvalid;
    }

    public void setMute(boolean mute) {
        if (adData != null) {
            adData.setMuted(mute);
        }
    }

    /**
     * Keeps the press and release coordinates on the ad data for the click report macros.
     */
    public void dispatchTouch(MotionEvent event) {
        if (adData == null || event == null) {
            return;
        }
        String x = String.valueOf((int) event.getRawX());
        String y = String.valueOf((int) event.getRawY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adData.adVisibleRatio = x;
            adData.adClickRatio = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            adData.adExposeTime = x;
            adData.adDurationLimit = y;
        }
    }

    /**
     * Hands the loaded creative to the view again.
     */
    public void refresh() {
        if (loaded && !released) {
            deliver(hasVideo(), material);
        }
    }

    public void release() {
        released = true;
    }

    public void destroy() {
        release();
        material = null;
        if (adData != null) {
            adData.unbindDownloadListener();
        }
    }
}
