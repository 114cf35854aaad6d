/*
 * Builds a full-size splash ad view from four children, drawn in the order they are added: a GIF
 * image, a header spacer, a video player kept at a 1080:596 ratio, and a corner image. Header size
 * and margins must be set before initViews runs, and only the four-argument constructor does this.
 * showAd shows either the GIF or the header-plus-video pair, chooses the video placement from the
 * template mark, and runs the completion callback either at once or on the first rendered video
 * frame. The pause, mute and toggle methods then drive the same player and report sound changes
 * through runnables the caller supplies.
 */
package com.torbedor.ireader.zyadsdk.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;
import com.torbedor.ireader.zyadsdk.ads.view.gif.GifImageView;

import ad.core.AdLog;

import ad.model.AdData;

import plugin.zhangyue.com.ad_core.R;

import ad.util.AppEnv;

import adplayer.FirstFrameListener;

/**
 * Layout for a two-level splash ad: a GIF image filling the view, a header spacer, a video player
 * and a corner image. showAd decides which of them is visible from the ad data.
 */
public class TwoLevelPasteRl extends RelativeLayout {

    /**
     * Template style ids matched in showAd: "5-7" puts the video below the header spacer,
     * and "5-8" pins it to the bottom with the corner image above it.
     */
    public static final String TYPE_TOP_VIDEO = "5-7";
    public static final String TYPE_BOTTOM_VIDEO = "5-8";

    public VideoPlayer videoPlayer;
    public GifImageView gifImage;
    public ImageView cornerImage;
    public View topView;
    public View.OnClickListener clickListener;

    /**
     * Top margin of the header spacer. initTopViewAndVideo reads it once, and showAd reads it
     * again for non-preloaded "5-7" ads.
     */
    public int topMargin;
    /**
     * Header spacer height in pixels, fixed when the views are built. It stays 0 when the view is
     * created through the attribute constructors.
     */
    public int topHeight;

    /**
     * Header top margin that showAd uses instead of topMargin when the ad data is preloaded.
     */
    public int alternateTopMargin;

    public TwoLevelPasteRl(Context context) {
        this(context, null);
    }

    public TwoLevelPasteRl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Used for inflation. topHeight, topMargin and alternateTopMargin stay 0 here, so the header
     * spacer is built with zero height and no margin.
     */
    public TwoLevelPasteRl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Assigns the header sizes before initViews, because initTopViewAndVideo reads topHeight and
     * topMargin when it creates the spacer's layout params.
     */
    public TwoLevelPasteRl(Context context, int headerHeight, int headerMargin, int headerMarginPreload) {
        super(context);
        this.topHeight = headerHeight;
        this.topMargin = headerMargin;
        this.alternateTopMargin = headerMarginPreload;
        initViews(context);
    }


    private void initCornerImage(Context context) {
        cornerImage = new ImageView(context);
        cornerImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(cornerImage);
    }

    private void initGif(Context context) {
        // The GIF is full-size, bottom-aligned and center-cropped, so it covers the whole layout
        // behind the children added after it.
        gifImage = new TwoLevelImageView(context);
        gifImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((LayoutParams) (gifImage.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(gifImage);
    }

    private void initTopViewAndVideo(Context context) {
        // header
        topView = new View(context);
        // This id lets showAd place the video BELOW the spacer.
        topView.setId(R.id.two_level_top_view);
        topView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, topHeight));
        ((LayoutParams) (topView.getLayoutParams())).topMargin = topMargin;
        addView(topView);


        // video, kept at a 1080:596 aspect ratio
        videoPlayer = new VideoPlayer(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Height follows the measured width at 596/1080, and the parent's height
                // constraint is ignored. A 1080 px width gives 596, and a 720 px width gives 397
                // after truncation.
                float videoWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int videoHeight = (int) (videoWidth * 596 / 1080F);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        videoPlayer.setId(R.id.two_level_video_view);
        videoPlayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoPlayer.setPlayerType(111);
        addView(videoPlayer);
    }

    /**
     * Add order is also drawing order, so the GIF lies at the back and the corner image in front.
     */
    private void initViews(Context context) {
        initGif(context);
        initTopViewAndVideo(context);
        initCornerImage(context);
    }

    /**
     * True when the resolved template's mark equals type. A null mark yields false, because equals
     * is called on type.
     */
    private boolean isNew(AdData adData, String type) {
        return type.equals(adData.templates.resolveDelegate().mark);
    }

    private boolean checkViewNotNull() {
        if (gifImage == null || videoPlayer == null || topView == null || cornerImage == null)
            return false;
        return true;
    }

    /**
     * Only the GIF and the video receive the listener. A null argument is ignored, which leaves
     * any earlier listeners in place.
     */
    public void setCallback(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            gifImage.setOnClickListener(onClickListener);
            videoPlayer.setOnClickListener(onClickListener);
        }
    }

