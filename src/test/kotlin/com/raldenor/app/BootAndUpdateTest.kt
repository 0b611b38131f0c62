package com.raldenor.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.app.update.ApkDownloader
import com.raldenor.app.update.ApkVerifier
import com.raldenor.app.update.DownloadState
import com.raldenor.app.update.UpdateCheckWorker
import com.raldenor.app.update.UpdateFailure
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.networkprovider.NetworkProviderIntent
import com.raldenor.feature.networkprovider.NetworkProviderViewModel
import com.raldenor.feature.networkprovider.ProviderWifiAutoModeDelegate
import com.raldenor.feature.networkprovider.WifiWatchWorker
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.raldenor.app.worker.BalanceSyncWorker
import com.raldenor.app.worker.ContextSnapshotSyncWorker
import com.raldenor.app.worker.InvestorSyncWorker
import com.raldenor.app.worker.PushPollWorker
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.room.RaldeNorDatabase
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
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
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.notify
import stubs.server.publishRelease

/** BootReceiver (Q9), the sync workers (Q1, Q2, Q5, Q6), the update check and download with its verification (O8, Q7), the Wi-Fi probe (Q8). */
@RunWith(AndroidJUnit4::class)
class BootAndUpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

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

    private var rebound: WorkManager? = null

    /** Robolectric makes an Application per test while WorkManager's instance is process-wide: rebind it to this test's app, once (two instances would both run the work). */
    private fun rebindWorkManager(): WorkManager {
        rebound?.let { return it }
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        return WorkManager.getInstance(app).also { rebound = it }
    }

    /** Runs one pass of [worker] through the app's WorkManager (and its Hilt worker factory); returns how it ended. */
    private fun runWorker(worker: Class<out ListenableWorker>, rebind: Boolean = true): WorkInfo {
        val wm = if (rebind) rebindWorkManager() else WorkManager.getInstance(app)
        val run = OneTimeWorkRequest.from(worker)
        wm.enqueue(run)
        waitFor(15_000) { wm.getWorkInfoById(run.id).get()?.state?.isFinished == true }
        return wm.getWorkInfoById(run.id).get()!!.also { assertEquals(WorkInfo.State.SUCCEEDED, it.state) }
    }

    @Test
    fun updateCheckWorkerNotifiesNewerReleaseWithDownloadAction() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val title = app.getString(com.raldenor.R.string.notif_update_available)
        runWorker(UpdateCheckWorker::class.java)
        assertTrue(notifications().none { it.title() == title })

        TestBackend.server.publishRelease(app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt() + 1, "9.9", "https://dl.example/raldenor-9.9.apk")
        runWorker(UpdateCheckWorker::class.java)
        val shown = notifications().single { it.title() == title }
        assertEquals(app.getString(com.raldenor.R.string.notif_update_message, "9.9"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val download = shadowOf(shown.actions.single().actionIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW to "https://dl.example/raldenor-9.9.apk", download.action to download.dataString)
    }

    @Test
    fun wifiAutoModeSchedulesProbeThatTellsWifiFromMobile() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        fun on(transport: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        on(NetworkCapabilities.TRANSPORT_CELLULAR)
        val wm = rebindWorkManager()
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            scenario.vm<NetworkProviderViewModel>().onIntent(NetworkProviderIntent.ToggleWifiAutoMode)
            waitFor { wm.getWorkInfosForUniqueWork(ProviderWifiAutoModeDelegate.WIFI_WATCH_WORK_NAME).get().singleOrNull()?.periodicityInfo != null }
        }
        assertFalse(runWorker(WifiWatchWorker::class.java, rebind = false).outputData.getBoolean(WifiWatchWorker.KEY_IS_WIFI, true))
        on(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(runWorker(WifiWatchWorker::class.java, rebind = false).outputData.getBoolean(WifiWatchWorker.KEY_IS_WIFI, false))
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun balanceSyncNotifiesOnlyWhenBalanceRises() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val email = JobSession.newAccount()
        JobSession.signedIn(email).close()
        val title = app.getString(com.raldenor.R.string.notif_balance_title)
        runWorker(BalanceSyncWorker::class.java)
        runWorker(BalanceSyncWorker::class.java)
        assertTrue(notifications().none { it.title() == title })

        TestBackend.server.credit(email, "USD", BigDecimal("2.50"))
        runWorker(BalanceSyncWorker::class.java)
        val shown = notifications().single { it.title() == title }
        assertEquals(app.getString(com.raldenor.R.string.notif_balance_body, "2.5", "2.5"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun syncWorkersCacheInvestorAndContextAndDeliverPendingNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val email = JobSession.newAccount()
        val id = TestBackend.server.notify(email, "system", "Payout sent", "Your payout is on its way")
        JobSession.signedIn(email).close()
        runWorker(PushPollWorker::class.java)
        assertTrue(notifications().any { it.title() == "Payout sent" })
        assertTrue(TestBackend.server.userByLogin(email)!!.inbox.single { it["id"].asString == id }["push_delivered"].asBoolean)

        runWorker(InvestorSyncWorker::class.java)
        runWorker(ContextSnapshotSyncWorker::class.java)
        val db = Room.databaseBuilder(app, RaldeNorDatabase::class.java, "raldenor.db").build()
        try {
            runBlocking {
                assertEquals(0, BigDecimal(db.cachedInvestorDao().observe().first()!!.totalNetIncomeUsd).signum())
                val inbox = db.cachedContextSnapshotDao().getLatest("inbox")!!
                assertTrue(inbox.payloadJson, inbox.payloadJson.contains("\"unread\":1"))
                assertFalse(inbox.isStale)
            }
        } finally { db.close() }
    }
}
