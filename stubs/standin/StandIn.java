/*
 * The shared helper of the third-party ad SDK stand-ins in stubs/ (Baidu, CSJ, Kuaishou, iQiyi,
 * Tencent GDT, Klevin): the main-thread handler the SDKs call back on, and the values each ad is
 * built from its request (code or position id, index). Not part of any SDK's own surface.
 */
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Price (eCPM) in fen, a fixed function of a code or position id (100..999). */
    public static int price(String id) {
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            h = h * 31 + id.charAt(i);
        }
        return 100 + Math.floorMod(h, 900);
    }

    /**
     * eCPM in fen, a fixed function of a numeric position id (100..999); the Kuaishou stand-ins'
     * own formula, not the same as price(String.valueOf(posId)).
     */
    public static int ecpm(long posId) {
        return 100 + (int) Math.floorMod(posId * 31L + 17L, 900L);
    }

    /** A local image address, named by the SDK's prefix; the stand-ins never reach the network. */
    public static String imageUrl(String sdk, String id, int index, String kind) {
        return "file:///android_asset/standin/" + sdk + "_" + id + "_" + index + "_" + kind + ".png";
    }

    public static String imageUrl(String sdk, long id, int index, String kind) {
        return imageUrl(sdk, String.valueOf(id), index, kind);
    }

    /** The plain view an ad shows in: its title on an empty frame. */
    public static View adView(Context context, String title) {
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(title);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** Runs r once v is on screen (at once, on the main thread, if it already is). */
    public static void whenAttached(View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
