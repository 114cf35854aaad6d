/*
 * Sets the owner's bottom bar margin, then renders the splash material. Eyes-open ads go through
 * the paste layout with a SplashImageTask, which later shows the bytes and starts the countdown.
 * Other ads are drawn into the cover view and the countdown starts at once.
 */
package ad.card;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.core.AdDimens;
import ad.model.AdData;

/**
 * 布局完成后渲染开屏素材
 */
public class SplashRenderTask implements Runnable {
    public final SplashAd2 owner;
    public final AdData ad;
    public final byte[] bytes;

    public SplashRenderTask(SplashAd2 owner, AdData ad, byte[] bytes) {
        this.owner = owner;
        this.ad = ad;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        // A null bottom bar skips rendering entirely, and a null ad leaves only the margin set.
        if (SplashAd2.getBottomBar(owner) != null) {
            ((RelativeLayout.LayoutParams) SplashAd2.getBottomBar(owner).getLayoutParams()).topMargin =
                    owner.isInterstitial()
                            ? AdDimens.DP_37
                            : AdDimens.DP_21;

            if (ad != null) {
                ImageView imageView = SplashAd2.getCoverView(owner);
                // If the paste layout is null here, nothing is shown and no countdown starts.
                if (ad.isEyesOpen()) {
                    if (SplashAd2.getPasteLayout(owner) != null) {
                        imageView = SplashAd2.getPasteLayout(owner).getCoverImageView();
                        SplashAd2.getPasteLayout(owner).showAd(ad, new SplashImageTask(this, imageView));
                    }
                } else {
                    SplashAd2.showMaterialExt(owner, imageView, bytes, ad);
                    SplashAd2.startCountdownExt(owner);
                }
            }


        }

    }
}
