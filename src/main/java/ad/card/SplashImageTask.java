/*
 * Runnable handed to the paste layout's showAd. It draws the render task's bytes into the given
 * image view and then starts the owner's countdown. For interactive ads with valid material, it
 * first refreshes the voice and wifi state and sets the layer alpha to 1.
 */
package ad.card;

import android.widget.ImageView;

import ad.core.AdLog;
import ad.util.AppEnv;

/**
 * 二级视图加载完成后展示素材并开始倒计时
 */
public class SplashImageTask implements Runnable {
    public final SplashRenderTask renderTask;
    public final ImageView imageView;

    public SplashImageTask(SplashRenderTask renderTask, ImageView imageView) {
        this.renderTask = renderTask;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        SplashAd2.showMaterialExt(renderTask.owner, imageView, renderTask.bytes, renderTask.ad);
        if (renderTask.ad.isInteractiveAd() && renderTask.ad.hasValidMaterial()) {
            if (AppEnv.isDebuggable()) {
                AdLog.logInfo("ssp_cache_material  强效开屏有视频 !!!! ");
            }
            SplashAd2.updateVoiceAndWifiExt(renderTask.owner, renderTask.ad);
            SplashAd2.setLayerAlpha(renderTask.owner, 1.f, true);
        }
        // Reached for every ad, interactive or not.
        SplashAd2.startCountdownExt(renderTask.owner);
    }
}
