package com.raldenor.app

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.raldenor.app.RaldeNorApplication.Companion as A
import com.raldenor.app.service.NodeHealthWorker
import com.raldenor.app.update.UpdateCheckWorker
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** App shell (jobs A1, A2, A8, R1): start-up, start screen, deep link, session expiry. */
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
}
