/*
 * Video player that shows a blurred copy of the thumbnail behind the video until playback starts.
 * setThumbnail installs the blur as the container background, isFullScreen puts it back while the
 * bitmap is still usable, and onStart or hideControls switch to black, with onStart also recycling
 * the bitmap. The layout is recomputed on full-screen checks and on hide, using the screen size
 * when playable and the measured size otherwise.
 */
package adplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;

import ad.core.AdLog;
import ad.util.AppEnv;
import ad.util.DeviceInfo;

public class BlurVideoPlayer extends VideoPlayer {

    /**
     * Blurred thumbnail owned by this view; it is null from onStart onward, or until setThumbnail
     * creates one.
     */
    public Bitmap mBlurBitmap;

    public BlurVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        container = new FrameLayout(context);// 外层容器
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    /**
     * 回收模糊背景
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mBlurBitmap != null) {
            container.setBackgroundColor(Color.BLACK);
            // Recycled and nulled so that isFullScreen falls back to black instead of using a
            // freed bitmap.
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }
    }

    @Override
    public void setThumbnail(Bitmap bitmap) {
        if (controller == null) return;
        if (bitmap == null) return;

        controller.setCoverBitmap(bitmap);
        // View.setBackground needs API 16 (JELLY_BEAN); older devices get plain black and no blur
        // is made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mBlurBitmap = PluginRely.getBlurBitmap(bitmap, 32, 10);// 模糊图片
            container.setBackground(new BitmapDrawable(getResources(), mBlurBitmap));
        } else {
            container.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public boolean isFullScreen() {
        boolean isFullScreen = super.isFullScreen();
        updateLayout();// 控件+surface布局
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && mBlurBitmap != null
                && !mBlurBitmap.isRecycled()) {
            container.setBackground(new BitmapDrawable(getResources(), mBlurBitmap));
        } else {
            container.setBackgroundColor(Color.BLACK);
        }
        return isFullScreen;
    }

    @Override
    public void hideControls() {
        super.hideControls();

        updateLayout();// 控件+surface布局
        container.setBackgroundColor(Color.BLACK);
    }

    private void updateLayout() {
        int w;
        int h;
        // Playable players size to the screen, swapped when not portrait: a 1080x1920 screen gives
        // 1080x1920 in portrait and 1920x1080 otherwise.
        if (isPlayable()) {
            if (portrait) {
                w = DeviceInfo.getScreenWidth(getContext());
                h = DeviceInfo.getScreenHeight(getContext());
            } else {
                w = DeviceInfo.getScreenHeight(getContext());
                h = DeviceInfo.getScreenWidth(getContext());
            }
        } else {
            w = measuredWidth;
            h = measuredHeight;
        }

        int videoW = videoWidth;
        int videoH = videoHeight;

        // aspectMode 0 fits the video into w x h; any other value uses ratio-based sizing.
        if (aspectMode == 0) {
            adaptVideoSizeFit(videoW, videoH, w, h);
        } else {
            adaptVideoSizeRatio(videoW, videoH, w, h);
        }
    }

    /**
     * @param msec The offset in milliseconds from the start to seek to
     */
    @Override
    public void seekTo(long msec) {
        // Outside a playback state the target is kept in seekWhenPrepared; a direct seek resets it
        // to 0 so it is not applied again.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public void start() {
        // Acts only in STATE_IDLE (isError() reads IDLE): the player is made active before the new
        // player and texture are created.
        if (isError()) {
            PlayerManager.getInstance().switchTo(this);
            initPlayer();
            initTextureView();
            addTextureView();
        } else {
            // Calls outside the idle state are ignored and are logged only in debuggable builds.
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("VideoPlayer只有在mCurrentState == STATE_IDLE时才能调用start方法.");
            }
        }
    }// start end.

}
