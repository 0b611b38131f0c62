package com.raldenor.feature.auth

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.feature.JobSession
import com.raldenor.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import android.app.Application
import android.content.Intent
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.publishRelease

/** Sign-up, login, OAuth, update check, forgot password, 2FA (with backup codes) and role selection (jobs B2, B3, B4, B5, B6, B7, C1) from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }

    @Test
    fun registerThenLogIn(): Unit = with(app) {
        launchToLogin().use {
            click(R.string.login_no_account); waitText(R.string.register_button)
            type(0, "reg@example.com"); type(1, "reg"); type(2, "Secret123!"); type(3, "Secret123!")
            click(R.string.register_button)
            waitText(R.string.role_selection_title)
        }
        assertNotNull(server.userByLogin("reg@example.com"))
        SecurityPreferences(ctx).clearAuthData()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitText(R.string.login_button)
            logIn("reg@example.com", "Secret123!")
            waitText(R.string.role_selection_title)
        }
    }

    @Test
    fun wrongPasswordShowsErrorAndStaysOnLogin(): Unit = with(app) {
        account("wrong@example.com")
        launchToLogin().use {
            logIn("wrong@example.com", "NotTheOne1")
            waitText(R.string.login_error_failed)
            compose.onNodeWithText(s(R.string.login_button)).assertExists()
        }
    }

    @Test
    fun forgotPasswordSendsRequest(): Unit = with(app) {
        launchToLogin().use {
            click(R.string.login_forgot_password); waitText(R.string.forgot_password_submit)
            type(0, "lost@example.com"); click(R.string.forgot_password_submit)
            waitText(R.string.forgot_password_success)
        }
    }

    @Test
    fun twoFactorCodeCompletesLogin(): Unit = with(app) {
        account("tfa@example.com")
        server.userByLogin("tfa@example.com")!!.apply { totpKey = ByteArray(20) { it.toByte() }; totpEnabled = true }
        launchToLogin().use {
            logIn("tfa@example.com", "Secret123!")
            waitText(R.string.two_factor_code_label)
            type(0, if (server.twoFactorCode("tfa@example.com") == "000000") "111111" else "000000")
            click(R.string.two_factor_verify); waitText(R.string.two_factor_code_invalid)
            compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
            type(0, server.twoFactorCode("tfa@example.com")!!); click(R.string.two_factor_verify)
            waitText(R.string.role_selection_title)
        }
    }

    @Test
    fun enablingTwoFactorShowsBackupCodesOneOfWhichSignsIn(): Unit = with(app) {
        val backup = SemanticsMatcher("a backup code") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("[A-Z2-9]{4}-[A-Z2-9]{4}").matches(it.text) } == true }
        val code = launchLoggedIn("backup@example.com").use {
            compose.onNode(hasContentDescription(s(R.string.dashboard_action_profile))).performClick()
            click(s(com.raldenor.feature.profile.R.string.profile_tab_security)); click(s(com.raldenor.feature.profile.R.string.profile_2fa_manage_action))
            click(R.string.two_factor_enable); waitText(R.string.two_factor_enter_code)
            type(0, server.twoFactorCode("backup@example.com")!!); click(R.string.two_factor_verify)
            compose.waitUntil(15_000) { compose.onAllNodes(backup, useUnmergedTree = true).fetchSemanticsNodes().size == 8 }
            compose.onAllNodes(backup, useUnmergedTree = true).fetchSemanticsNodes()[3].config[SemanticsProperties.Text][0].text
        }
        SecurityPreferences(ctx).clearAuthData()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitText(R.string.login_button); logIn("backup@example.com", "Secret123!")
            click(R.string.two_factor_use_backup_code); type(0, code); click(R.string.two_factor_verify)
            waitText(R.string.role_selection_title)
        }
    }

    @Test
    fun pickedRoleLandsOnItsHomeAndIsKept(): Unit = with(app) {
        launchLoggedIn("role@example.com", R.string.role_investor_title).use {
            waitText(com.raldenor.feature.investor_cabinet.R.string.investor_cabinet_title)
            compose.waitUntil(10_000) { server.userByLogin("role@example.com")!!.mode != null }
            assertEquals("investor", server.userByLogin("role@example.com")!!.mode)
        }
    }

    @Test
    fun oauthWithoutConfiguredProviderIsRefused(): Unit = with(app) {
        // The stand-in lists no provider and the build has no client ids: the buttons show, and signing in is refused.
        launchToLogin().use {
            click(R.string.login_continue_with_github); waitText("GitHub Sign-In not configured")
            click(R.string.login_continue_with_yandex); waitText("Yandex Sign-In not configured")
            assertNull(SecurityPreferences(ctx).getAuthToken())
        }
    }

    @Test
    fun updateCheckFromLoginSaysLatestThenOpensNewerRelease(): Unit = with(app) {
        launchToLogin().use {
            click(R.string.check_update); waitText(R.string.settings_latest_version)
            compose.mainClock.advanceTimeBy(10_000) // the snackbar times out; the next answer waits behind it
            server.publishRelease(ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode.toInt() + 1, "9.9", "https://dl.example/raldenor-9.9.apk")
            click(R.string.check_update)
            var opened: Intent? = null
            JobSession.waitFor {
                opened = generateSequence { shadowOf(ctx as Application).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                opened != null
            }
            assertEquals("https://dl.example/raldenor-9.9.apk", opened!!.dataString)
        }
    }
}
