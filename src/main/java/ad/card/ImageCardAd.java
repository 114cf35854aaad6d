/*
 * Shows a single image banner inside a RelativeLayout and can reload it on a timer. init must run
 * first: it stores the activity, size spec and ids, and creates a main-looper Handler whose
 * MSG_REFRESH message calls fetchAd. getView builds the container and image views. parseMaterial
 * decodes the downloaded bytes, scales the views to the image's aspect ratio, schedules the next
 * refresh and shows the ad. refreshInterval holds the timer state: -1 means the 30-second default,
 * 0 means off, and a positive value is a delay in milliseconds.
 */
package ad.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.ireader.zyadsdk.ads.view.AdImageView;

import java.lang.ref.WeakReference;

import ad.controller.BannerController;
import ad.core.AdReporter;
import ad.net.HttpTask;
import app.nativead.SizeSpec;
import ad.util.StringUtils;
import ad.view.AdViewBase;

/**
 * 图片卡片广告
 */
public class ImageCardAd extends AdViewBase implements BannerController {

    /**
     * Delay in milliseconds used when refreshInterval is -1.
     */
    public static final int DEFAULT_REFRESH_DELAY = 30 * 1000;
    public static final int MSG_REFRESH = 0x110;
    public RelativeLayout container;
    public AdImageView adImageView;
    public int refreshInterval = -1;
    public Handler refreshHandler;
    public boolean destroyed;
    /**
     * Optional size spec; it is null for cards made by initSimple, which also changes what show,
     * saveState and restoreState do.
     */
    public SizeSpec adData;

    /**
     * Only a card without a size spec calls onMaterialReady here.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (adData == null) {
            onMaterialReady();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        allowDirectShow = visible;
    }

    /**
     * Zeroing refreshInterval and removing MSG_REFRESH stops the timer; fetchAd also checks
     * destroyed, so any later call does nothing.
     */
    @Override
    public void destroy() {
        if (refreshHandler != null) {
            refreshInterval = 0;
            refreshHandler.removeMessages(MSG_REFRESH);
        }
        listener = null;
        refreshHandler = null;
        destroyed = true;
    }

    /**
     * Only a card without a size spec treats this as a click, calling onClick with no view.
     */
    @Override
    public void saveState(Bundle savedInstanceState) {
        if (adData == null) {
            onClick(null);
        }
    }

    @Override
    public void fetchAd() {
        if (!isContextGone() && !destroyed) {
            fetchAd2(getContext());
        }
    }

    /**
     * Builds a new container on every call while the activity is alive; otherwise it returns the
     * previous container, which is null if none was ever built.
     */
    @Override
    public View getView() {
        if (!isContextGone()) {
            container = new RelativeLayout(getContext()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // dispatchTouch runs before normal dispatch, so it sees every touch even when
                    // a child consumes it.
                    dispatchTouch(ev);
                    return super.dispatchTouchEvent(ev);
                }
            };
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adImageView = new AdImageView(getContext());
            // A simple card (initSimple) has no size spec, and its image keeps its own height.
            if (adData != null) {
                adImageView.setImageHeight(adData.getHeight());
            }
            adImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(adImageView);
            // A second image view, laid over the ad image at its bottom-right corner.
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            container.addView(imageView);
            // Clicks anywhere on the container go to this object's onClick.
            container.setOnClickListener(this);
        }
        return container;
    }

    /**
     * With a size spec the base show runs; without one, notifyMaterialList is called instead.
     */
    @Override
    public void show() {
        if (adData != null) {
            super.show();
        } else {
            notifyMaterialList();
        }
    }

    @Override
    public void onTimeout(HttpTask task, long time) {
        // Reports the timeout time for the current ad through AdReporter.
        AdReporter.reportVideoLength(getAdData(), time);
    }

    /**
     * Resizes only when the bytes, a numeric width and height, and the image view all exist. The
     * height is scaled to the view's measured width: a 640 by 100 image in a 1080-pixel view gives
     * a ratio of 0.15625 and a height of 168 after truncation. Before layout the measured width is
     * 0, which gives a height of 0. Whether or not it resized, it schedules the next refresh
     * unless refresh is off, shows the ad and returns true.
     */
    @Override
    public boolean parseMaterial(boolean disableZoom, byte[] data) {
        if (data != null && getAdData() != null && StringUtils.isNumeric(getAdData().height) && StringUtils.isNumeric(getAdData().width) && adImageView != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int parentWidth = adImageView.getMeasuredWidth();
            int height = Integer.parseInt(getAdData().height);
            int width = Integer.parseInt(getAdData().width);
            float ratio = 1.0f * height / width;
            int newHeight = (int) (parentWidth * ratio);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = newHeight;
            container.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
            params.height = newHeight;
            adImageView.setLayoutParams(params);
            adImageView.setImageBitmap(bitmap);
        }
        if (refreshInterval != 0) {
            // -1 falls back to DEFAULT_REFRESH_DELAY, so a card left at the default reloads every
            // 30 seconds.
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshInterval != -1 ? refreshInterval : DEFAULT_REFRESH_DELAY);
        }
        show();
        return true;
    }

    /**
     * Zero or a negative value turns refresh off with a 15-second timeout. A positive value sets
     * the delay and a timeout of half of it, so 20000 gives a 10000 ms timeout.
     */
    @Override
    public void setRefresh(int refresh) {
        this.refreshInterval = refresh;
        if (refreshInterval <= 0) {
            refreshInterval = 0;
            timeoutMs = 15000L;
        } else {
            timeoutMs = refresh / 2;
        }
    }

    /**
     * Must precede fetchAd; it resets destroyed and sets a 15-second timeout. The handler runs on
     * the main looper, so each refresh calls fetchAd on the main thread.
     */
    public BannerController init(Activity activity, SizeSpec adData, String appId, String pid) {
        this.activityRef = new WeakReference<>(activity);
        this.adData = adData;
        this.appId = appId;
        this.pid = pid;
        this.timeoutMs = 15000L;
        destroyed = false;
        this.requestInfo = this;
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                fetchAd();
            }
        };
        return this;
    }

    public BannerController initSimple(Activity activity, String appId, String pid) {
        return init(activity, null, appId, pid);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void setSource(String from) {
    }

    /**
     * Turning refresh on restores the default delay when it was off; turning it off also drops a
     * pending refresh.
     */
    @Override
    public void setAutoRefresh(boolean enabled) {
        if (enabled) {
            if (refreshInterval == 0) {
                // -1 restores the default delay, while a positive interval is kept.
                refreshInterval = -1;
            }
        } else {
            refreshInterval = 0;
            if (refreshHandler != null) {
                refreshHandler.removeMessages(MSG_REFRESH);
            }
        }
    }
}
