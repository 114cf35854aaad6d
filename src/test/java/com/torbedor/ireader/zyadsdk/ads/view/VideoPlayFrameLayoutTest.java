/*
 * Measures a VideoPlayFrameLayout at an exact width of 1080 with an unconstrained height and
 * checks that its height follows the width times the ratio.
 */
package com.torbedor.ireader.zyadsdk.ads.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The landing page's video frame takes its height from its width and the ratio ADActivity sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayFrameLayoutTest {

    @Test
    public void heightFollowsWidthByRatio() {
        VideoPlayFrameLayout frame = new VideoPlayFrameLayout(RuntimeEnvironment.getApplication());
        frame.setRatio(0.5625f);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1080, frame.getMeasuredWidth());
        // 1080 times 0.5625 is 607.5, measured as 608, so the height is rounded and not truncated.
        assertEquals(608, frame.getMeasuredHeight());
    }
}
