/*
 * Receives download status changes from the oaps download SDK and fans them out to ad click
 * listeners registered per package name. Each package also gets a SelfRenderDownloadInfo,
 * refreshed from every change before the listeners see it. An INSTALLED status drops the package's
 * listeners and state and announces the install through a local broadcast. addListener must run
 * before any of this happens, because it creates both maps.
 */
package oaps;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cdo.oaps.api.download.DownloadInfo;
import com.cdo.oaps.api.download.DownloadStatus;
import com.cdo.oaps.api.download.IDownloadIntercepter;
import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.listener.AdClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import ad.config2.SelfRenderDownloadInfo;

import ad.util.AppEnv;

public class DownloadInterceptor extends IDownloadIntercepter {

    public HashMap<String, ArrayList<AdClickListener>> listenersByPkg;
    public HashMap<String, SelfRenderDownloadInfo> statsByPkg;

    // 下载状态回调：通知该包名的监听者，安装完成后发送本地广播
    @Override
    public void onChange(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        DownloadStatus dulStatus = DownloadStatus.valueOf(downloadInfo.getStatus());
        if (listenersByPkg != null) {
            String pkg = downloadInfo.getPkgName();
            ArrayList<AdClickListener> listeners = listenersByPkg.get(pkg);
            if (listeners != null && !listeners.isEmpty()) {
                // addListener creates statsByPkg alongside listenersByPkg. The state object is
                // reused, so listeners receive the same instance on each change.
                SelfRenderDownloadInfo info = statsByPkg.get(pkg);
                if (info == null) {
                    info = new SelfRenderDownloadInfo();
                    statsByPkg.put(pkg, info);
                }
                info.updateFrom(downloadInfo);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDownloadInfoChanged(info);
                }
                if (AppEnv.isDebuggable()) {
                    LOG.D("oaps-DownloadIntercepter", "downloadInfo: " + downloadInfo.toString());
                }
                // Removal comes after notification, so the listeners still see the INSTALLED state
                // once.
                if (dulStatus == DownloadStatus.INSTALLED) {
                    removePackage(pkg);
                }
            }
            // Sent for any installed package once listenersByPkg exists, even a package with no
            // listeners; nothing is broadcast before the first addListener.
            if (dulStatus == DownloadStatus.INSTALLED) {
                Intent intent = new Intent();
                intent.setAction(OapsDownloads.ACTION_INSTALLED);
                intent.putExtra(OapsDownloads.EXTRA_PACKAGE_NAME, pkg);
                LocalBroadcastManager.getInstance(PluginRely.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    public void addListener(String pkg, AdClickListener listener) {
        if (listenersByPkg == null) {
            listenersByPkg = new HashMap<>();
        }
        ArrayList<AdClickListener> listeners = listenersByPkg.get(pkg);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByPkg.put(pkg, listeners);
        }
        // Duplicate registrations are detected by equals and ignored, so each listener is notified
        // once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
        if (statsByPkg == null)
            statsByPkg = new HashMap<>();
    }

    public void removeListener(String pkg, AdClickListener listener) {
        if (listenersByPkg == null)
            return;
        ArrayList<AdClickListener> list = listenersByPkg.get(pkg);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty())
                listenersByPkg.remove(pkg);
        }
        // The package's state is dropped even if other listeners remain, so the next change starts
        // from a fresh SelfRenderDownloadInfo.
        if (statsByPkg != null)
            statsByPkg.remove(pkg);
    }

    public void removePackage(String pkg) {
        if (listenersByPkg != null)
            listenersByPkg.remove(pkg);
        if (statsByPkg != null)
            statsByPkg.remove(pkg);
    }
}
