package com.torbedor.ireader.zyadsdk.comm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import download.ApkDownloader;
import download.DownloadListener;

import ad.core.AdLog;
import ad.core.AdUtils;

import ad.model.AdData;

import ad.util.AppEnv;
import ad.util.AppUtils;
import util.StringUtils;

import ad.net.HttpClient;

import precache.PrecacheTask;

import java.io.File;
import java.util.HashMap;

public class ApkDownloadService extends Service implements DownloadListener {

    public static final String ACTION_RETRY_DOWNLOAD = "retry download apk";
    public static final String CHANNEL_NAME = "downloadApk";
    public static final int ID_BLOCK_SIZE = 100;
    public static final String EXTRA_DOWNLOAD_KEY = "download apk key";

    public File baseDir;
    public File apkDir;
    public File videoCacheDir;
    public HashMap<String, ApkDownloader> downloaders;

    public HashMap<String, Notification.Builder> notificationBuilders;
    public NotificationManager notificationManager;
    public HashMap<String, String> packageToKey;

    public int idBase;
    public int[] idBlock;
    public int blockIndex;

    public Intent serviceIntent;
    public AppInstallReceiver installReceiver;
    public PrecacheTask precacheTask;


    @Override
    public void onCreate() {
        super.onCreate();
        installReceiver = new AppInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction(ACTION_RETRY_DOWNLOAD);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(installReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(installReceiver, filter);
        }
        baseDir = getDownloadDir();
        downloaders = new HashMap<>();

        if (isDirReady()) {
            apkDir = new File(baseDir, "zyAdApk/");
            if (!apkDir.exists()) apkDir.mkdirs();
            videoCacheDir = new File(baseDir, "videoprecache");
            if (!videoCacheDir.exists()) videoCacheDir.mkdirs();
        }

        initDownloadState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            serviceIntent = intent;
            AdData adData = (AdData) intent.getSerializableExtra("adinfo");
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_download apk adInfo is Valid " + (adData != null) + " direct is Valid " + isDirReady());
            }
            if (adData != null && isDirReady()) {
                if (adData.hasTemplates()) {
                    if (precacheTask == null) {
                        precacheTask = new PrecacheTask(getBaseContext(), videoCacheDir, adData.extraItems);
                    } else {
                        precacheTask.update(adData.extraItems);
                    }
                } else {
                    requestDownload(adData);
                }
            }
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (installReceiver != null) unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    private boolean isDirReady() {
        return baseDir != null;
    }

