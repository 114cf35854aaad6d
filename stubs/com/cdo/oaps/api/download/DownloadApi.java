/*
 * Each package keeps one state entry, and only its status ever changes. Nothing is fetched, so no
 * FINISHED or FAILED status is ever reported here, unlike a real market download.
 */
package com.cdo.oaps.api.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OPPO oaps download SDK's DownloadApi: downloads run in the OPPO app market,
 * so the service is supported only where that market is installed. Start, pause and cancel change
 * the package's download state and report it to the registered interceptors on the main thread,
 * as does the install of a package it downloads (PACKAGE_ADDED: INSTALLED); the stand-in itself
 * downloads nothing.
 */
public class DownloadApi {

    /** The app markets that carry out oaps downloads. */
    private static final String[] MARKET_PACKAGES = {"com.heytap.market", "com.oppo.market"};

    private static DownloadApi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IDownloadIntercepter> intercepters = new ArrayList<>();
    private final Map<String, DownloadInfo> downloads = new HashMap<>();
    private Context context;
    private DownloadConfig config;
    private boolean debuggable;

    private DownloadApi() {
    }

    public static synchronized DownloadApi getInstance() {
        if (instance == null) {
            instance = new DownloadApi();
        }
        return instance;
    }

    /**
     * Only the first init registers the package receiver. Later calls just replace the context and
     * config, and the config is never read.
     */
    public DownloadApi init(Context context, DownloadConfig config) {
        if (this.context == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    synchronized (DownloadApi.this) {
                        if (!downloads.containsKey(pkgName)) {
                            return;
                        }
                    }
                    change(pkgName, DownloadStatus.INSTALLED);
                }
            }, filter);
        }
        this.context = context;
        this.config = config;
        return this;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean support() {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : MARKET_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public synchronized void register(IDownloadIntercepter intercepter) {
        if (intercepter != null && !intercepters.contains(intercepter)) {
            intercepters.add(intercepter);
        }
    }

    public void start(DownloadParams params) {
        if (params == null || params.pkgName == null || !support()) {
            return;
        }
        change(params.pkgName, params.reserve ? DownloadStatus.RESERVED : DownloadStatus.STARTED);
    }

    public void pause(String pkgName) {
        if (pkgName == null || !support()) {
            return;
        }
        change(pkgName, DownloadStatus.PAUSED);
    }

    public void cancel(String pkgName) {
        if (pkgName == null || !support()) {
            return;
        }
        // The entry is dropped after UNINITIALIZED is posted, so a later install broadcast for
        // that package is ignored.
        change(pkgName, DownloadStatus.UNINITIALIZED);
        synchronized (this) {
            downloads.remove(pkgName);
        }
    }

    private void change(String pkgName, DownloadStatus status) {
        final DownloadInfo info;
        final List<IDownloadIntercepter> targets;
        synchronized (this) {
            DownloadInfo existing = downloads.get(pkgName);
            if (existing == null) {
                existing = new DownloadInfo(pkgName);
                downloads.put(pkgName, existing);
            }
            existing.setStatus(status);
            info = existing;
            targets = new ArrayList<>(intercepters);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadIntercepter intercepter : targets) {
                    intercepter.onChange(info);
                }
            }
        });
    }
}
