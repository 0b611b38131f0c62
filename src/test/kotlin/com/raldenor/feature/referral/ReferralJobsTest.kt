package com.raldenor.feature.referral

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonParser
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.register.RegisterIntent
import com.raldenor.feature.auth.register.RegisterViewModel
import com.raldenor.feature.referral.memguard.MemGuardUiAction
import com.raldenor.feature.referral.memguard.MemGuardViewModel
import com.raldenor.feature.referral.viewmodel.AuctionViewModel
import com.raldenor.feature.referral.viewmodel.PlaceBidStatus
import com.raldenor.testing.TestBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReferralJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    private fun user(email: String) = TestBackend.server.users.values.first { it.email == email }

    /** Another user's POST to the stand-in, as their own app would send it. */
    private fun send(path: String, body: String, token: String? = null): Pair<Int, String> {
        val c = URL(TestBackend.server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json"); token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.responseCode to ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
    }

    private fun post(email: String, path: String, body: String): Pair<Int, String> {
        val login = send("api/v1/auth/login", """{"email":"$email","password":"${JobSession.PASSWORD}"}""").second
        return send(path, body, JsonParser.parseString(login).asJsonObject["token_pair"].asJsonObject["access_token"].asString)
    }

    @Test fun referralScreenShowsCodeAndShareLink() {
        val alice = JobSession.newAccount()
        val code = user(alice).referralCode
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            val effects = mutableListOf<ReferralEffect>()
            vm.viewModelScope.launch { vm.effects.collect { effects += it } }
            waitFor { vm.state.value.code?.code == code }
            vm.onIntent(ReferralIntent.ShareVia(SharePlatform.TELEGRAM))
            waitFor { effects.any { it is ReferralEffect.ShareLink } }
            assertEquals("https://referrals.example/r/$code", (effects.last() as ReferralEffect.ShareLink).link)
        }
    }

    @Test fun registeringFromAReferralLinkCountsForTheReferrer() {
        val referrer = JobSession.newAccount()
        val code = user(referrer).referralCode
        // The app opened from the https referral link (path /r/<code>), as from a browser or a share sheet.
        val link = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://links.example/r/$code"))
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            val vm = scenario.vm<RegisterViewModel>()
            assertEquals(code, vm.state.value.referralCode)
            vm.onIntent(RegisterIntent.EmailChanged("newbie@test.example"))
            vm.onIntent(RegisterIntent.UsernameChanged("newbie"))
            vm.onIntent(RegisterIntent.PasswordChanged(JobSession.PASSWORD))
            vm.onIntent(RegisterIntent.ConfirmPasswordChanged(JobSession.PASSWORD))
            vm.onIntent(RegisterIntent.RegisterClicked)
            waitFor { TestBackend.server.users.values.any { it.email == "newbie@test.example" } && !vm.state.value.isLoading }
            assertNull(vm.state.value.generalError)
            assertEquals(code, user("newbie@test.example").referredWith)
        }
        JobSession.signedIn(referrer).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            waitFor { vm.state.value.stats != null }
            assertEquals(1, vm.state.value.stats!!.directReferrals)
            assertEquals(listOf("newbie"), vm.state.value.recentReferrals.map { it.username })
        }
    }

    @Test fun createTeamAndSeeItListed() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            val effects = mutableListOf<ReferralEffect>()
            vm.viewModelScope.launch { vm.effects.collect { effects += it } }
            vm.onIntent(ReferralIntent.OpenCreateTeamDialog)
            vm.onIntent(ReferralIntent.CreateTeam("", ""))
            waitFor { effects.any { it is ReferralEffect.ShowError } }
            assertTrue(vm.state.value.createTeamDialogOpen)
            vm.onIntent(ReferralIntent.CreateTeam("Night owls", "We run nodes at night"))
            waitFor { !vm.state.value.createTeamDialogOpen }
            vm.onIntent(ReferralIntent.LoadTeams)
            waitFor { !vm.state.value.isTeamsLoading }
            assertEquals(listOf("Night owls"), vm.state.value.teams.map { it.name })
            assertEquals("owner", vm.state.value.teams.single().members.single().role)
        }
    }

    @Test fun bidInAnAuctionAndHearOfBeingOutbid() {
        val seller = JobSession.newAccount(); val bob = JobSession.newAccount(); val carol = JobSession.newAccount()
        send("api/v1/auth/register", """{"email":"lot@test.example","password":"${JobSession.PASSWORD}","referral_code":"${user(seller).referralCode}"}""")
        val referee = "lot@test.example"
        val (status, body) = post(seller, "api/v1/referral-market/auctions", """{"target_user_id":"${user(referee).id}","start_price":1000}""")
        assertEquals(201, status)
        val auction = JsonParser.parseString(body).asJsonObject["id"].asString
        JobSession.signedIn(bob).use { scenario ->
            val vm = scenario.vm<AuctionViewModel>()
            waitFor { vm.uiState.value.wsConnected && vm.uiState.value.auctions.any { it.id == auction } }
            vm.placeBid(auction, 1000.0)
            waitFor { vm.uiState.value.placeBidStatus is PlaceBidStatus.Success }
            assertEquals(400, post(carol, "api/v1/referral-market/auctions/$auction/bid", """{"amount":1000}""").first)
            assertEquals(204, post(carol, "api/v1/referral-market/auctions/$auction/bid", """{"amount":1200}""").first)
            val outbid = ApplicationProvider.getApplicationContext<Context>().getString(R.string.market_auction_outbid, "1200")
            waitFor { vm.uiState.value.newAuctionAlert == outbid }
            waitFor { vm.uiState.value.auctions.single { it.id == auction }.currentPrice.toInt() == 1200 }
            vm.placeBid(auction, 1200.0)
            waitFor { vm.uiState.value.placeBidStatus == PlaceBidStatus.Error("bid_too_low") }
        }
    }

    @Test fun withdrawalRefusesEmptyAmountAndStopsAtIntegrity() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            waitFor { !vm.state.value.isLoading }
            val wallet = "0x" + "ab".repeat(20)
            vm.onIntent(ReferralIntent.ShowWithdrawDialog)
            vm.onIntent(ReferralIntent.UpdateWithdrawWallet(wallet))
            vm.onIntent(ReferralIntent.UpdateWithdrawAmount(""))
            vm.onIntent(ReferralIntent.ConfirmWithdraw)
            waitFor { true }
            assertFalse(vm.state.value.withdrawInProgress)
            assertNull(vm.state.value.error)
            vm.onIntent(ReferralIntent.UpdateWithdrawAmount("4.99"))
            vm.onIntent(ReferralIntent.ConfirmWithdraw)
            assertEquals(ReferralError.MinWithdrawal, vm.state.value.error)
            vm.onIntent(ReferralIntent.UpdateWithdrawAmount("10"))
            vm.onIntent(ReferralIntent.UpdateWithdrawWallet("0x123"))
            vm.onIntent(ReferralIntent.ConfirmWithdraw)
            assertEquals(ReferralError.InvalidWallet, vm.state.value.error)
            vm.onIntent(ReferralIntent.UpdateWithdrawWallet(wallet))
            vm.onIntent(ReferralIntent.ConfirmWithdraw)
            waitFor(30_000) { vm.state.value.error is ReferralError.WithdrawalFailed }
            assertEquals(ReferralError.WithdrawalFailed("integrity_verify_failed"), vm.state.value.error)
            assertTrue(vm.state.value.showWithdrawDialog)
        }
    }

    @Test fun memGuardQuoteForAChosenAmount() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<MemGuardViewModel>()
            vm.onForeground()
            waitFor { vm.state.value.snapshot != null && !vm.state.value.loading }
            vm.onAction(MemGuardUiAction.AmountChanged("5250.5"), Locale.US)
            vm.onAction(MemGuardUiAction.Calculate, Locale.US)
            waitFor { vm.state.value.quote != null && !vm.state.value.quoteLoading }
            val q = vm.state.value.quote!!
            assertEquals(listOf("5250500000000", "52", "2", "50500000000", "5"),
                listOf(q.inputAmountRaw, q.baseNew, q.bonusNew, q.carryNew, q.bonusPercent))
            assertFalse(vm.state.value.hasCurrentPaymentGrant()) // no wallet bound: no payment instructions
            vm.onAction(MemGuardUiAction.AmountChanged("abc"), Locale.US)
            vm.onAction(MemGuardUiAction.Calculate, Locale.US)
            assertTrue(vm.state.value.amountInvalid)
        }
    }
}
