package download

import ad.AdTestSupport.waitFor
import ad.AdTestSupport.withAdServer
import com.torbedor.readBasics.net.network.exception.BaseException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Paths

/** DownloadTask over the readBasics download API, against the ad server stand-in's APK. */
@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val served by lazy { Files.readAllBytes(Paths.get("target", "ad-app.apk")) }

    /** A task as its users subclass it: told of completion and failure through the hooks. */
    class Task(url: String, val file: File, totalSize: Int = 0) : DownloadTask() {
        @Volatile var completed = false
        @Volatile var failure: Exception? = null

        init {
            init(url, file.path, totalSize, true)
        }

        override fun onComplete2() {
            super.onComplete2()
            completed = true
        }

        override fun onFailed(ex: Exception) {
            super.onFailed(ex)
            failure = ex
        }

        fun run(): Task {
            start()
            assertTrue(waitFor { completed || failure != null })
            return this
        }
    }

    @Test
    fun downloadsAFileAndResumesAPartialOneWithARangeRequest() = withAdServer { server ->
        val url = server.url() + "/apk/ad-app.apk"
        val fresh = Task(url, File(tmp.root, "fresh.apk")).run()
        assertTrue(fresh.completed)
        assertArrayEquals(served, fresh.file.readBytes())
        assertFalse(File(fresh.file.path + ".tmp").exists())
        assertEquals(served.size.toLong(), fresh.info.totalLength)

        val partial = File(tmp.root, "partial.apk")
        File(partial.path + ".tmp").writeBytes(served.copyOf(100))
        val resumed = Task(url, partial, served.size).run()
        assertTrue(resumed.completed)
        assertArrayEquals(served, partial.readBytes())
        assertEquals(served.size.toLong(), resumed.info.downloadedBytes)
    }

    @Test
    fun failsOnOtherCodesKeepingThePartialFileAndOnARefusedConnection() = withAdServer { server ->
        val partial = File(tmp.root, "missing.apk")
        File(partial.path + ".tmp").writeBytes(served.copyOf(100))
        val missing = Task(server.url() + "/apk/missing.apk", partial, served.size).run()
        assertEquals("http status err code:404", missing.failure!!.message)
        assertFalse(partial.exists())
        assertArrayEquals(served.copyOf(100), File(partial.path + ".tmp").readBytes())

        val refusedUrl = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/ad.apk" }
        val refused = Task(refusedUrl, File(tmp.root, "refused.apk")).run()
        assertEquals(-1, (refused.failure as BaseException).code)
    }
}
