/*
 * Holds pixel sizes for fixed dp values, computed once from the display density of
 * AdRuntime.getContext() when the class is first loaded. AdRuntime must already have a context by
 * then, and later density changes are not picked up. Each value comes from AdUtils.dpToPx, which
 * adds 1 before truncating.
 */
package ad.core;

import ad.store.AdRuntime;

/**
 * Static fields initialize in declaration order, so the aliases at the bottom read DP_ values that
 * are already computed.
 */
public class AdDimens {

	/**
	 * At density 3.0, DP_1 is 1 × 3.0 + 1 = 4 pixels and DP_4 is 13. At density 1.5, DP_1 is 2.5
	 * truncated to 2.
	 */
	public static final int DP_1 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 1);
	public static final int DP_3 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 3);
	public static final int DP_4 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 4);
	public static final int DP_5 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 5);
	public static final int DP_7 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 7);
	public static final int DP_9 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 9);
	public static final int DP_11 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 11);
	public static final int DP_12 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 12);
	public static final int DP_15 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 15);
	public static final int DP_16 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 16);
	public static final int DP_20 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 20);
	public static final int DP_21 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 21);
	public static final int DP_24 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 24);
	public static final int DP_27 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 27);
	public static final int DP_28 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 28);
	public static final int DP_32 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 32);
	public static final int DP_33 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 33);
	public static final int DP_37 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 37);
	public static final int DP_42 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 42);
	public static final int DP_44 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 44);
	public static final int DP_60 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 60);
	public static final int DP_61 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 61);
	public static final int DP_65 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 65);
	public static final int DP_77 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 77);
	public static final int DP_93 = AdUtils.dpToPx(AdRuntime.getContext().getResources(), 93);

	/** The splash's ad logo (bottom right) and skip button. */
	public static final int LOGO_HEIGHT = DP_12;
	/**
	 * Aliases of the DP_ constants above, so changing one of those values also changes these.
	 */
	public static final int SKIP_HEIGHT = DP_24;
	public static final int SKIP_PADDING_BOTTOM = DP_4;

	/** Margin of the reward video's ad logo and corner radius of its app icon. */
	public static final int DEFAULT_SPACING = DP_5;
}
