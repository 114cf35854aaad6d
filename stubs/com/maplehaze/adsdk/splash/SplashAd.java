package com.maplehaze.adsdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Maplehaze (Fenglan) ad SDK's SplashAd: loading builds the splash for its
 * position; showing puts a plain view with the ad's title into the container, counts down the
 * display time in one-second ticks and then reports the ad dismissed. A click on the view reports
 * onADClicked, a click on the skip view dismisses it at once.
 */
public class SplashAd {

    /** The SDK's error code for a request it cannot serve. */
    static final int ERROR_PARAM = 1;
    static final long SPLASH_MILLIS = 5000L;
    static final long TICK_MILLIS = 1000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final ViewGroup container;
    private final TextView skipView;
    private final String appId;
    private final String posId;
    private final SplashAdListener listener;
    private boolean loaded;
    private boolean dismissed;

    public SplashAd(Activity activity, ViewGroup container, TextView skipView, String appId, String posId,
                    SplashAdListener listener) {
        this.activity = activity;
        this.container = container;
        this.skipView = skipView;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Loads the ad and shows it in the container given at construction. */
    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (load()) {
                    present(container);
                }
            }
        });
    }

    /** Loads the ad only; showAd puts it on screen later. */
    public void loadAdOnly() {
        main.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void showAd(final ViewGroup target) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    if (listener != null) {
                        listener.onNoAD();
                    }
                    return;
                }
                present(target);
            }
        });
    }

    private boolean load() {
        if (posId == null || posId.length() == 0) {
            if (listener != null) {
                listener.onADError(ERROR_PARAM);
            }
            return false;
        }
        loaded = true;
        if (listener != null) {
            // The loaded ad stays valid for the display time from now.
            listener.onADLoaded(System.currentTimeMillis() + SPLASH_MILLIS);
        }
        return true;
    }

    private void present(ViewGroup target) {
        if (target == null) {
            if (listener != null) {
                listener.onADError(ERROR_PARAM);
            }
            return;
        }
        FrameLayout view = new FrameLayout(target.getContext());
        TextView title = new TextView(target.getContext());
        title.setText("Maplehaze splash " + posId);
        view.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !dismissed) {
                    listener.onADClicked();
                }
            }
        });
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        target.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onADPresent();
        }
        tick(SPLASH_MILLIS);
    }

    private void tick(final long left) {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        if (skipView != null) {
            skipView.setText("跳过 " + (left / TICK_MILLIS));
        }
        if (listener != null) {
            listener.onADTick(left);
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(left - TICK_MILLIS);
            }
        }, TICK_MILLIS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (listener != null) {
            listener.onADDismissed();
        }
    }

    public interface SplashAdListener {
        void onADClicked();

        void onADDismissed();

        void onADError(int code);

        void onADLoaded(long expireTimestamp);

        void onADPresent();

        void onADTick(long millisUntilFinished);

        void onNoAD();
    }
}
