/*
 * Runs DownloadTask subclasses against local HTTP servers. The tests cover a full download,
 * resuming a partial ".tmp" file with a Range request, and a relative URL resolved against
 * NetworkClient's base URL. They also cover failure on a 404 or a refused connection, and pause
 * followed by resume. Task turns the onComplete2 and onFailed hooks into volatile fields that the
 * test thread polls with waitFor.
 */
package download

import ad.AdTestSupport.waitFor
import ad.AdTestSupport.withAdServer
import com.torbedor.readBasics.net.network.NetworkClient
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
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.Executors

/** DownloadTask over the readBasics download API, against the ad server stand-in's APK. */
@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val served by lazy { Files.readAllBytes(Paths.get("target", "ad-app.apk")) }

    /** A task as its users subclass it: told of completion and failure through the hooks. */
    class Task(url: String, val file: File, totalSize: Int = 0) : DownloadTask() {
        /**
         * The fields are volatile because the hooks may run on the download thread while the test
         * thread reads them.
         */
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

        /**
         * Starts the task and waits until either hook fires, failing the test if neither fires
         * within waitFor's limit.
         */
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
        // After a full download, totalLength equals the served size, and the .tmp file is gone
        // once the final file exists.
        assertEquals(served.size.toLong(), fresh.info.totalLength)

        val partial = File(tmp.root, "partial.apk")
        // The task gets a .tmp holding the first 100 bytes plus the known full size. The finished
        // file matches the served one, and downloadedBytes reaches the full size, counting the
        // bytes that were already on disk.
        File(partial.path + ".tmp").writeBytes(served.copyOf(100))
        val resumed = Task(url, partial, served.size).run()
        assertTrue(resumed.completed)
        assertArrayEquals(served, partial.readBytes())
        assertEquals(served.size.toLong(), resumed.info.downloadedBytes)

        // A path resolves against the client's base URL (AppInitializer.initSDK_Http sets it).
        NetworkClient.getInstance().setBaseUrl(server.url())
        try {
            // The base URL is reset in finally so that later tests are not affected by it.
            assertArrayEquals(served, Task("/apk/ad-app.apk", File(tmp.root, "path.apk")).run().file.readBytes())
        } finally {
            NetworkClient.getInstance().setBaseUrl("")
        }
    }

    @Test
    fun failsOnOtherCodesKeepingThePartialFileAndOnARefusedConnection() = withAdServer { server ->
        val partial = File(tmp.root, "missing.apk")
        File(partial.path + ".tmp").writeBytes(served.copyOf(100))
        val missing = Task(server.url() + "/apk/missing.apk", partial, served.size).run()
        // A 404 fails with this message. The final file is not created, and the .tmp keeps its 100
        // bytes for a later resume.
        assertEquals("http status err code:404", missing.failure!!.message)
        assertFalse(partial.exists())
        assertArrayEquals(served.copyOf(100), File(partial.path + ".tmp").readBytes())

        val refusedUrl = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/ad.apk" }
        val refused = Task(refusedUrl, File(tmp.root, "refused.apk")).run()
        // A refused connection is reported as a BaseException with code -1.
        assertEquals(-1, (refused.failure as BaseException).code)
    }

    @Test
    fun aPausedDownloadStaysPausedWithItsPartAndResumesFromIt() {
        // A server that sends 200 KB slowly (1 KB each 10 ms), from byte N on for a Range "bytes=N-".
        val body = ByteArray(200_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool()
        // Takes the digits of the Range header as the start offset, so "bytes=1000-" gives 1000,
        // and replies 206 with the remaining length. Without a Range header, it sends the whole
        // body with 200. runCatching absorbs an error thrown while writing, such as when the
        // client stops reading on pause.
        server.createContext("/slow") { exchange ->
            val from = exchange.requestHeaders.getFirst("Range")?.filter(Char::isDigit)?.toInt() ?: 0
            exchange.sendResponseHeaders(if (from > 0) 206 else 200, (body.size - from).toLong())
            runCatching {
                exchange.responseBody.use { out ->
                    for (at in from until body.size step 1000) {
                        out.write(body, at, minOf(1000, body.size - at))
                        Thread.sleep(10)
                    }
                }
            }
        }
        server.start()
        try {
            val task = Task("http://127.0.0.1:${server.address.port}/slow", File(tmp.root, "slow.bin"), body.size)
            task.start()
            // More than 10,000 bytes, about ten chunks, arrive before the pause, so there is a
            // partial file to keep.
            assertTrue(waitFor { task.info.downloadedBytes > 10_000 })
            task.pause()
            // The sleep gives the download thread time to stop. The status must then be PAUSED,
            // not a failure, and the .tmp must hold at least 10,000 bytes but less than the full
            // size.
            Thread.sleep(300)
            assertEquals(DownloadTask.STATUS_PAUSED, task.info.status)
            assertEquals(null, task.failure)
            val part = File(task.file.path + ".tmp").length()
            assertTrue(part in 10_000 until body.size)

            // resume continues from the .tmp. The body's bytes cycle through 0 to 255, so the
            // final file equals the body only if the resumed part lines up exactly with the part
            // that was kept.
            task.resume()
            assertTrue(waitFor { task.completed || task.failure != null })
            assertArrayEquals(body, task.file.readBytes())
        } finally {
            server.stop(0)
        }
    }
}
