package ad.csj;

import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.List;

/**
 * The Kuaishou wrapper for the extra (video) slots: when the ad has a video cover, that cover is
 * the picture shown.
 */
public class KsExtraNativeAdWrapper extends KsNativeAdWrapper {

    public KsExtraNativeAdWrapper(KsNativeAd nativeAd) {
        super(nativeAd);
    }

    @Override
    public List<KsImage> getImages() {
        List<KsImage> images = super.getImages();
        KsImage cover = nativeAd != null ? nativeAd.getVideoCoverImage() : null;
        if (cover != null) {
            images.add(0, cover);
        }
        return images;
    }
}