    public void setMuted(boolean isMute) {
        if (videoPlayer != null) {
            videoPlayer.setMuted(isMute);
        }
    }

    /**
     * Returns without running the callback if adData is null or any child is missing. Otherwise
     * the callback runs on every branch: at once for download ads, for unknown ad kinds and for
     * interactive ads without valid material, and only on the first rendered frame when a video is
     * played.
     */
    public void showAd(AdData adData, Runnable completeCallback) {
        if (adData == null || !checkViewNotNull())
            return;
        ((LayoutParams) cornerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((LayoutParams) cornerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Download ads show only the GIF. Without raw bytes nothing in the layout becomes visible,
        // but the callback still runs.
        if (adData.isDownloadAd()) {
            gifImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.INVISIBLE);
            topView.setVisibility(View.INVISIBLE);
            if (adData.rawBytes != null) {
                gifImage.setGifData(adData.rawBytes);
            } else {
                gifImage.setVisibility(View.INVISIBLE);
            }

            if (completeCallback != null) {
                completeCallback.run();
            }
        } else if (adData.isInteractiveAd()) {
            if (adData.hasValidMaterial()) {
                gifImage.setVisibility(View.INVISIBLE);
                videoPlayer.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
                // Template "5-7" stacks the video under the header spacer and switches the
                // spacer's top margin to alternateTopMargin for preloaded ads. Template "5-8" pins
                // the video to the bottom and moves the corner image just above it by clearing its
                // bottom rule. Other marks add no rule.
                if (isNew(adData, TYPE_TOP_VIDEO)) {
                    ((LayoutParams) videoPlayer.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.two_level_top_view);
                    ((RelativeLayout.LayoutParams) topView.getLayoutParams()).topMargin = adData.isPreloaded ? alternateTopMargin : topMargin;

                } else if (isNew(adData, TYPE_BOTTOM_VIDEO)) {
                    ((RelativeLayout.LayoutParams) videoPlayer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) cornerImage.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.two_level_video_view);
                    ((RelativeLayout.LayoutParams) cornerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) cornerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }
                // The listener removes itself after the first frame, so the completion callback
                // runs only once per playback.
                videoPlayer.setFirstFrameListener(new FirstFrameListener() {
                    @Override
                    public void onFirstFrame() {
                        if (AppEnv.isDebuggable()) {
                            AdLog.logInfo("ssp_cache_material  强效开屏有视频 onRenderedFirstFrame ！！！！ ");
                        }
                        if (completeCallback != null) {
                            completeCallback.run();
                        }
                        videoPlayer.setFirstFrameListener(null);
                    }
                });
                videoPlayer.setMuted(adData.isSound());
                String path = adData.templates.resolveDelegate().getVideoUrl();
                videoPlayer.setVideoSource(path, true, false, null);
                videoPlayer.start();
            } else if (completeCallback != null) {
                completeCallback.run();
            }
        } else {
            if (completeCallback != null) {
                completeCallback.run();
            }
        }
    }

    public ImageView getCoverImageView() {
        return cornerImage;
    }

    /**
     * The callback fires only when sound was on, just before the player is muted. The video is
     * paused in either case.
     */
    public void pauseVideo(Runnable pasteCloseCallback) {
        if (videoPlayer != null) {
            if (!videoPlayer.isMute()) {
                if (pasteCloseCallback != null) {
                    pasteCloseCallback.run();
                }
                setMuted(true);
            }
            videoPlayer.pause();
        }
    }

    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Hides all four children. showAd sets visibility again for the branch it takes.
     */
    public void reset() {
        if (!checkViewNotNull())
            return;
        topView.setVisibility(View.INVISIBLE);
        videoPlayer.setVisibility(View.INVISIBLE);
        gifImage.setVisibility(View.INVISIBLE);
        cornerImage.setVisibility(View.INVISIBLE);
    }

    /**
     * pasteSoundOn runs when the player is muted and is about to be unmuted, and pasteSoundOff
     * runs in the opposite case. Both run before the mute state flips.
     */
    public void toggleMute(Runnable pasteSoundOn, Runnable pasteSoundOff) {
        if (videoPlayer != null) {
            if (videoPlayer.isMute()) {
                if (pasteSoundOn != null) {
                    pasteSoundOn.run();
                }
            } else {
                if (pasteSoundOff != null) {
                    pasteSoundOff.run();
                }
            }
            videoPlayer.setMuted(!videoPlayer.isMute());
        }
    }
}
