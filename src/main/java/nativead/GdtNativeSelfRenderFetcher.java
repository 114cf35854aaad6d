package nativead;

import ad.config2.PlacementCfg;
import ads.csj.GdtSelfRenderFetcher;

/**
 * The gdt self-render fetcher for full-screen type-2 placements. It requests and wraps the GDT
 * native ad as GdtSelfRenderFetcher does; the placement's own flags carry the full-screen style.
 */
public class GdtNativeSelfRenderFetcher extends GdtSelfRenderFetcher {

    public GdtNativeSelfRenderFetcher(String sourceId, PlacementCfg placementCfg) {
        super(sourceId, placementCfg);
    }
}
