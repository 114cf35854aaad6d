package com.torbedor.ireader.zyadsdk.ads.splash;

import android.content.Context;

import com.torbedor.ireader.zyadsdk.ads.view.gif.GifImageView;

/**
 * The GIF layer of the two-level splash (TwoLevelPasteRl).
 */
public class TwoLevelImageView extends GifImageView {

    public TwoLevelImageView(Context context) {
        super(context);
    }
}
