/*
 * Tracks app downloads started from ads until the matching package is installed on the device. The
 * first startDownload call stores a context and registers one package-added receiver, and every
 * call queues a PendingDownload. When the receiver sees an install whose package name matches a
 * queued ad, onPackageInstalled drops that entry, reports the install and notifies the entry's
 * listener. Once the queue is empty, the receiver is unregistered through the stored context and
 * the registered flag is cleared. The next startDownload then registers it again. One shared
 * instance is reached through getInstance.
 */
package com.torbedor.ireader.zyadsdk.comm.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.model.AdData;
import ad.render.BaseAd;
import ad.core.AdReporter;
import ad.util.AppEnv;

public class OVApkDownloadMonitorManager {

    public Context context;
    public boolean receiverRegistered = false;


    public static class PendingDownload {
        public final AdData adInfo;
        public BaseAd.AdInteractionListener listener;

        public PendingDownload(AdData data, BaseAd.AdInteractionListener listener) {
            this.adInfo = data;
            this.listener = listener;
        }

    }

    public static class InstanceHolder {
        /**
         * The shared instance is created when InstanceHolder is first used, which happens on the
         * first getInstance call.
         */
        public static final OVApkDownloadMonitorManager instance = new OVApkDownloadMonitorManager();

        public static OVApkDownloadMonitorManager getInstance(){
            return instance;
        }
    }

    public static OVApkDownloadMonitorManager getInstance() {
        return InstanceHolder.getInstance();
    }


    public final String logTag = "OVApkDownloadMonitorService";
    public ArrayList<PendingDownload> pendingDownloads ;
    public class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.D(logTag, "onReceive");
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Package broadcasts carry a URI such as "package:com.example.app", so the
                // scheme-specific part yields "com.example.app".
                String packageName = intent.getData().getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName)) {
                    for (PendingDownload pendingDownload : pendingDownloads) {
                        if (pendingDownload != null && null != pendingDownload.adInfo) {
                            if (TextUtils.equals(packageName, pendingDownload.adInfo.packageName)) {
                                onPackageInstalled(pendingDownload);
                                // Only the first matching entry is handled per broadcast. The loop
                                // must also stop here because onPackageInstalled has just removed
                                // an element from the list being iterated.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void onPackageInstalled(PendingDownload pendingDownload) {
        if (AppEnv.isDebuggable()) {
            LOG.D(logTag, " 安装成功 " + (pendingDownload != null && pendingDownload.adInfo != null ? pendingDownload.adInfo.appName : "adinfo null"));
        }
        // The entry is removed before reporting so that the empty check below sees the updated
        // queue.
        pendingDownloads.remove(pendingDownload);
        if (pendingDownload != null && pendingDownload.adInfo != null) {
            AdReporter.reportDeepLinkAction(true, "4", pendingDownload.adInfo);
            if (pendingDownload.listener != null) {
                pendingDownload.listener.onExtraEvent(9);
            }
        }
        // The same context that registered the receiver is used to unregister it, since the stored
        // context is only replaced while no receiver is registered.
        if (pendingDownloads.isEmpty() && null!=context) {
            receiverRegistered = false;
            context.unregisterReceiver(installReceiver);
        }

    }

    public void startDownload(Context context,AdData ad, BaseAd.AdInteractionListener listener) {
        if (ad != null && context != null) {
            // The stored context is replaced only while the receiver is not registered, so the
            // unregister uses the context the receiver was registered with.
            if (!receiverRegistered) {
                this.context = context;
            }
            registerInstallReceiver(context);
            // Entries are appended without checking for duplicates, so the same ad queued twice
            // needs two install broadcasts to clear.
            pendingDownloads.add(new PendingDownload(ad,listener));

        }
    }

    public AppInstallReceiver installReceiver = new AppInstallReceiver();


    public void registerInstallReceiver(Context context) {
        // The flag stops the shared receiver from being registered twice.
        if (context != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // Package broadcasts only match filters that declare the "package" data scheme.
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            context.registerReceiver(installReceiver, filter);
            receiverRegistered = true;
        }

    }

    public OVApkDownloadMonitorManager() {
        pendingDownloads = new ArrayList<>();
    }
}
