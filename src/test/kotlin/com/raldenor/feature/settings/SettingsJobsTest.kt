package com.raldenor.feature.settings

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** App settings: theme and language (job O6), node mode (O7), admin status (O9) and log out (B9), from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }

    private fun openSettings() = with(app) {
        waitText(R.string.dashboard_title)
        compose.onNode(hasTestTag("btn_settings")).performClick() // the top bar's; the body has a settings card too
        waitText(R.string.settings_theme_mode)
    }

    @Test
    fun themeAndLanguagePersistAcrossRestart(): Unit = with(app) {
        val darkDescription = ctx.getString(R.string.cd_theme, s(R.string.settings_theme_dark))
        launchLoggedIn("prefs@example.com").use {
            openSettings()
            click(R.string.settings_theme_dark)
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription(darkDescription)).fetchSemanticsNodes().isNotEmpty() }
            click(R.string.settings_language); waitText("Deutsch (DE)"); click("Deutsch (DE)")
            waitText("Deutsch")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.onNode(hasContentDescription(darkDescription)).assertExists()
            waitText("Deutsch")
        }
    }

    @Test
    fun logOutClearsSession(): Unit = with(app) {
        launchLoggedIn("bye@example.com").use {
            openSettings()
            click(R.string.settings_logout)
            compose.onAllNodesWithText(s(R.string.settings_logout)).apply { fetchSemanticsNodes().size.let { get(it - 1).performClick() } }
            // Logout also clears the onboarding flag (account-bound), so the app may start over from onboarding.
            compose.waitUntil(15_000) { shown(R.string.login_button) || shown(R.string.onboarding_skip) }
        }
        assertFalse(SecurityPreferences(ctx).isLoggedIn())
        launchToLogin().close()
    }

    @Test
    fun nodeModeChangeReachesBackendAndAdminStatusIsRefreshed() {
        val email = JobSession.newAccount()
        TestBackend.server.userByLogin(email)!!.role = "admin"
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<SettingsViewModel>()
            waitFor { vm.state.value.isAdmin }
            assertTrue(SecurityPreferences(app.ctx).isAdmin())

            vm.onIntent(SettingsIntent.ChangeNodeMode(NodeMode.VALIDATOR))
            waitFor { TestBackend.server.userByLogin(email)!!.mode == "validator" }
            assertEquals(NodeMode.VALIDATOR, runBlocking { UserPreferences(app.ctx).nodeMode.first() })
        }
    }

    /** O7 on screen: the node mode chosen in Settings reaches the stand-in and Settings stays open. */
    @Test
    fun nodeModeChosenOnScreenReachesBackend(): Unit = with(app) {
        launchLoggedIn("mode@example.com").use {
            openSettings()
            click(R.string.node_mode_validator)
            waitFor { server.userByLogin("mode@example.com")!!.mode == "validator" }
            compose.waitForIdle()
            assertTrue(shown(R.string.settings_theme_mode))
        }
    }
}
