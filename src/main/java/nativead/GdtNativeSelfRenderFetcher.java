package nativead;

import ad.config2.PlacementCfg;
import ads.csj.GdtSelfRenderFetcher;

/**
 * GDT self-render fetcher for type-2 full-screen placements; it loads through the same GDT
 * native (NativeUnifiedAD) path as GdtSelfRenderFetcher.
 */
public class GdtNativeSelfRenderFetcher extends GdtSelfRenderFetcher {

    public GdtNativeSelfRenderFetcher(String asSourceId, PlacementCfg placementCfg) {
        super(asSourceId, placementCfg);
    }
}
