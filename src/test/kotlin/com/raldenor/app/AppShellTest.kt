package com.raldenor.app

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.JsonParser
import com.raldenor.app.RaldeNorApplication.Companion as A
import com.raldenor.app.service.NodeHealthWorker
import com.raldenor.app.ui.InAppMessageViewModel
import com.raldenor.app.update.UpdateCheckWorker
import com.raldenor.app.worker.InboxSyncWorker
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.raldenor.feature.inbox.ContactDirectoryViewModel
import stubs.server.funnelEvents
import stubs.server.messageActions
import stubs.server.notify
import stubs.server.publishMessage

/** App shell (jobs A1, A2, A5, A7, A8, A10, R1, Q4, L10): start-up, start screen, badges, in-app messages, deep link, session expiry, About, messenger funnel. */
// By name: the start-up test first, while no earlier sign-in has left sync work in the process's WorkManager.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Registers an account on the stand-in and stores its session the way the app does after login. */
    private fun signIn(accessToken: String? = null) {
        val body = """{"email":"u${UUID.randomUUID()}@x.example","password":"Secret-123"}"""
        val tokens = OkHttpClient().newCall(
            Request.Builder().url("${TestBackend.server.baseUrl.trimEnd('/')}/api/v1/auth/register")
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        SecurityPreferences(app).apply {
            saveAuthToken(accessToken ?: tokens["access_token"].asString)
            if (accessToken == null) saveRefreshToken(tokens["refresh_token"].asString)
        }
        runBlocking {
            UserPreferences(app).setOnboardingCompleted(true)
            UserPreferences(app).selectRole(NodeMode.NETWORK_PROVIDER)
        }
    }

    @Test
    fun applicationCreatesChannelsAndSchedulesPeriodicWork() {
        val nm = app.getSystemService(NotificationManager::class.java)
        assertEquals(setOf(A.GROUP_SERVICE, A.GROUP_PUSH), nm.notificationChannelGroups.map { it.id }.toSet())
        val service = setOf(A.CHANNEL_NODE_SERVICE, A.CHANNEL_MESSAGING_SERVICE, A.CHANNEL_TASKS)
        val push = setOf(A.CHANNEL_SYSTEM, A.CHANNEL_PROMO, A.CHANNEL_UPDATES, A.CHANNEL_MESSENGER_DM,
            A.CHANNEL_MESSENGER_REQUESTS, A.CHANNEL_NETWORK)
        assertEquals(service.associateWith { A.GROUP_SERVICE } + push.associateWith { A.GROUP_PUSH },
            nm.notificationChannels.associate { it.id to it.group })

        val wm = WorkManager.getInstance(app)
        for (name in listOf(UpdateCheckWorker.WORK_NAME, NodeHealthWorker.WORK_NAME)) {
            val info = wm.getWorkInfosForUniqueWork(name).get().single()
            assertEquals(name, WorkInfo.State.ENQUEUED, info.state)
            assertTrue(name, info.periodicityInfo != null)
        }
        // Signed out: the account sync work is not scheduled.
        assertTrue(wm.getWorkInfosForUniqueWork("balance_sync").get().isEmpty())
    }

    @Test
    fun firstRunShowsOnboardingThenLogin() {
        runBlocking { UserPreferences(app).setOnboardingCompleted(false) }
        ActivityScenario.launch(MainActivity::class.java).use { waitForText(app.getString(R.string.onboarding_skip)) }
        runBlocking { UserPreferences(app).setOnboardingCompleted(true) }
        ActivityScenario.launch(MainActivity::class.java).use { waitForText(app.getString(R.string.login_title)) }
    }

    @Test
    fun deepLinkOpensItsScreen() {
        signIn()
        val link = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("raldenor://settings"))
        ActivityScenario.launch<MainActivity>(link).use { waitForText(app.getString(R.string.two_factor_header)) }
    }

    @Test
    fun sessionExpiryReturnsToLogin() {
        // A token the backend rejects and no refresh token: the first API call ends the session.
        signIn(accessToken = "expired")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var restart: Intent? = null
            compose.waitUntil(timeoutMillis = 15_000) {
                generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == MainActivity::class.java.name }?.let { restart = it }
                restart != null
            }
            assertTrue(restart!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            scenario.onActivity { assertTrue(it.isFinishing) }
            assertNull(SecurityPreferences(app).getAuthToken())
            ActivityScenario.launch<MainActivity>(restart!!).use { waitForText(app.getString(R.string.login_title)) }
        }
    }

    /** Logs [email] (made by JobSession.newAccount) in through the Login screen as a provider; its home shows. */
    private fun logInThroughUi(email: String) = with(AppDriver(compose)) {
        launchToLogin().also {
            logIn(email, JobSession.PASSWORD); waitText(R.string.role_selection_title); click(R.string.role_provider_title)
            compose.waitUntil(15_000) { !shown(R.string.role_selection_title) }
        }
    }

    private fun post(path: String, token: String?, body: String) = OkHttpClient().newCall(
        Request.Builder().url(TestBackend.server.baseUrl + path).apply { token?.let { header("Authorization", "Bearer $it") } }
            .post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }

    @Test
    fun unreadBadgesCountMessagesAndNotificationsAndWorkerCachesThem() {
        val me = JobSession.newAccount(); val friend = JobSession.newAccount()
        val server = TestBackend.server
        server.notify(me, "system", "Node offline", "Your node stopped")
        val friendToken = post("api/v1/auth/login", null, """{"email":"$friend","password":"${JobSession.PASSWORD}"}""")
            .getAsJsonObject("token_pair")["access_token"].asString
        val conv = post("api/v2/messaging/conversations", friendToken, """{"type":"direct","participant_user_ids":["${server.userByLogin(me)!!.id}"]}""")
        post("api/v2/messaging/conversations/${conv["id"].asString}/messages", friendToken, """{"text_content":"Hi"}""")

        logInThroughUi(me).use { scenario ->
            val badges = scenario.vm<MainActivityViewModel>().navBadges
            waitFor(15_000) { badges.value.notifUnread == 1 && badges.value.messengerUnread == 1 }
            assertEquals(0, badges.value.supportUnread)

            // The 30-minute worker keeps the same counts for the navigation bar. Robolectric makes an Application
            // per test while WorkManager's instance is process-wide: rebind it to this test's app first.
            WorkManagerImpl.setDelegate(null)
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
            val run = OneTimeWorkRequest.from(InboxSyncWorker::class.java)
            WorkManager.getInstance(app).enqueue(run)
            waitFor(15_000) { WorkManager.getInstance(app).getWorkInfoById(run.id).get()?.state == WorkInfo.State.SUCCEEDED }
            assertEquals(1, app.getSharedPreferences("raldenor_badge_cache", Context.MODE_PRIVATE).getInt("inbox_unread", -1))

            // A live message counts too, though the view model was made before this login.
            waitFor(20_000) { server.sockets.count { it.userId == server.userByLogin(me)!!.id && it.kind == "messaging" } >= 2 }
            post("api/v2/messaging/conversations/${conv["id"].asString}/messages", friendToken, """{"text_content":"Still there?"}""")
            waitFor(15_000) { badges.value.messengerUnread == 2 }
        }
    }

    @Test
    fun inAppModalFromAdminIsShownOnce() {
        val me = JobSession.newAccount()
        val server = TestBackend.server
        val id = server.publishMessage(me, "Maintenance tonight", "The network pauses at 02:00", secondary = "Later")
        logInThroughUi(me).use {
            waitForText("Maintenance tonight")
            compose.onNodeWithText("Later").performClick()
            waitFor { "secondary_click" in server.messageActions(me, id) }
            assertEquals("view", server.messageActions(me, id).first())
        }
        server.publishMessage(me, "New fees", "Transfer fees drop to zero")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("New fees")
            assertEquals(listOf("New fees"), scenario.vm<InAppMessageViewModel>().messages.value.map { it.title })
            assertTrue(compose.onAllNodesWithText("Maintenance tonight").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun versionIsShownOnAboutScreenFromDrawer() {
        signIn()
        val link = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("raldenor://settings"))
        ActivityScenario.launch<MainActivity>(link).use {
            // A sub-screen with the shell's own top bar opens the drawer with a swipe from the edge.
            AppDriver(compose).click(R.string.two_factor_title)
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription(app.getString(R.string.action_back))).fetchSemanticsNodes().isNotEmpty() }
            compose.onRoot().performTouchInput { swipeRight() }
            compose.waitForIdle()
            AppDriver(compose).click(R.string.drawer_about)
            AppDriver(compose).waitText(R.string.about_description)
            val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!
            waitForText(app.getString(R.string.about_version, version))
        }
    }

    @Test
    fun messengerFunnelEventsReachBackend() {
        val me = JobSession.newAccount(); val friend = TestBackend.server.userByLogin(JobSession.newAccount())!!.id
        JobSession.signedIn(me).use { scenario ->
            val dir = scenario.vm<ContactDirectoryViewModel>()
            dir.startChat(friend)
            waitFor { dir.state.value.openChatId != null }
            waitFor { TestBackend.server.funnelEvents(me).size == 3 }
            val events = TestBackend.server.funnelEvents(me).associateBy { it["event_name"].asString }
            assertEquals(setOf("directory_opened", "write_tapped", "conversation_create_success"), events.keys)
            assertEquals(dir.state.value.openChatId, events.getValue("conversation_create_success")["conversation_id"].asString)
            assertEquals("android", events.getValue("directory_opened")["surface"].asString)
        }
    }

    /** C1: a role chosen while the backend is unreachable stays on role selection with the app's sync error. */
    @Test
    fun roleChosenWhileBackendUnreachableShowsSyncError(): Unit = with(AppDriver(compose)) {
        launchToLogin().use {
            logIn(JobSession.newAccount(), JobSession.PASSWORD); waitText(R.string.role_selection_title)
            server.unreachable = true
            try {
                click(R.string.role_validator_title)
                waitText("Failed to sync role with server. Please check your connection and try again.")
            } finally { server.unreachable = false }
        }
    }
}
