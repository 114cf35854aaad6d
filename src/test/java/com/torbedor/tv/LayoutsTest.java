/*
 * Inflates layouts from the app and from the ad module and, for each id the code looks up, asserts
 * that the found view is an instance of the expected class. A missing id also fails, because
 * findViewById then returns null and isInstance(null) is false. The plain Application in @Config
 * makes Robolectric use it instead of the application named in the manifest.
 */
package com.torbedor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.ireader.zyadsdk.ads.view.VideoPlayFrameLayout;
import com.torbedor.we.valueadded.ssp.core.view.FixRatioRoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Inflates each layout the code inflates and finds each view the code looks up, as the type it casts to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    /**
     * With no parent and attachToRoot false, inflate returns the layout's own root, which is not
     * attached to any window.
     */
    private static View inflate(Activity activity, int layout) {
        return LayoutInflater.from(activity).inflate(layout, null, false);
    }

    /**
     * isInstance also passes for subclasses, so View.class only proves that the id exists; the
     * failure message gives the id's entry name and the view found, null when it is absent.
     */
    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + view, type.isInstance(view));
    }

    @Test
    public void everyInflatedLayoutHoldsTheViewsTheCodeLooksUp() {
        // The activity only gives LayoutInflater a context and theme; none of the layouts below is
        // set as its content.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        View main = inflate(activity, R.layout.fragment_main);
        assertView(main, R.id.tab_bottom_container, com.torbedor.tv.view.BottomTabView.class);
        assertView(main, R.id.main_view_pager, androidx.viewpager2.widget.ViewPager2.class);

        View privacy = inflate(activity, R.layout.dialog_privacy);
        assertView(privacy, R.id.Id_privacy_disagree, TextView.class);
        assertView(privacy, R.id.Id_privacy_agree, TextView.class);
        assertView(privacy, R.id.tv_privacy_on_tip, TextView.class);
        assertView(privacy, R.id.id_privacy_list, ListView.class);
        // Beside its views, the privacy dialog needs entries in R.array.privacy_list; comparing
        // with true makes this a check that the array is not empty.
        assertEquals(activity.getResources().getStringArray(R.array.privacy_list).length > 0, true);

        // The retry dialog uses the same agree and disagree ids as the privacy dialog, with its
        // own tip id.
        View retry = inflate(activity, R.layout.dialog_privacy_retry);
        assertView(retry, R.id.Id_privacy_disagree, TextView.class);
        assertView(retry, R.id.Id_privacy_agree, TextView.class);
        assertView(retry, R.id.tv_privacy_retry_tip, TextView.class);

        View permission = inflate(activity, R.layout.dialog_phone_status_permission);
        assertView(permission, R.id.tv_sure, View.class);
        assertView(permission, R.id.tv_cancel, View.class);

        View coinTask = inflate(activity, R.layout.coin_task_dialog_webview);
        assertView(coinTask, R.id.dialogLayout, RelativeLayout.class);
        assertView(coinTask, R.id.webview, FrameLayout.class);
        assertView(coinTask, R.id.coin_h5_back, ImageView.class);

        // This layout comes from the ad module's R class, while the ids checked in it are read
        // through the app's R class.
        View ad = inflate(activity, plugin.zhangyue.com.ad_core.R.layout.activity_ad);
        assertView(ad, R.id.wv_load_ad, WebView.class);
        assertView(ad, R.id.rl_title_bar, RelativeLayout.class);
        assertView(ad, R.id.iv_back, ImageView.class);
        assertView(ad, R.id.tv_title, TextView.class);
        assertView(ad, R.id.iv_close, ImageView.class);
        assertView(ad, R.id.fl_video, VideoPlayFrameLayout.class);
        assertView(ad, R.id.rl_tool_bar, View.class);
        assertView(ad, R.id.iv_apk_icon, ImageView.class);
        assertView(ad, R.id.tv_apk_name, TextView.class);
        assertView(ad, R.id.tv_download, TextView.class);
        assertView(ad, R.id.tv_out_download, TextView.class);

        View reward = inflate(activity, plugin.zhangyue.com.ad_core.R.layout.cy_reward_video_ad);
        assertView(reward, R.id.cy_reward_video_play_container, FrameLayout.class);
        assertView(reward, R.id.cy_reward_video_ll_download, LinearLayout.class);
        assertView(reward, R.id.cy_reward_video_iv_icon, FixRatioRoundImageView.class);
        assertView(reward, R.id.cy_reward_video_tv_title, TextView.class);
        assertView(reward, R.id.cy_reward_video_tv_desc, TextView.class);
        assertView(reward, R.id.cy_reward_video_btn_download, Button.class);

        // Nothing inside download_confirm_dialog is checked, so this passes as long as inflating
        // it does not throw.
        assertTrue(inflate(activity, plugin.zhangyue.com.ad_core.R.layout.download_confirm_dialog) != null);
    }
}
