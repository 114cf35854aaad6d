/*
 * Finds the external storage root and keeps it in a cached static field, tracks the mount state in
 * a three-valued cache, and measures free space with StatFs. The storage root comes from the app
 * provider registered with the router if that gives a non-empty path, and from Environment
 * otherwise. Every space method calls getSdCardDir first and reports 0 when no root was found.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.torbedor.base.app.api.IAppProvider;
import com.torbedor.router.api.Router;

import com.torbedor.utils.LOG;

import java.io.File;

/**
 * <p>SD卡相关操作的工具类，对外提供：
 * <ul>
 *     <li>1. 获取SD卡的根目录，目录地址以 '/' 结尾；</li>
 *     <li>2. 获取SD卡可用空间，有多种单位；</li>
 *     <li>3. SD卡是否存在；</li>
 */
public class SdCardUtil {

    /**
     * hasEnoughSpace needs strictly more free space than this, so exactly 10 MB is not enough.
     */
    public static final int MIN_SPACE_MB = 10;

    /**
     * -1 means not yet checked, 0 means not mounted and 1 means mounted.
     */
    public static int sdCardState = -1;

    /**
     * Stays null until first resolved. An empty result is stored as "", and because the cache
     * check skips empty values, every later call tries again.
     */
    public static String sdCardDir = null;

    /**
     * 获取SD卡根目录地址。
     * <p>该方法一旦调用成功，会使用缓存。</p>
     *
     * @return SD卡根目录地址
     */
    public static String getSdCardDir() {
        if (!TextUtils.isEmpty(sdCardDir)) {
            return sdCardDir;
        }
        // Uses the cached mount state, so a card that was found unmounted on an earlier check is
        // treated as still unmounted here.
        if (SdCardUtil.isSdCardMounted()) {
            try {
                // A non-empty path from the registered provider is preferred over the system
                // external storage directory.
                if (null != Router.getInstance().getProvider("/app/AppProviderImpl")) {
                    IAppProvider appProvider = (IAppProvider) Router.getInstance().getProvider("/app/AppProviderImpl");
                    if (!TextUtils.isEmpty(appProvider.getSDCardDirPath())) {
                        sdCardDir = appProvider.getSDCardDirPath();
                        return sdCardDir;
                    }
                }
                sdCardDir = Environment.getExternalStorageDirectory().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sdCardDir == null) {
            sdCardDir = "";
        }
        LOG.d("mSDCardDir: " + sdCardDir);
        return sdCardDir;
    }

    public static String getSdCardPath() {
        return getSdCardDir() + File.separator;
    }

    /**
     * 是否还有剩余的空间
     *
     * @return boolean
     */
    public static boolean hasEnoughSpace() {
        return (SdCardUtil.getAvailableMb() > MIN_SPACE_MB ? true : false);
    }

    public static boolean hasSpaceFor(double size) {
        // The size is in MB and needs a 100 MB margin. For example, a size of 50 requires at least
        // 150 MB free.
        return SdCardUtil.getAvailableMb() >= size + 100;
    }

    public static int getAvailableMb() {
        if (getSdCardDir().equals("")) {
            return 0;
        }
        long sizeMb = 11;
        try {
            StatFs sta = new StatFs(getSdCardPath());
            long blockSize = sta.getBlockSize();
            long availableBlocks = sta.getAvailableBlocks();
            // Block count times block size, then divided by 1024 twice. For example, 1,000,000
            // blocks of 4096 bytes gives 3906 MB after integer division. If StatFs throws, the
            // starting value is returned.
            sizeMb = availableBlocks * blockSize;
            sizeMb = sizeMb / 1024;
            sizeMb /= 1024;
        } catch (Exception e) {
        }
        return (int) sizeMb;
    }

    public static long getAvailableBytes() {
        if (getSdCardDir().equals("")) {
            return 0;
        }
        long sizeBytes = 11;
        try {
            StatFs sta = new StatFs(getSdCardPath());
            long blockSize = sta.getBlockSize();
            long availableBlocks = sta.getAvailableBlocks();
            // Same calculation as getAvailableMb, without the division. An exception also returns
            // the starting value.
            sizeBytes = availableBlocks * blockSize;
        } catch (Exception e) {
        }
        return sizeBytes;
    }

    /**
     * 外部存储设备是否存在。
     *
     * @return true 已存在； false 不存在
     */
    public static boolean isSdCardMounted() {
        return checkSdCardMounted(true);
    }

    /**
     * In cached mode, a stored 1 returns true and a stored 0 returns false without asking the
     * system again. Only -1 triggers a query. Passing false always queries and overwrites the
     * cache.
     */
    public static boolean checkSdCardMounted(boolean pUseCache) {
        if (pUseCache) {
            if (sdCardState > 0) {
                return true;
            }

            if (sdCardState == -1) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdCardState = 1;
                    return true;
                } else {
                    sdCardState = 0;
                }
            }

            return false;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdCardState = 1;
            return true;
        }
        sdCardState = 0;
        return false;
    }
}
