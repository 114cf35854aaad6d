/*
 * Checks that a connectivity broadcast reaches the manifest's receiver, and that it raises
 * CloudMessageManager's network-available count by one only when an active network is present.
 * broadcastConnectivityChange sends the broadcast and idles the main looper so the receiver runs.
 * It then posts a latch task through b.a() and waits up to five seconds for it before any count is
 * read.
 */
package com.monitor.cloudmessage.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bytedance.apm.c.b;
import com.monitor.cloudmessage.CloudMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityReceiverTest {

    /** Broadcasts a connectivity change to the manifest's receiver and waits for the APM executor. */
    private static void broadcastConnectivityChange() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        b.a().a(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNetworkUpBroadcastTellsTheCloudMessageManager() throws Exception {
        // The manager is a shared instance whose count may already be above zero, so the test
        // compares against the count read before.
        int before = CloudMessageManager.getInstance().getNetworkAvailableCount();
        broadcastConnectivityChange();
        assertEquals(before + 1, CloudMessageManager.getInstance().getNetworkAvailableCount());
    }

    @Test
    public void aBroadcastWithoutNetworkTellsNobody() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the broadcast arrives but finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = CloudMessageManager.getInstance().getNetworkAvailableCount();
        broadcastConnectivityChange();
        // The count is unchanged, so a broadcast without a network does not reach the manager.
        assertEquals(before, CloudMessageManager.getInstance().getNetworkAvailableCount());
    }
}
