/*
 * Callbacks a video ad sends to its host: display, start, progress, pause and resume, mute and
 * full-screen changes, clicks with tracking URLs, completion, skip, error, timeout, close and
 * dismissal.
 */
package adplayer;

import android.view.View;

/**
 * 视频广告事件监听器
 * 定义视频广告播放过程中各种事件的回调接口
 *
 */
public interface VideoEventListener {

    void onShow();

    void onVideoStart();

    void onProgress(int millis);

    void complete();

    void skip();

    void onFullScreenChanged(boolean isFullScreen);

    void onMuteChanged(boolean isMuted);

    void error();

    void onTimeout();

    void pause();

    void resume();

    /**
     * The only optional callback; implementers may leave it out.
     */
    default void onExitFullScreen() {
    }

    void onPrepared();

    void onReplay();

    void onAdClick(View view, String paramUrlClick, String paramUrlClickid, String paramUrlDestination, String adClickPos);

    void close();

    void onDismiss();

}
