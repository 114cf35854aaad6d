package com.torbedor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.app.account.api.IAccount;
import com.torbedor.ireader.zyadsdk.ads.RewardVideoAdActivity;
import com.torbedor.tv.view.BottomTabView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.AdServer;
import server.EvaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the app as a person would, in its host, Robolectric. The manifest's
 * EvaApplication starts, then the launcher MainActivity; each screen is saved as a PNG under target/start/ and its
 * visible text printed; then it goes on as the user would: agree to the privacy terms, look at the main page, open
 * the theatre tab and the coin-task sheet; then the demo page and each of its buttons, and the ad layer as hosts call
 * it (house splash, reward video, banner, landing page and an app download from it). The app's server and ad server are the local
 * stand-ins, started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        EvaServer server = EvaServer.start();
        AdServer adServer = AdServer.start();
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

            // The coin-task sheet, as the plugin pages open it through its route.
            androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                    com.torbedor.router.api.Router.getInstance().getFragment("/main/web/coinTask/");
            sheet.show(activity.getSupportFragmentManager(), "coin_task");
            idle(500);
            screen("3-coin-task", activity);
            sheet.getDialog().findViewById(R.id.coin_h5_back).performClick();
            idle(300);

            // The demo page: a launch with MainActivity.EXTRA_DEMO, then each of its buttons in turn.
            Intent demoIntent = new Intent(activity, MainActivity.class).putExtra(MainActivity.EXTRA_DEMO, true);
            MainActivity demo = Robolectric.buildActivity(MainActivity.class, demoIntent).setup().get();
            idle(300);
            screen("4-demo", demo);
            String[] buttons = {"点击加载网络图片", "点击测试网络请求", "点击显示广告", "点击进入阅读页", "点击进入插件页面"};
            for (int i = 0; i < buttons.length; i++) {
                demo = Robolectric.buildActivity(MainActivity.class, demoIntent).setup().get();
                idle(300);
                press(demo, buttons[i]);
                idle(1500);
                if (buttons[i].equals("点击显示广告")) {
                    waitForAd(demo);
                }
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast()
                        + ", next activity: " + shadowOf(demo).getNextStartedActivity());
                screen("5-demo-" + (i + 1), demo);
            }
            press(demo, "点击进入主页");
            idle(500);
            screen("6-demo-enter-main", demo);
            houseSplash();
            rewardVideo(demo, adServer);
            bannerAndLanding();
        } finally {
            adServer.stop();
            server.stop();
        }
    }

    /**
     * The splash of the house SSP (the app's only ad source) as a splash screen loads it through
     * SspAdManager.loadSplashAd into its container, once its image is in; the listener's calls are printed.
     */
    private static void houseSplash() throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null) {
            popup.dismiss();
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout container = new android.widget.FrameLayout(host);
        host.setContentView(container);
        ad.listener.SplashAdListener listener = (ad.listener.SplashAdListener) java.lang.reflect.Proxy.newProxyInstance(
                AppStart.class.getClassLoader(), new Class<?>[] {ad.listener.SplashAdListener.class}, (proxy, method, args) -> {
                    System.out.println("splash listener: " + method.getName());
                    return null;
                });
        ad.core2.SspAdManager.loadSplashAd("SCREEN", "", host, container, null, 3000, 0, listener);
        idle(2000);
        screen("7-house-splash", host);
    }

    /**
     * The house SSP's banner (SspAdManager.loadBannerAd) at the bottom of the main page, drawn from its image and
     * title, then its click, which opens the landing page in ADActivity.
     */
    private static void bannerAndLanding() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            idle(200);
        }
        android.widget.LinearLayout slot = new android.widget.LinearLayout(main);
        slot.setOrientation(android.widget.LinearLayout.VERTICAL);
        slot.setBackgroundColor(Color.WHITE);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(slot, new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        java.util.List<ad.render.BaseAd> fetched = new java.util.ArrayList<>();
        ad.core2.SspAdManager.loadBannerAd("INSERTCONTENT_BOTTOM", main, slot, new ad.listener.BannerAdListener() {
            @Override
            public void onAdFetched(java.util.List<ad.render.BaseAd> ads) {
                fetched.addAll(ads);
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("banner failed: " + code + " " + msg);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (fetched.isEmpty() && System.currentTimeMillis() < end) {
            idle(50);
        }
        if (fetched.isEmpty()) {
            return;
        }
        ad.model.NativeAdData2 banner = ((ads.selfrender.SelfRenderVideoAd) fetched.get(0)).adData;
        TextView title = new TextView(main);
        title.setText(banner.getTitle());
        slot.addView(title);
        android.widget.ImageView image = new android.widget.ImageView(main);
        image.setAdjustViewBounds(true);
        slot.addView(image, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ad.image.ImageCache.getInstance().loadImage(banner.getFirstSrcUrl(), new ad.image.ImageCache.Callback() {
            @Override
            public void onSuccess(String url, byte[] bytes, boolean cached) {
                image.setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            @Override
            public void onError(String url, ad.config2.KeyValue error) {
                System.out.println("banner image failed: " + error.getKey());
            }

            @Override
            public void onProgress(long length) {
            }
        });
        idle(1000);
        // Its exposure, as the banner's data hands it on: the ad's impression trackers.
        banner.restoreState(null, "INSERTCONTENT_BOTTOM");
        screen("9-banner", main);
        // Past the banner's 30 s refresh the page runs on with the banner on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
        idle(500);
        screen("9-banner-after-30s", main);

        // The click as the banner's data hands it on: the ad's deep link has no app here, so the landing page.
        banner.saveState(null);
        idle(500);
        Intent landing = shadowOf(main).getNextStartedActivity();
        System.out.println("banner click opens: " + landing);
        if (landing != null) {
            Activity page = Robolectric.buildActivity(com.torbedor.ireader.zyadsdk.ads.ADActivity.class, landing).setup().get();
            idle(500);
            android.webkit.WebView web = page.findViewById(plugin.zhangyue.com.ad_core.R.id.wv_load_ad);
            System.out.println("landing page loads: " + shadowOf(web).getLastLoadedUrl());
            screen("10-landing", page);
            apkDownload(page, web);
        }
    }

    /**
     * An app link on the landing page: ADActivity asks first, then ApkDownloadService downloads the advertised app
     * from the ad server and hands it to the installer (or first to the screen that grants installing apps).
     */
    private static void apkDownload(Activity page, android.webkit.WebView web) throws Exception {
        String apk = System.getProperty(AdServer.HOST_PROPERTY) + "/apk/ad-app.apk";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk);
        idle(300);
        screen("11-download-ask", page);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        Intent download = shadowOf(page).getNextStartedService();
        System.out.println("download service: " + download);
        Robolectric.buildService(com.torbedor.ireader.zyadsdk.comm.ApkDownloadService.class, download)
                .create().startCommand(0, 1);
        idle(3000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + ", next: "
                + shadowOf(page.getApplication()).getNextStartedActivity());
    }

    /**
     * The house reward video as a host activity asks for it (ad.media.RewardVideoManager at REWARD_VIDEO): its
     * screen a few seconds into the video. Robolectric's player needs the video registered and the surface handed
     * over, as the platform would.
     */
    private static void rewardVideo(Activity host, AdServer adServer) throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adServer.url() + "/media/reward_video.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        ad.media.RewardVideoManager.getInstance().createLoader(host, "REWARD_VIDEO", "", new event.AdEventListener() {
        });
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(host).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        org.robolectric.android.controller.ActivityController<RewardVideoAdActivity> screen = Robolectric.buildActivity(
                RewardVideoAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RewardVideoAdActivity video = screen.get();
        video.videoPlayer.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle(1000);
        }
        screen("8-reward-video", video);
        // The user leaves the reward screen for the next ones.
        screen.pause().stop().destroy();
    }

    /** Clicks the view whose text is TEXT. */
    private static void press(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        System.out.println("press " + text);
        found.get(0).performClick();
    }

    /** Runs the main looper with its clock (up to 10 s) until the demo page's ad shows its picture. */
    private static void waitForAd(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
            views.add(activity.getWindow().getDecorView());
            while (!views.isEmpty()) {
                View view = views.poll();
                if (view instanceof android.widget.ImageView && view.getParent() instanceof com.zy.base_module.render.SelfRenderContainer
                        && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                    return;
                }
                for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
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
