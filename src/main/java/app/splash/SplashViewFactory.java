/*
 * Chooses the splash view type from the "SCREEN" ad strategy. If that strategy exists with a
 * position config whose taskKey equals "YES" ignoring case, a GroupRenderSplashView is built;
 * otherwise a SelfRenderSplashView is built.
 */
package app.splash;

import android.content.Context;

import com.torbedor.we.valueadded.ssp.core.splash.BaseRenderSplashView;
import com.torbedor.we.valueadded.ssp.core.splash.GroupRenderSplashView;
import com.torbedor.we.valueadded.ssp.core.splash.SelfRenderSplashView;

import ad.config2.SlotCfg;
import ad.core2.SspAdManager;

public class SplashViewFactory {
    public BaseRenderSplashView createSplashView(Context activity) {
        SlotCfg config = null;
        if (SspAdManager.getStrategy("SCREEN") != null) {
            config = SspAdManager.getStrategy("SCREEN").getPosCfg();
        }
        // A missing strategy, a missing config, or any other taskKey, including null, falls back
        // to the self-render view.
        boolean useGroupSelfRenderAd = config != null && "YES".equalsIgnoreCase(config.taskKey);
        if (useGroupSelfRenderAd) {
            return new GroupRenderSplashView(activity);
        }
        return new SelfRenderSplashView(activity);
    }
}
