/*
 * Checks that LocalListenerManager passes a connectivity broadcast to every callback registered
 * under a key, and stops calling a callback once its key is unregistered. The callbacks count
 * their calls in the calls array. The main looper is idled after each broadcast, so delivery
 * happens before the asserts run.
 */
package ad.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A network change reaches the registered callbacks, and no longer one that was unregistered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalListenerManagerTest {

    /**
     * Index 0 counts calls to the "page" callback and index 1 counts calls to the "feed" callback.
     */
    private final int[] calls = new int[2];

    @After
    public void tearDown() {
        // Runs after each test, so that later tests do not start with these registrations.
        LocalListenerManager.release();
    }

    @Test
    public void networkChangeReachesRegisteredCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        LocalListenerManager manager = LocalListenerManager.getInstance(app);
        manager.register("page", () -> calls[0]++);
        manager.register("feed", () -> calls[1]++);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);

        // After unregistering, only the "feed" count moves on the second broadcast.
        manager.unregister("page");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(2, calls[1]);
    }
}
