package com.raldenor.app

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.app.update.ApkDownloader
import com.raldenor.app.update.ApkVerifier
import com.raldenor.app.update.DownloadState
import com.raldenor.app.update.UpdateFailure
import com.raldenor.core.data.datastore.SecurityPreferences
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** BootReceiver (Q9) and the in-app update download with its verification (O8, Q7). */
@RunWith(AndroidJUnit4::class)
class BootAndUpdateTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bootRestoresNodeOnlyWhenSignedInAndNodeWasRunning() {
        generateSequence { shadowOf(app).nextStartedService }.count()
        app.getSharedPreferences("node_service", Context.MODE_PRIVATE).edit().putBoolean("user_started_mining", true).commit()
        boot()
        assertNull(shadowOf(app).nextStartedService)

        SecurityPreferences(app).saveAuthToken("token")
        boot()
        assertEquals(NodeForegroundService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    private val apk = ByteArray(4096) { (it * 31).toByte() }
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    /** Serves [apk]; /bad.apk publishes the hash of other bytes than it serves. */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val published = if (request.path == "/bad.apk") sha256(apk.reversedArray()) else sha256(apk)
                val response = MockResponse().setHeader("ETag", "\"sha256-$published\"")
                return if (request.method == "HEAD") response.setHeader("Content-Length", apk.size) else response.setBody(Buffer().write(apk))
            }
        }
    }

    @After fun stopServer() = server.shutdown()

    /** Runs the download, acting as the system DownloadManager: fetches each enqueued request into its destination. */
    private fun download(path: String): Pair<List<DownloadState>, Int> = runBlocking {
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        val flow = async { ApkDownloader(app, OkHttpClient()).downloadApk(server.url(path).toString(), "9.9", null).toList() }
        val system = launch {
            var done = 0
            while (true) {
                while (done < dm.requestCount) {
                    val req = shadowOf(dm.getRequest(done.toLong()))
                    val bytes = OkHttpClient().newCall(Request.Builder().url(req.uri.toString()).build()).execute().use { it.body!!.bytes() }
                    File(req.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                    req.totalSize = bytes.size.toLong(); req.bytesSoFar = req.totalSize
                    req.status = DownloadManager.STATUS_SUCCESSFUL
                    done++
                }
                delay(50)
            }
        }
        flow.await().also { system.cancel() } to dm.requestCount
    }

    @Test
    fun updateDownloadVerifiesGoodApkAndRejectsBadOne() {
        val (good, goodAttempts) = download("/good.apk")
        val done = good.last() as DownloadState.Completed
        assertEquals("${app.packageName}.fileprovider", done.uri.authority)
        assertEquals(1, goodAttempts)
        val file = File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "raldenor-9.9.apk")
        assertEquals(sha256(apk), ApkVerifier.sha256Hex(file))

        val (bad, badAttempts) = download("/bad.apk")
        assertEquals(UpdateFailure.INTEGRITY, (bad.last() as DownloadState.Failed).reason)
        assertEquals(1 + 2, badAttempts) // a rejected download is retried once, then given up
        assertFalse(file.exists())
        assertTrue(bad.none { it is DownloadState.Completed })
    }
}
