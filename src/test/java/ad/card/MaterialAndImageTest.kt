/*
 * Checks the house ad material against the ad server: preloading material files, and the image
 * bytes cache. The preload test starts the ad layer with video precaching on and runs the
 * preloader. It then captures the service start that the preloader issues and runs that service by
 * hand. Next it polls findMaterial and compares the stored files byte for byte with the stub
 * files. The image tests drive ImageCache through a recording callback, and load blocks until that
 * callback fires.
 */
package ad.card

import ad.AdTestSupport
import ad.AdTestSupport.waitFor
import ad.config2.KeyValue
import ad.image.ImageCache
import com.torbedor.ireader.zyadsdk.comm.ApkDownloadService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AdServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The house ads' material: the preload list from ad/preload stored as files that findMaterial finds, and the image
 * bytes cache with its memory hit, download and error codes.
 */
@RunWith(RobolectricTestRunner::class)
class MaterialAndImageTest {

    /**
     * Reads the expected bytes of a stub material file, resolved against the test's working
     * directory, so that stored or downloaded bytes can be compared in full.
     */
    private fun material(name: String): ByteArray = Files.readAllBytes(Paths.get("stubs", "server", "ad", "material", name))

    /** One image load: "success BYTES-SIZE cached=…" or "error CODE", and the bytes. */
    private class Load : ImageCache.Callback {
        // Stays null until a callback fires. load polls it, which is why onProgress leaves it
        // untouched.
        var result: String? = null
        var bytes: ByteArray? = null
        override fun onSuccess(url: String?, data: ByteArray?, cached: Boolean) {
            bytes = data
            // Only the cached flag goes into the text. The bytes are kept apart and compared
            // whole.
            result = "success cached=$cached"
        }

        override fun onError(url: String?, error: KeyValue?) {
            // A null error gives "error null", which fails any code assertion instead of passing.
            result = "error ${error?.key}"
        }

        override fun onProgress(length: Long) {}
    }

    /**
     * Each call uses a fresh Load on the shared ImageCache singleton, so no earlier result leaks
     * in. The test fails if waitFor gives up before a callback arrives.
     */
    private fun load(url: String): Load {
        val load = Load()
        ImageCache.getInstance().loadImage(url, load)
        assertTrue(waitFor { load.result != null })
        return load
    }

    @Test
    fun thePreloadedMaterialIsStoredAsFilesThatFindMaterialReturns() = AdTestSupport.withAdServer {
        AdTestSupport.startAdLayer(object : AdTestSupport.AllSourcesConfig() {
            override fun isSupportPreCacheVideo() = true
        })
        val app = RuntimeEnvironment.getApplication()
        MaterialPreloader.getInstance().preload(true)
        assertTrue(waitFor { shadowOf(app).peekNextStartedService() != null })
        val precache = shadowOf(app).nextStartedService
        assertEquals(ApkDownloadService::class.java.name, precache.component!!.className)
        // Robolectric records started services but does not run them, so the test creates the
        // captured service itself and delivers its intent with flags 0 and start id 1.
        Robolectric.buildService(ApkDownloadService::class.java, precache).create().startCommand(0, 1)

        // Only material-2 is polled. material-1 is then read directly, so the check relies on
        // material-1 being stored by the time material-2 is.
        assertTrue(waitFor { MaterialPreloader.findMaterial("material-2") != null })
        val banner = MaterialPreloader.findMaterial("material-1")!!
        assertArrayEquals(material("banner.png"), File(banner.localPath).readBytes())
        assertArrayEquals(material("icon.png"), File(MaterialPreloader.findMaterial("material-2")!!.localPath).readBytes())
        // An id outside the preloaded list yields null.
        assertNull(MaterialPreloader.findMaterial("material-3"))
    }

    @Test
    fun anImageIsDownloadedOnceThenServedFromMemory() = AdTestSupport.withAdServer { server ->
        val url = server.url() + "/material/banner.png"
        // The first load of a URL must come from the network (cached=false). The second load of
        // the same URL must come from memory with identical bytes.
        val first = load(url)
        assertEquals("success cached=false", first.result)
        assertArrayEquals(material("banner.png"), first.bytes)
        val again = load(url)
        assertEquals("success cached=true", again.result)
        assertArrayEquals(material("banner.png"), again.bytes)
    }

    @Test
    fun imageErrorsCarryTheirCodes() = AdTestSupport.withAdServer { server ->
        assertEquals("no url", "error 407", load("").result)
        assertEquals("empty body", "error 408", load(server.url() + "/material/empty.png").result)
        // A server that is started and then stopped at once leaves a URL whose port no longer
        // answers.
        val gone = AdServer.start()
        gone.stop()
        assertEquals("no answer", "error 406", load(gone.url() + "/material/icon.png").result)
    }
}
