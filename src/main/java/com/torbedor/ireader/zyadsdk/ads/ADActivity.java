/*
 * Shows an ad landing page in a WebView and, for video ads, a video player and download tool bar
 * above it. onCreate reads the AdData from the intent extra "adinfo", builds the title bar, the
 * WebView and, when needed, the player, then loads one of adInfo.dUrls with custom request
 * headers. The WebViewClient and WebChromeClient callbacks share the fields wakeUp, loadError,
 * pageLoaded, errorCode and reported, and onPageFinished uses them to choose between a success
 * report, a failure report and a fallback deep link. Player events arrive through
 * VideoEventListener and are forwarded to AdReporter together with the current position and
 * duration. The lifecycle methods pause, release or resume the player held by PlayerManager and
 * register or unregister the network listener under the key "ADActivity".
 */
package com.torbedor.ireader.zyadsdk.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayer;
import com.torbedor.ireader.zyadsdk.ads.video.player.VideoPlayerController;
import com.torbedor.ireader.zyadsdk.ads.video.player.ZyNewH5PlayController;
import com.torbedor.ireader.zyadsdk.ads.view.VideoPlayFrameLayout;
import com.torbedor.utils.LOG;

import ad.config2.KeyValue;
import ad.config2.MiniProgram;
import ad.core.AdClickHandler;
import ad.core.AdLog;
import ad.core.AdReporter;
import ad.core.AdUtils;
import ad.core.NotchUtils;
import ad.image.ImageCache;
import ad.listener.LocalListenerManager;
import ad.model.AdData;
import ad.net.HttpClient;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import ad.util.AppUtils;
import adplayer.BlurVideoPlayer;
import adplayer.PlayerManager;
import adplayer.VideoEventListener;
import sdk.report.EventReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.zhangyue.com.ad_core.R;

