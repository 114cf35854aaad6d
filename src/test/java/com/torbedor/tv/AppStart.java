package com.torbedor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.app.account.api.IAccount;
import com.torbedor.tv.view.BottomTabView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.EvaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the app as a person would, in its host, Robolectric. The manifest's
 * EvaApplication starts, then the launcher MainActivity; each screen is saved as a PNG under target/start/ and its
 * visible text printed; then it goes on as the user would: agree to the privacy terms, look at the main page, open
 * the theatre tab. The app's server is the local stand-in, started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        EvaServer server = EvaServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(500);
            screen("1-privacy", activity);

            ShadowDialog.getLatestDialog().findViewById(R.id.Id_privacy_agree).performClick();
            long end = System.currentTimeMillis() + 10000;
            while (com.torbedor.app.account.api.AccountKt.account().getStatus() != IAccount.AccountStatus.VISIT
                    && System.currentTimeMillis() < end) {
                idle(50);
            }
            idle(1000);
            System.out.println("account: " + com.torbedor.app.account.api.AccountKt.account().getStatus()
                    + " user " + com.torbedor.app.account.api.AccountKt.account().getName());
            screen("2-main", activity);

            Dialog popup = ShadowDialog.getLatestDialog();
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                idle(200);
            }
            BottomTabView tabs = activity.findViewById(R.id.tab_bottom_container);
            tabs.getChildAt(1).performClick();
            idle(500);
            screen("3-theatre-tab", activity);
        } finally {
            server.stop();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Saves the activity's window with any dialog on top as target/start/NAME.png and prints its text. */
    private static void screen(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        StringBuilder text = new StringBuilder();
        collectText(decor, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
            text.append("  [dialog]\n");
            collectText(dialogDecor, text);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + name + " (" + png.getPath() + ")\n" + text);
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