    private File getDownloadDir() {
        if (baseDir == null) {
            baseDir = getApplicationContext().getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = getApplicationContext().getFilesDir();
            }
        }
        return baseDir;
    }

    private ApkDownloader findExistingDownloader(AdData adData) {
        if (adData == null || adData.dUrls == null || adData.dUrls.isEmpty())
            return null;
        for (ApkDownloader downloader : downloaders.values()) {
            if (downloader.matches(adData)) {
                return downloader;
            }
        }
        return null;
    }


    private void requestDownload(AdData adData) {
        if (adData == null || adData.dUrls == null || adData.dUrls.isEmpty()
                || StringUtils.isNullString(adData.dUrls.get(0)))
            return;

        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_download apk url: " + adData.dUrls.get(0));
            AdLog.logError("ssp_download apk key: " + adData.landingUrl);
        }

        if (adData.isAutoDownload) {
            ApkDownloader existing = findExistingDownloader(adData);
            if (existing != null) adData.landingUrl = existing.key;
        }

        if (!downloaders.containsKey(adData.landingUrl)) {
            startDownload(adData);
        } else {
            //再次下载，更新状态
            ApkDownloader downloader = downloaders.get(adData.landingUrl);
            if (downloader == null) return;
            updateDownloadState(adData, downloader);
        }
    }

    private void startDownload(AdData adData) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(AppUtils.getCachedPackageName(getApplicationContext()));
        }
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setContentTitle("正在下载")
                .setSmallIcon(getApplicationInfo().icon)
                .setLargeIcon(loadAppIcon(AppUtils.getCachedPackageName(getApplicationContext())))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(!true)
                .setVibrate(null)
                .setLights(0, 0, 0)
                .setSound(null)
                .setProgress(100, 0, false);
        notificationBuilders.put(adData.landingUrl, builder);
        if (blockIndex < idBlock.length) {
            ApkDownloader downloader = new ApkDownloader(getBaseContext(), idBlock[blockIndex], adData);
            downloader.setListener(this);
            downloaders.put(adData.landingUrl, downloader);
            downloader.start(apkDir);
            blockIndex++;
        } else {
            //通知id用完后，换一批新的
            idBase += ID_BLOCK_SIZE;
            idBlock = AdUtils.randomSample(idBase, idBase + ID_BLOCK_SIZE - 1, ID_BLOCK_SIZE);
            blockIndex = 0;
            ApkDownloader downloader = new ApkDownloader(getBaseContext(), idBlock[blockIndex], adData);
            downloader.setListener(this);
            downloaders.put(adData.landingUrl, downloader);
            downloader.start(apkDir);
            blockIndex++;
        }
    }

    private void updateDownloadState(AdData adData, ApkDownloader downloader) {
        int downState = downloader.getState();
        if (AppEnv.isDebuggable()) {
            AdLog.logError("download apk downState: " + downState);
        }
        String title = null;
        switch (downState) {
            case 3:
                if (downloader.isApkValid()) {
                    finishDownload(adData.landingUrl, false);
                } else {
                    downloader.retry(apkDir);
                }
                break;
            case 0:
            case 1:
            case 2:
                title = "下载中";
                break;
            case 4:
                downloader.retry(apkDir);
                break;
        }
        final String text = title;
        if (!TextUtils.isEmpty(text)) {
            HttpClient.MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    AdUtils.showToast(getApplicationContext(), text);
                }
            });
        }
    }

    private ApkDownloader finishDownload(final String key, final boolean toast) {
        ApkDownloader downloader = downloaders.get(key);
        if (downloader != null) {
            final String packageName = AdUtils.getPackageName(getBaseContext(), downloader.getApkPath());
            if (!TextUtils.isEmpty(packageName)) {
                if (toast) {
                    AdUtils.showToast(getApplicationContext(), "下载完成");
                    downloader.report("8");
                }
                packageToKey.put(packageName, key);
                AppUtils.installApkWithPermissionCheck(getApplicationContext(), downloader.getApkPath());
            } else {
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("download apk success but parse package name error !!! ");
                }
                downloaders.remove(key);
            }
        }
        return downloader;
    }

    //取消下载的移除工作，等安装后收到广播回调后再执行
    private void cancelDownload(String key) {
        ApkDownloader downloader = downloaders.get(key);
        downloader.report("6");
        downloader.release();
        downloaders.remove(key);
        if (downloaders.isEmpty())
            stopService(serviceIntent);
    }

    @Override
    public void onDownloadComplete(final String key) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                ApkDownloader downloader = finishDownload(key, true);
                if (downloader != null) notificationManager.cancel(downloader.getNotificationId());
            }
        });
    }

    @Override
    public void onDownloadStart(final String key, final boolean canceld) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                ApkDownloader downloader = downloaders.get(key);
                Notification.Builder builder = notificationBuilders.get(key);
                if (downloader != null && builder != null) {
                    if (canceld) {
                        if (!downloader.isSilent()) AdUtils.showToast(getApplicationContext(), "开始下载");
                    } else {
                        if (!downloader.isSilent()) AdUtils.showToast(getApplicationContext(), "开始下载");
                        int percent = downloader.getProgress();
                        builder.setProgress(100, downloader.getProgress(), false);
                        builder.setContentTitle("开始下载");
                        builder.setContentText("下载完成：" + percent + "% 还剩余：" + downloader.getRemaining());
                        notificationManager.notify(downloader.getNotificationId(), builder.getNotification());
                    }
                }
            }
        });
    }

    @Override
    public void onApkReady(final String key) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                finishDownload(key, false);
            }
        });
    }

    @Override
    public void onDownloadFail(final String key, final boolean cacneld) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                ApkDownloader downloader = downloaders.get(key);
                Notification.Builder builder = notificationBuilders.get(key);
                if (downloader == null || builder == null) {
                    return;
                }

                if (AppEnv.isDebuggable()) {
                    AdLog.logError("download apk fail: errorCode-->> " + downloader.getErrorCode());
                }

                //网络异常
                boolean isNetworkExcption = false;
                if (downloader.getErrorCode() == 703 || downloader.getErrorCode() == 704
                        || downloader.getErrorCode() == 705 || downloader.getErrorCode() == 707
                        || downloader.getErrorCode() == 708) {
                    isNetworkExcption = true;
                }

                if (cacneld) {
                    if (isNetworkExcption) {
                        AdUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
                    } else {
                        AdUtils.showToast(getApplicationContext(), "下载失败，请重试");
                    }
                } else {
                    if (isNetworkExcption) {
                        AdUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
                    } else {
                        AdUtils.showToast(getApplicationContext(), "下载失败，请重试");
                    }
                    Intent intent = new Intent(ACTION_RETRY_DOWNLOAD, Uri.parse("package:"));
                    intent.setPackage(getPackageName());
                    intent.putExtra(EXTRA_DOWNLOAD_KEY, key);
                    int mode;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        mode = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        mode = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    PendingIntent intentPending = PendingIntent.getBroadcast(getBaseContext(),
                            downloader.getNotificationId(), intent, mode);
                    builder.setContentTitle("下载失败").setContentText("请重新下载")
                            .setContentIntent(intentPending).setAutoCancel(true);
                    notificationManager.notify(downloader.getNotificationId(), builder.getNotification());
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final String key) {
        HttpClient.MainThread2.post(new Runnable() {
            @Override
            public void run() {
                ApkDownloader downloader = downloaders.get(key);
                Notification.Builder builder = notificationBuilders.get(key);
                if (downloader != null && builder != null) {
                    int percent = downloader.getProgress();
                    builder.setProgress(100, downloader.getProgress(), false);
                    builder.setContentTitle("正在下载");
                    builder.setContentText("下载完成：" + percent + "% 还剩余：" + downloader.getRemaining());
                    notificationManager.notify(downloader.getNotificationId(), builder.getNotification());
                }
            }
        });
    }

    public Bitmap loadAppIcon(String packageName) {
        ApplicationInfo info = AppUtils.getApplicationInfo2(getApplicationContext(), packageName);
        Drawable draw = AppUtils.getAppIcon(getApplicationContext(), info);
        return draw instanceof BitmapDrawable ? ((BitmapDrawable) draw).getBitmap() : null;
    }

    private void initDownloadState() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(AppUtils.getCachedPackageName(getApplicationContext()), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilders = new HashMap<>();
        packageToKey = new HashMap<>();

        idBase = 1;
        idBlock = AdUtils.randomSample(idBase, idBase + ID_BLOCK_SIZE - 1, ID_BLOCK_SIZE);
        blockIndex = 0;
    }

    public class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if (!TextUtils.isEmpty(packageName) && packageToKey.containsKey(packageName)) {
                    String key = packageToKey.get(packageName);
                    cancelDownload(key);
                    packageToKey.remove(packageName);
                }
            } else if (ACTION_RETRY_DOWNLOAD.equals(intent.getAction())) {
                String key = intent.getStringExtra(EXTRA_DOWNLOAD_KEY);
                if (!TextUtils.isEmpty(key) && downloaders.containsKey(key) && downloaders.get(key) != null) {
                    downloaders.get(key).retry(apkDir);
                }
            }
        }
    }
}
