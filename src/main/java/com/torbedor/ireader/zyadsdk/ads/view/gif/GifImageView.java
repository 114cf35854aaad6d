package com.torbedor.ireader.zyadsdk.ads.view.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Image view that plays GIF bytes. Where the platform has no animated decoder (below Android 9),
 * or the bytes don't decode as an animation, the first frame is shown still.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public void setGifData(byte[] data) {
        if (data == null || data.length == 0) {
            setImageDrawable(null);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
                setImageDrawable(drawable);
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
                return;
            } catch (IOException e) {
                // falls back to the still frame below
            }
        }
        setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
