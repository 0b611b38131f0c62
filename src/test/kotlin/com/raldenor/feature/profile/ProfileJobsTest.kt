package com.raldenor.feature.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.imageLoader
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.deliveredCode
import stubs.server.personalSign
import stubs.server.recordActivity
import stubs.server.walletAddress

/** Profile jobs from MainActivity against the stand-in: overview and achievements (O1), edit (O2), security (O3), external wallet (O4). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }

    /** The top bar's edit action: an icon button with no label. */
    private val editAction = SemanticsMatcher("unlabelled top-bar button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.children.isEmpty() && it.boundsInRoot.top < 64f
    }

    /** A new account signed in, with MainActivity opened at its profile. */
    private fun profile(email: String): ActivityScenario<MainActivity> {
        JobSession.signedIn(email).close()
        return ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse("raldenor://profile"), app.ctx, MainActivity::class.java))
    }

    @Test
    fun editedProfileIsSaved(): Unit = with(app) {
        launchLoggedIn("edit@example.com").use {
            compose.onNode(hasContentDescription(s(com.raldenor.core.common.R.string.dashboard_action_profile))).performClick()
            waitText(R.string.profile_tab_overview)
            compose.onNode(editAction, useUnmergedTree = true).performClick()
            waitText(R.string.profile_save_changes)
            type(1, "Ada Lovelace"); click(R.string.profile_save_changes)
            compose.waitUntil(15_000) { !shown(R.string.profile_save_changes) }
            waitText(R.string.profile_tab_overview); waitText("Ada Lovelace")
            assertEquals("Ada Lovelace", server.userByLogin("edit@example.com")!!.profile["display_name"].asString)
        }
    }

    /** Runs [block] while recording every error the screen shows (the wallet's price feed shares the one error slot). */
    private fun errorsOf(vm: ProfileViewModel, block: (List<String>) -> Unit) {
        val seen = java.util.concurrent.CopyOnWriteArrayList<String>()
        val watch = CoroutineScope(Dispatchers.Main).launch { vm.state.collect { s -> s.error?.let(seen::add) } }
        try { block(seen) } finally { watch.cancel() }
    }

    @Test
    fun dailyRewardRaisesXpStreakBadgesAndLeaderboard() {
        val email = JobSession.newAccount()
        TestBackend.server.recordActivity(email, uptimeHours = 8, tasks = 5)
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<ProfileViewModel>()
            waitFor { vm.state.value.dailyGoal?.isCompleted == true && vm.state.value.allBadges.isNotEmpty() }
            vm.onIntent(ProfileIntent.ClaimDailyReward)
            waitFor { vm.state.value.xp?.totalXP == 100L }
            with(vm.state.value) {
                assertTrue(showLevelUpDialog); assertEquals(2, newLevel)
                assertEquals(1, streak!!.currentStreak)
                assertEquals(listOf("daily_first"), badges.map { it.badgeId })
                assertTrue(dailyGoal!!.xpClaimed)
            }
            vm.onIntent(ProfileIntent.SetLeaderboardPeriod(LeaderboardPeriod.ALL_TIME))
            waitFor { vm.state.value.myLeaderboardRank != null }
            val me = vm.state.value.leaderboard.single { it.rank == vm.state.value.myLeaderboardRank }
            assertEquals(100L, me.totalXP)

            // A second claim on the same day is refused.
            errorsOf(vm) { vm.onIntent(ProfileIntent.ClaimDailyReward); waitFor { it.any { e -> "already_claimed" in e } } }
            assertEquals(100L, vm.state.value.xp!!.totalXP)
        }
    }

    @Test
    fun securityListsSessionsAndHistoryAndChangesPassword() {
        val email = JobSession.newAccount()
        val wrongLogin = URL(TestBackend.server.baseUrl + "api/v1/auth/login").openConnection() as HttpURLConnection
        wrongLogin.requestMethod = "POST"; wrongLogin.doOutput = true; wrongLogin.setRequestProperty("Content-Type", "application/json")
        wrongLogin.outputStream.use { it.write("""{"email":"$email","password":"guess"}""".toByteArray()) }
        assertEquals(401, wrongLogin.responseCode)
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<ProfileViewModel>()
            waitFor { vm.state.value.sessions.isNotEmpty() && vm.state.value.loginHistory.isNotEmpty() }
            // Registration and the app's login each opened a session; this device holds the second.
            assertEquals(listOf(false, true), vm.state.value.sessions.map { it.isCurrent })
            assertEquals(listOf("login_success", "login_failed"), vm.state.value.loginHistory.map { it.eventType })

            val user = TestBackend.server.userByLogin(email)!!
            vm.onIntent(ProfileIntent.ChangePassword(JobSession.PASSWORD, "brand-new-pass", "brand-new-pass"))
            waitFor { TestBackend.server.passwordOk(user, "brand-new-pass") }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp") // as emailIsVerifiedWithTheMailedCode: a Compose dialog opens
    fun passwordChangeRefusalShowsInTheSnackbar(): Unit = with(app) {
        val email = JobSession.newAccount()
        profile(email).use {
            click(R.string.profile_tab_security); click(R.string.profile_change_password)
            type(0, "not-my-password"); type(1, "brand-new-pass"); type(2, "brand-new-pass"); click(R.string.profile_save)
            // The refusal shows as the repository passes it on: the server's error body.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Current password is wrong", substring = true).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(server.passwordOk(server.userByLogin(email)!!, JobSession.PASSWORD))
        }
    }

    @Test
    fun uploadedAvatarShows(): Unit = with(app) {
        val email = JobSession.newAccount()
        val picked = File(ctx.cacheDir, "picked.png").apply {
            writeBytes(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())
        }
        profile(email).use { scenario ->
            compose.onNode(hasContentDescription(s(R.string.profile_change_avatar)), useUnmergedTree = true).performClick()
            // The photo picker hands back the picked image.
            scenario.onActivity { shadowOf(it).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))) } }
            compose.waitUntil(15_000) { server.userByLogin(email)!!.profile.has("avatar_url") }
            val url = server.userByLogin(email)!!.profile["avatar_url"].asString
            // The avatar shows the image loaded from its new address.
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Avatar")).fetchSemanticsNodes().isNotEmpty() && ctx.imageLoader.memoryCache!!.keys.any { it.key == url } }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp") // wider, Robolectric never idles with a Compose dialog open (robolectric#8460)
    fun emailIsVerifiedWithTheMailedCode(): Unit = with(app) {
        val email = JobSession.newAccount()
        profile(email).use {
            click(R.string.profile_tab_security); click(R.string.profile_verify_action)
            click(R.string.profile_verification_send_code); waitText(R.string.profile_verification_code_sent)
            type(0, server.deliveredCode(email)!!); click(R.string.profile_verification_confirm)
            waitText("✓")
        }
    }

    @Test
    fun externalWalletIsBoundOnlyWithItsOwnSignature(): Unit = with(app) {
        val email = JobSession.newAccount()
        val key = BigInteger("4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318", 16)
        val address = walletAddress(key)
        profile(email).use { scenario ->
            // Wallet details → Connect wallet: the sheet keeps the typed address as a reference (its signature field is switched off).
            click(R.string.profile_card_wallet); click(R.string.wallet_empty_state_connect_button)
            waitText(R.string.wallet_connect_title); type(0, address); click(R.string.wallet_connect_button)
            waitText(R.string.wallet_reference_saved_title)
            val vm = scenario.vm<ProfileViewModel>()
            fun save(sign: (String) -> String) {
                // A save with no live challenge only fetches one; the wallet app signs its message, then the save sends it.
                vm.onIntent(ProfileIntent.UpdateWalletSignatureInput("0x"))
                vm.onIntent(ProfileIntent.SaveWalletAddress)
                waitFor { vm.state.value.walletChallengeMessage != null }
                vm.onIntent(ProfileIntent.UpdateWalletSignatureInput(sign(vm.state.value.walletChallengeMessage!!)))
                vm.onIntent(ProfileIntent.SaveWalletAddress)
            }
            vm.onIntent(ProfileIntent.ShowWalletConnectSheet)
            vm.onIntent(ProfileIntent.UpdateWalletAddressInput(address))
            save { personalSign(BigInteger.TEN, it) }
            waitFor { vm.state.value.walletAddressError != null }
            assertFalse(TestBackend.server.userByLogin(email)!!.stored.containsKey("wallet"))

            save { personalSign(key, it) }
            waitFor { vm.state.value.isWalletConnected }
            assertEquals(address, vm.state.value.walletInfo!!.address)
            assertFalse(vm.state.value.showWalletConnectSheet)
            // Wallet details now shows the bound wallet's card, whose Edit opens the sheet to manage it.
            click(R.string.action_edit); waitText(R.string.wallet_manage_title)
        }
    }
}
