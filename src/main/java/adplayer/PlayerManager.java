/*
 * Process-wide holder of two VideoPlayer references, the active player and a backup. A player
 * claims the active slot through switchTo, which pauses or releases the existing backup by
 * comparing URLs. Players leave through releasePlayer or unregisterPlayer, and the remaining
 * methods pause, stop or release whichever players the slots hold.
 */
package adplayer;

import android.text.TextUtils;

import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;

/**
 * 单例播放状态管理
 * 管理主/备播放器
 */

public class PlayerManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile PlayerManager sInstance;

    public VideoPlayer mActivePlayer;//当前播放
    public VideoPlayer mBackupPlayer;//备播放

    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }//getInstance end.

    public VideoPlayer getActivePlayer() {
        return mActivePlayer;
    }

    public VideoPlayer getBackupPlayer() {
        return mBackupPlayer;
    }

    public boolean isActivePlayerAvailable() {
        if (null != mActivePlayer && mActivePlayer.isPlayable())
            return mActivePlayer.isFullScreen();
        else
            return false;
    }

    public void releaseBackupPlayer() {
        if (null != mBackupPlayer) {
            mBackupPlayer.release();
            mBackupPlayer = null;
        }
    }

    /**
     * 描述：终极清理
     */
    public void releaseAll() {
        if (null != mActivePlayer) {
            mActivePlayer.release();
            mActivePlayer = null;
        }

        if (null != mBackupPlayer) {
            mBackupPlayer.release();
            mBackupPlayer = null;
        }

        if (null != sInstance) {
            // Dropping the singleton makes the next getInstance build a new manager with empty
            // slots.
            sInstance = null;
        }
    }// release end.

    public void clearBackupPlayer() {
        if (null != mBackupPlayer) {
            mBackupPlayer.release();
            mBackupPlayer = null;
        }
    }// clear end.

    public void releasePlayer(VideoPlayer currentPlayer) {
        // One player can fill both slots; then it is released here, and the active branch below
        // finds no backup left to release.
        if (mBackupPlayer == currentPlayer) {
            // 备播 = 当前
            clearBackupPlayer();
        }

        // For the active player only the backup is released; the active reference itself stays
        // set.
        if (mActivePlayer == currentPlayer) {
            // 主播 = 当前
            releaseBackupPlayer();
        }
    }// releasePlayer end.

    public void resetActivePlayer() {
        if (null != mActivePlayer
                && (mActivePlayer.isAdInProgress() || mActivePlayer.isBuffering() || mActivePlayer.canRecover())) {
            mActivePlayer.stop();
        }
    }

    public void switchTo(VideoPlayer currentPlayer) {
        switchPlayer(currentPlayer, true);
    }

    /**
     * 描述：切换播放器、释放掉备播视频播放view
     *
     * @param currentPlayer 当前视频播放view
     */
    public void switchPlayer(VideoPlayer currentPlayer, boolean isSwitch) {
        if (isSwitch) {
            if (mBackupPlayer != null) {
                if (currentPlayer != null) {
                    String backUrl = mBackupPlayer.getUrl();
                    String currentUrl = currentPlayer.getUrl();
                    if (!TextUtils.isEmpty(backUrl) && !TextUtils.isEmpty(currentUrl)) {
                        // The same URL ignoring case keeps the backup and pauses it (backup
                        // "v.mp4", current "V.MP4"); a different URL releases it and empties the
                        // slot. If either URL is empty the backup is left as it is.
                        if (currentUrl.equalsIgnoreCase(backUrl)) {
                            mBackupPlayer.pause();
                        } else {
                            releaseBackupPlayer();
                        }
                    }
                } else {
                    mBackupPlayer.pause();
                }
            }
        }

        // An empty backup slot takes the new player, so after the first switchTo both slots hold
        // the same player.
        if (mBackupPlayer == null) {
            mBackupPlayer = currentPlayer;
        }
        mActivePlayer = currentPlayer;
    }// switchPlayer end.

    public void unregisterPlayer(VideoPlayer player) {
        // Only forgets the references; unlike releasePlayer it releases nothing.
        if (mBackupPlayer == player) {
            mBackupPlayer = null;
        }
        if (mActivePlayer == player) {
            mActivePlayer = null;
        }
    }

    public void pauseActivePlayer() {
        if (mActivePlayer != null && (mActivePlayer.isPlaying() || mActivePlayer.isPreparing())) {
            mActivePlayer.pause();
        }
    }

}