public class ADActivity extends Activity
        implements VideoEventListener, View.OnClickListener, LocalListenerManager.ListenerCallback {
    /**
     * Deserialized from the launching intent and possibly null; most readers guard against null,
     * and the video paths only run when isVideoAd has already confirmed it is present.
     */
    public AdData               adInfo;

    public WebView              webView;
    public WebSettings          webSettings;
    public RelativeLayout       titleBar;
    public ImageView            backButton;
    public TextView             titleView;

    public VideoPlayer          player;
    public VideoPlayerController playerController;
    /**
     * True for video ads (set in initTitleBar); onFullScreenChanged reads it to restore the title
     * bar after leaving full screen.
     */
    public boolean              hideTitleBar;
    public ImageView            closeButton;
    /**
     * Set in onBackPressed just before finishing and read in onPause to choose between releasing
     * and pausing the player; onRestart clears it.
     */
    public boolean              backPressed;
    /**
     * Captured in onPause when the activity is not being left by back; onRestart resets the active
     * player only when it is true.
     */
    public boolean              wasPlaying;

    public View                 toolBar;
    public ImageView            apkIcon;
    public TextView             downloadButton;
    public TextView             outDownloadButton;
    public boolean              miniProgramAd;
    /**
     * Result of the most recent deep-link attempt; when true, shouldOverrideUrlLoading blocks the
     * WebView load and onPageFinished skips its fallback deep link.
     */
    public boolean              wakeUp;
    /**
     * Code of the last HTTP or resource error, kept as a string; it falls back to "222" or "223"
     * when the API level gives no real code and is sent with the failure report.
     */
    public String               errorCode;
    /**
     * Cleared at every page start; set by the selected network errors in onReceivedError or, below
     * API 23, by an error-like page title.
     */
    public boolean              loadError;
    /**
     * Becomes true when load progress reaches 100 and is cleared at each page start;
     * onPageFinished reports nothing unless it is true.
     */
    public boolean              pageLoaded;
    /**
     * Ensures the fallback deep link in onPageFinished is opened at most once for the life of this
     * activity.
     */
    public boolean              reported;

    /**
     * Uses the same key that onPause unregisters and onRestart registers again, so all three calls
     * must keep it identical.
     */
    private void registerNetworkListener() {
        LocalListenerManager.getInstance(getApplicationContext()).register("ADActivity", this);
    }

    /**
     * Callable from page script through the JavaScript interface added in initWebView, and only
     * while JavaScript is enabled between onResume and onStop.
     */
    @JavascriptInterface
    public void showToast(String msg) {
        PluginRely.showToast(msg);
    }

    /**
     * Only the action "toWeMiniProgram" is handled: its "Data" object replaces adInfo.miniProgram,
     * and the ad config is then asked to launch it, with the result logged. For example,
     * {"Action":"other"} does nothing, and malformed JSON ends in the empty catch.
     */
    @JavascriptInterface
    public void doCommand(String json) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_wx_mini", "do_command " + json);
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String action = jsonObject.optString("Action");
                if ("toWeMiniProgram".equals(action)) {
                    // getJSONObject throws when "Data" is absent, so such a command stops here and
                    // never reaches the launch.
                    JSONObject data = jsonObject.getJSONObject("Data");
                    if (data != null && adInfo != null) {
                        adInfo.miniProgram = MiniProgram.fromJson(data);
                    }
                    if (adInfo != null) {
                        LOG.E("ssp_wx_mini", " launchSuccess " + AdRuntime.getInstance().getAdConfig()
                                .launchMiniProgram(getBaseContext(), adInfo.miniProgram));
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Resolves the named class by reflection, calls its static getAppContext and returns that
     * context's resources. Any exception (class or method missing, a null context, a failed cast)
     * falls back to the activity's own resources, and this lookup repeats on every call.
     */
    @Override
    public Resources getResources() {
        try {
            Class<?> aClass = Class.forName("com.torbedor.iReader.plugin.PluginRely");
            Method method = aClass.getMethod("getAppContext");
            // The receiver is null because the method is static; a null argument array means no
            // arguments.
            Object obj = method.invoke(null,null);
            Context mContext = (Context) obj;
            return mContext.getResources();
        } catch (Exception e) {
            return super.getResources();
        }
    }

    // -------------- Video Related  Start ---------------

    @Override
    public void onExitFullScreen() {
        // Forwards the exit from full screen to the reporter; adInfo may be null here.
        AdReporter.reportVideoExitFull(adInfo);
    }

    /**
     * Routes through onBackPressed, which returns early while PlayerManager reports an active
     * player and otherwise sets backPressed and finishes the activity.
     */
    @Override
    public void onPrepared() {
        onBackPressed();
    }

    @Override
    public void error() {
        // DO NOTHING
    }

    /**
     * Duration and position are both 0 when no player was created.
     */
    @Override
    public void close() {
        AdReporter.reportVideoCloseWithProgress(adInfo,getPlayDuration(),getPlayPosition());
    }

    @Override
    public void complete() {
        AdReporter.reportVideoCompleteWithProgress(adInfo, getPlayDuration(), getPlayPosition());
    }

    @Override
    public void onVideoStart() {
        AdReporter.reportVideoStart(adInfo, getPlayPosition());
    }

    /**
     * pro is compared against 25, 50 and 75. Each call reports progress, then sets at most one
     * flag for the highest band reached, and only when that band's URL list is non-empty. For
     * example, pro=60 with non-empty videoHalfUrls sets isCompleted, while a jump from 20 straight
     * to 80 sets only isInteractable.
     */
    @Override
    public void onProgress(int pro) {
        if (adInfo == null) {
            return;
        }

        // Once all three band flags are set, later progress is no longer reported. If any of the
        // three URL lists is empty, its flag never becomes true and this return is never reached.
        if (adInfo.isInteractable && adInfo.isCompleted && adInfo.isCompressed){
            return;
        }

        AdReporter.reportVideoProgress(pro, adInfo, getPlayPosition());

        // The else-if chain tests the highest threshold first, so a single call can never set two
        // flags.
        if (pro >= 75) {
            if (!adInfo.isInteractable && null != adInfo.videoThreeQuarterUrls && !adInfo
                    .videoThreeQuarterUrls.isEmpty()) {
                adInfo.isInteractable = true;
            }
        } else if (pro >= 50) {
            if (!adInfo.isCompleted && null != adInfo.videoHalfUrls && !adInfo
                    .videoHalfUrls.isEmpty()) {
                adInfo.isCompleted = true;
            }
        } else if (pro >= 25) {
            if (!adInfo.isCompressed && null != adInfo.videoQuarterUrls && !adInfo
                    .videoQuarterUrls.isEmpty()) {
                adInfo.isCompressed = true;
            }
        }
    }

    /**
     * The local isWIFI comes from AdUtils.isFlagOn. When connected and that flag is off, playback
     * is either signalled as buffering (the "allow" setting is off) or continues with a toast.
     * When the flag is on, the player is stopped. With no connection, only a toast is shown.
     */
    @Override
    public void onNetworkChanged() {
        boolean isWIFI = AdUtils.isFlagOn(getBaseContext());;
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onNetWorkChanged " + " isWIFI ? " + isWIFI);
        }
        if (AdUtils.isNetworkConnected(getBaseContext())) {
            if (!isWIFI) {
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("video: ADActivity#activity-->> onNetWorkChanged " + " allow ? " + AdUtils.getNoWifiPlay(getBaseContext(), "allow"));
                }
                if (!AdUtils.getNoWifiPlay(getBaseContext(), "allow")) {
                    if (null != playerController) {
                        playerController.onBufferingStart();
                    }
                } else {
                    AdUtils.showToast(getBaseContext(), "已切换为移动网络播放");
                }
            } else {
                if (null != player) {
                    player.stop();
                }
            }
        } else {
            AdUtils.showToast(getApplicationContext(), "请检查网络连接是否正常");
        }

    }

    @Override
    public void skip() {
        AdReporter.reportVideoSkip(adInfo);

    }

    @Override
    public void onDismiss() {
        // onDismiss is reported as a full-video event to the reporter.
        AdReporter.reportVideoFull(adInfo);
    }

    @Override
    public void onShow() {
        // Runs the same click handling as the two download buttons in onClick.
        AdClickHandler.handleClickAction(this, adInfo, false, null);
    }

    @Override
    public void onReplay() {
        AdReporter.reportVideoCompleteAlt(adInfo);

    }

    @Override
    public void resume() {
        AdReporter.reportVideoResume(adInfo);
    }

    @Override
    public void pause() {
        AdReporter.reportVideoPauseWithProgress(adInfo, getPlayDuration(), getPlayPosition(), false);
    }

    /**
     * Entering full screen hides both bars, sets the window full-screen flag and forces landscape.
     * Leaving it restores the title bar according to hideTitleBar, shows the tool bar only when
     * targetType parses to 1, and forces portrait. toolBar is assigned only in initVideoPlayer,
     * where this listener is also attached.
     */
    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        if (fullScreen) {
            titleBar.setVisibility(View.GONE);
            toolBar.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
            // A null adInfo is treated as target type "0", so the tool bar stays as it is.
            // targetType must be a numeric string for parseInt.
            if (Integer.parseInt(adInfo != null ? adInfo.targetType : "0") == 1) {
                toolBar.setVisibility(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onAdClick(View view, String arg1, String arg2, String arg3, String arg4) {

    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onMuteChanged(boolean mute) {
        AdReporter.reportVideoMute(mute, adInfo);
    }

    // -------------- Video Related  END---------------

    private float getRatio(int pageStyle) {
        // Returns the same constant for every pageStyle; initVideoPlayer hands it to the video
        // frame's setRatio.
        return 0.552381f;
    }

    /**
     * While PlayerManager reports an available active player, back is consumed here and the
     * activity stays open. backPressed is set before super so that the onPause triggered by
     * finishing sees it.
     */
    @Override
    public void onBackPressed() {
        if (PlayerManager.getInstance().isActivePlayerAvailable()) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onBackPressed ");
        }
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * backButton's listener is attached in initTitleBar; closeButton and both download buttons get
     * theirs only in initVideoPlayer.
     */
    @Override
    public void onClick(View v) {

        if (v == backButton || v == this.closeButton)
        {
            onBackPressed();

        } else if (v == outDownloadButton || v == downloadButton) {
            AdClickHandler.handleClickAction(this,adInfo,false,null);
        }
    }

    /**
     * The title bar is built first because initVideoPlayer shows closeButton and writes titleView.
     * A video ad with two or more dUrls loads the second entry and otherwise the first; a
     * non-video ad always loads the first. For example, [a, b] on a video ad loads b. With no
     * adInfo or an empty list, nothing is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onCreate ");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        adInfo = (AdData) getIntent().getSerializableExtra("adinfo");

        initTitleBar();
        initWebView();

        if (isVideoAd()) {
            initVideoPlayer();
            registerNetworkListener();
        }
        if (adInfo != null && adInfo.dUrls != null && !adInfo.dUrls.isEmpty()){
            if (this.isVideoAd()){
                if(adInfo.dUrls.size() >= 2) {
                    loadUrlWithHeaders(adInfo.dUrls.get(1));
                } else if (adInfo.dUrls.size() >= 1) {
                    loadUrlWithHeaders(adInfo.dUrls.get(0));
                }
            } else {
                loadUrlWithHeaders(adInfo.dUrls.get(0));
            }

        }
        // The return value is not used.
        NotchUtils.hasNotch(this);
    }

    /**
     * The broadcast goes out before teardown. The WebView is blanked, its history cleared and it
     * is detached from its parent before destroy(), and the field is nulled so later code sees no
     * view. The player is released after that.
     */
    @Override
    public void onDestroy() {
        Intent intent = new Intent("rest_video_detail_flag_action");
        getApplicationContext().sendBroadcast(intent);

        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onDestroy ");
        }
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();

            webView.destroy();
            webView = null;
        }
        if (null != player) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Back first walks the WebView history; only when there is no previous page does it fall
     * through to the default handling, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(webView.canGoBack()){
                //返回上一页面
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This applies only to video ads. When leaving by back, the "restart play video" broadcast
     * carries before_release=true only if the player is playing or preparing, the AdUtils flag is
     * on and the network is connected. Otherwise the method records wasPlaying and pauses the
     * active player. In both cases the network listener is unregistered.
     */
    @Override
    public void onPause() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onPause ");
        }
        if (isVideoAd()) {
            if (backPressed) {
                Intent intent = new Intent("restart play video");
                intent.putExtra("before_release",
                                player != null && (player.isPlaying() || player.isPreparing()) && AdUtils.isFlagOn(getBaseContext()) && AdUtils.isNetworkConnected(getApplicationContext()));
                LOG.D("BuryReportVideo","onPause realPos : " +  (adInfo == null? "null" :adInfo.ctrlFlag));
                // For these five ctrlFlag values the shared players are left as they are; any
                // other value (or a null adInfo) releases all of them before the broadcast is
                // sent.
                if (adInfo != null && ("PAGES".equals(adInfo.ctrlFlag)|| "PAGES_GROUP".equals(adInfo.ctrlFlag)||
                        "READ_END".equals(adInfo.ctrlFlag) || "READ_ENDGROUP".equals(adInfo.ctrlFlag) ||"FIRSTSCREEN_PAGES".equals(adInfo.ctrlFlag))) {

                } else {
                    PlayerManager.getInstance().releaseAll();
                }
                getApplicationContext().sendBroadcast(intent);

            } else {
                wasPlaying = player != null && (player.isPlaying() || player.isPreparing());
                PlayerManager.getInstance().pauseActivePlayer();
            }
            LocalListenerManager.getInstance(getApplicationContext()).unregister("ADActivity");

        }
        super.onPause();
    }

    /**
     * Mirrors the non-back path of onPause: it resumes through resetActivePlayer only if playback
     * was active, registers the listener again and clears backPressed.
     */
    @Override
    public void onRestart() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onRestart ");
        }
        if (isVideoAd()) {
            if (wasPlaying) {
                PlayerManager.getInstance().resetActivePlayer();
            }
            LocalListenerManager.getInstance(getApplicationContext()).register("ADActivity", this);
            backPressed = false;
        }
        super.onRestart();
    }

    /**
     * initWebView never enables JavaScript itself, so page scripts and the JavaScript interface
     * work only between this call and onStop.
     */
    @Override
    public void onResume() {

        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onResume ");
        }

        if (null != webSettings) {
            try {
                webSettings.setJavaScriptEnabled(true);
            } catch (Throwable e) {
                AdLog.logError(e.getMessage());
            }
        }
        super.onResume();
    }

    /**
     * Disables JavaScript while the activity is not visible; onResume turns it back on.
     */
    @Override
    public void onStop() {
        if (AppEnv.isDebuggable()) {
            AdLog.logInfo("video: ADActivity#activity-->> onStop ");
        }

        if (null != webSettings) {
            try {
                webSettings.setJavaScriptEnabled(false);
            } catch (Throwable e) {
                AdLog.logError(e.getMessage());
            }
        }
        super.onStop();
    }


    /**
     * Configures the settings, installs the two clients and exposes this activity to page script.
     * LOAD_CACHE_ELSE_NETWORK serves any cached copy even when it is stale. File access is
     * allowed, but file-URL access to other files or origins is turned off on API 16 and above.
     */
    private void initWebView() {

        webView = (WebView) findViewById(R.id.wv_load_ad);
        webSettings = webView.getSettings();
        webSettings.setNeedInitialFocus(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBlockNetworkImage(false);
        webSettings.setSavePassword(false);
        // JELLY_BEAN is API 16, so this check and the next one cover the same devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, some mixed HTTP content is allowed on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

            }

            // Returning true stops the WebView from loading the URL. Every URL is first tried as a
            // deep link. An ".apk" link on a non-video page that no app opened asks for
            // confirmation and then downloads. A non-web URL that no app opened tries the
            // configured adInfo.deepLink and is always blocked. Anything else loads only when no
            // deep link was opened.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // With no AdRuntime instance, every navigation is blocked.
                if (AdRuntime.getInstance() == null) {
                    return true;
                }

                // 处理唤醒
                wakeUp = AppUtils.openDeepLink(ADActivity.this, url, "web_OverrideUrl",
                                               adInfo.reqId, adInfo.isDlinkType2(), adInfo.targetType, adInfo.sid, adInfo.acceptId);

                if (url.contains(".apk") && !isVideoAd() && !wakeUp) {
                    showDownloadDialog(new Runnable() {
                        @Override
                        public void run() {
                            // A temporary AdData carries only the clicked URL, flagged for
                            // automatic download, so the download does not depend on the current
                            // ad's fields.
                            AdData data = new AdData();
                            data.dUrls = new ArrayList<String>();
                            data.dUrls.add(url);
                            data.isAutoDownload = true;
                            AdClickHandler.downloadApk(ADActivity.this, data);

                        }
                    });
                    return true;
                }

                if (AppUtils.isNotWebUrl(url) && !wakeUp) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logError(
                                "ADActivity shouldOverrideUrlLoading 尝试唤起配置deep_link！ ");
                    }
                    if (null != adInfo && !TextUtils.isEmpty(adInfo.deepLink)) {
                        wakeUp = AppUtils.openDeepLink(ADActivity.this.getApplicationContext(),
                                                       adInfo.deepLink, "web_sdk", adInfo.reqId, adInfo.isDlinkType2(), adInfo.targetType, adInfo.sid, adInfo.acceptId);
                    }
                    return true;
                }
                return wakeUp;
            }

            // This does not set loadError, so an HTTP error alone never produces the failure
            // report; it only changes the code that such a report would carry.
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest,
                                            WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                errorCode = String.valueOf(222);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    errorCode = String.valueOf(webResourceResponse.getStatusCode());
                }
            }

            // The ERROR_* constants are inherited from WebViewClient. Below API 23 the code stays
            // "223" and errorCodeInt stays -1, so loadError is not set there. From API 23, only
            // bad URL, timeout, connect and host-lookup errors mark the load as failed; other
            // codes only update errorCode.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                errorCode = String.valueOf(223);
                int errorCodeInt = -1;
                if (null != webResourceError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCodeInt = webResourceError.getErrorCode();
                    errorCode = String.valueOf(errorCodeInt);
                }
                if (errorCodeInt == ERROR_BAD_URL || errorCodeInt == ERROR_TIMEOUT
                        || errorCodeInt == ERROR_CONNECT || errorCodeInt == ERROR_HOST_LOOKUP) {
                    //表示需要手动选择是否上报
                    loadError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                // Every SSL error cancels the request, so a page with a certificate problem does
                // not load.
                sslErrorHandler.cancel();
            }

            // This acts only if progress reached 100 since the last page start; if it fires before
            // that, nothing is reported for that load. On success, the configured deep link is
            // opened once when no earlier deep link succeeded, and "web_load" is reported. On
            // failure, "web_load_fail" and SSP event "3" are sent with errorCode and the first
            // dUrl.
            @Override
            public void onPageFinished(WebView webView, String s) {
                if (AdRuntime.getInstance() == null) {
                    return;
                }

                if (pageLoaded) {
                    if (!loadError) {
                        if (!wakeUp) {
                            if (AppEnv.isDebuggable()) {
                                AdLog.logError("ADActivity mIsWakeUp " + wakeUp);
                            }
                            if (null != adInfo && !TextUtils.isEmpty(adInfo.deepLink) && !reported) {
                                reported = true;
                                AppUtils.openDeepLink(ADActivity.this.getApplicationContext(),
                                                      adInfo.deepLink, "web_sdk", adInfo.reqId, adInfo.isDlinkType2(), adInfo.targetType, adInfo.sid, adInfo.acceptId);
                            }
                        }
                        EventReporter.reportEvent(adInfo.from, "", adInfo.vivoCp, "web_load", adInfo.pid, "", "", adInfo.vivoTraceId, "", "", "");
                    } else {
                        if (adInfo != null && adInfo.dUrls != null && !adInfo.dUrls.isEmpty()) {
                            EventReporter.reportEvent(adInfo.from, "", adInfo.vivoCp, "web_load_fail", adInfo.pid, "", errorCode, adInfo.vivoTraceId, "", "", "");
                            AdReporter.sendSspEvent(adInfo, "3", adInfo.dUrls.get(0), errorCode);
                        }
                    }
                }

            }

            // Resets the per-load state so that an error from a previous page cannot mark this one
            // as failed.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                loadError = false;
                pageLoaded = false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // This is the only place pageLoaded becomes true.
                if (newProgress == 100) {
                    pageLoaded = true;
                }
            }

            // Below API 23, an empty title or one containing 404, 500, Error or the two listed
            // page-failure phrases marks the load as failed and shows an error text instead. Video
            // ads prefer adInfo.title when it is not empty. For example, "500 Internal" on API 22
            // sets loadError on any ad, but a video ad with its own title still shows that title.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (AppEnv.isDebuggable()) {
                    AdLog.logInfo("ADActivity ## TITLE= " + title);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (TextUtils.isEmpty(title) || title.contains("404") || title
                            .contains("500") || title.contains("Error") || title
                                .contains("找不到网页") || title.contains("网页无法打开")) {
                        loadError = true;
                        title = "网页加载错误";
                    }
                }
                if (isVideoAd()) {
                    if (null != ADActivity.this.adInfo) {
                        if (TextUtils.isEmpty(adInfo.title)) {
                            ADActivity.this.titleView.setText(title);
                        } else {
                            ADActivity.this.titleView.setText(adInfo.title);
                        }
                    }
                } else {
                    ADActivity.this.titleView.setText(title);
                }
            }
        });
        // Exposes the @JavascriptInterface methods of this activity (showToast, doCommand) to page
        // script under this name.
        webView.addJavascriptInterface(this, "TorbeDorJS");
    }

    /**
     * hideTitleBar follows isVideoAd through hasVideoAd. closeButton starts invisible and only
     * initVideoPlayer shows it.
     */
    private void initTitleBar() {
        if (hasVideoAd()) {
            hideTitleBar = true;
        } else {
            hideTitleBar = false;
        }
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setVisibility(View.INVISIBLE);
        titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    /**
     * Returns early with no adInfo or no source URLs; player, controller, toolBar and the download
     * buttons then stay null. Otherwise it builds the player in the frame, links it to the
     * controller, plays the first srcUrl and sets the tool bar and mute state from the target
     * type.
     */
    private void initVideoPlayer() {
        if (null == adInfo || adInfo.hasNoSrcUrls()) {
            return;
        }
        closeButton.setVisibility(View.VISIBLE);

        VideoPlayFrameLayout videoPlayerFrame = (VideoPlayFrameLayout) findViewById(R.id.fl_video);
        videoPlayerFrame.setRatio(getRatio(adInfo.showCount));

        player = createPlayer(adInfo.showCount);

        // -1 is MATCH_PARENT, so the player fills the ratio-sized frame.
        videoPlayerFrame.addView(player, new FrameLayout.LayoutParams(-1, -1));
        toolBar = findViewById(R.id.rl_tool_bar);
        apkIcon = (ImageView) findViewById(R.id.iv_apk_icon);
        // True for marks "1-12" and "1-17"; the value is passed to the player's mini-program mode
        // and to the controller's lock state.
        miniProgramAd = isMiniProgramType();
        TextView apkName = (TextView) findViewById(R.id.tv_apk_name);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        outDownloadButton = (TextView) findViewById(R.id.tv_out_download);

        videoPlayerFrame.setVisibility(View.VISIBLE);
        toolBar.setVisibility(View.VISIBLE);
        playerController = createPlayController(adInfo.showCount);
        playerController.setControlListener(ADActivity.this);

        player.setPlayerType(111);
        player.setMiniProgramMode(miniProgramAd);
        playerController.onLockChanged(miniProgramAd);

        player.setVideoSource(adInfo.srcUrls.get(0), false, adInfo.isEnabled, null);
        playerController.setTitle(adInfo.allowFlowPlay);
        player.setController(playerController);

        closeButton.setOnClickListener(ADActivity.this);
        downloadButton.setOnClickListener(ADActivity.this);
        outDownloadButton.setOnClickListener(ADActivity.this);

        if (this.adInfo.isTargetType0()) {
            playerController.onMuteChanged(false);
            toolBar.setVisibility(View.GONE);
        } else if (this.adInfo.isTargetType1()) {
            toolBar.setVisibility(View.VISIBLE);
            outDownloadButton.setVisibility(View.VISIBLE);
            playerController.onMuteChanged(true);
        }
        titleView.setText(adInfo.title);

        // Falls back to the ad title when iconTitle is empty; the same text goes to the tool bar
        // and to the controller.
        String iconTitle = TextUtils.isEmpty(adInfo.iconTitle)? adInfo.title: adInfo.iconTitle;
        apkName.setText(iconTitle);
        playerController.onShowMessage(iconTitle);
        playerController.onUrlSet(adInfo.icon);

        // Posting to the player defers the image loads until after the views built above are
        // attached. The cover icon is loaded only while the tool bar is shown, and the end image
        // is always requested.
        player.post(new Runnable() {
            @Override
            public void run() {
                if (toolBar.getVisibility() != View.GONE) {
                    loadCoverImage();
                }
                loadEndImage();
            }
        });
    }

    /**
     * countInt is not used; every call builds the same player type with aspect mode 1.
     */
    private VideoPlayer createPlayer(int countInt) {
        VideoPlayer player = new BlurVideoPlayer(this);
        player.setAspectMode(1);
        return player;
    }

    /**
     * showCount is passed to the controller constructor.
     */
    private VideoPlayerController createPlayController(int countInt) {
        return new ZyNewH5PlayController(this, countInt);
    }

    /**
     * Playback is started only from these callbacks, on success or error alike, so with an empty
     * videoCover checkNetworkAndPlay is never reached from here. onProgress reports the downloaded
     * size as the video length.
     */
    private void loadEndImage() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.videoCover)) {
            ImageCache.getInstance().loadImage(adInfo.videoCover, new ImageCache.Callback() {
                @Override
                public void onError(String url, KeyValue params) {

                    checkNetworkAndPlay();
                }

                @Override
                public void onSuccess(String url, byte[] data, boolean origin) {
                    // decodeByteArray returns null for bytes it cannot decode, and that null is
                    // passed on as the thumbnail.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    player.setThumbnail(bitmap);
                    checkNetworkAndPlay();
                }

                @Override
                public void onProgress(long totalSize) {
                    AdReporter.reportVideoLength(adInfo, totalSize);
                }
            });
        }
    }

    /**
     * Errors are ignored and leave apkIcon unchanged.
     */
    private void loadCoverImage() {

        if (adInfo != null && !TextUtils.isEmpty(adInfo.icon)) {
            ImageCache.getInstance().loadImage(adInfo.icon, new ImageCache.Callback() {
                @Override
                public void onError(String url, KeyValue params) {

                }

                @Override
                public void onSuccess(String url, byte[] data, boolean origin) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    apkIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onProgress(long totalSize) {
                    AdReporter.reportVideoLength(adInfo, totalSize);
                }
            });
        }
    }

    /**
     * The same value is sent under two header-name spellings, and an empty string when the ad has
     * none. adInfo must be non-null; the only caller, onCreate, checks this first.
     */
    private void loadUrlWithHeaders(String url) {
        String requestedWith;
        if (!TextUtils.isEmpty(adInfo.requestedWith)) {
            requestedWith = adInfo.requestedWith;
        } else {
            requestedWith = "";
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", requestedWith);
        headers.put("X-REQUESTED-WITH", requestedWith);
        webView.loadUrl(url, headers);
    }

    /**
     * Same result as isVideoAd; initTitleBar uses this name.
     */
    private boolean hasVideoAd() {
        return isVideoAd();
    }

    private boolean isVideoAd() {
        // An ad counts as video only when it is both type 2 and page style 2; a null adInfo is
        // never video.
        return adInfo != null && adInfo.isType2() && adInfo.isPageStyle2();
    }

    // Asks the user to confirm before the download runs.
    private void showDownloadDialog(final Runnable onConfirm) {
        // The dialog is built on HttpClient.mainHandler and shown only while the activity is not
        // finishing. The neutral button has no listener and only closes the dialog, and a null
        // onConfirm is tolerated.
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ADActivity.this);
                builder.setTitle("下载");
                builder.setMessage("确认要进行下载吗?");
                builder.setPositiveButton("确定",
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(
                                                      DialogInterface dialogInterface,
                                                      int i) {
                                                  if (null != onConfirm) {
                                                      onConfirm.run();
                                                  }
                                              }
                                          });
                builder.setNeutralButton("取消", null);
                AlertDialog dialog = builder.create();
                if (!ADActivity.this.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Called only from loadEndImage callbacks, after initVideoPlayer has created playerController.
     * Without a connection it shows a toast and playback does not start.
     */
    private void checkNetworkAndPlay() {
        if (AdUtils.isNetworkConnected( ADActivity.this)) {
            playerController.onShow2();
        } else {
            AdUtils.showToast(getApplicationContext(), "请检查网络连接是否正常");
        }
    }

    private boolean isMiniProgramType() {
        // Only these two mark values enable mini-program mode; a null adInfo never does.
        return adInfo != null && ("1-12".equals(adInfo.mark) || "1-17".equals(adInfo.mark));
    }

    /**
     * Returns 0 when no player exists, so reports sent for a page without video still get a
     * position.
     */
    private long getPlayPosition() {

        if (null != player) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Returns 0 without a player, in the same way as getPlayPosition.
     */
    private long getPlayDuration() {
        if (null != player) {
            return player.getDuration();
        }

        return 0;
    }

}
