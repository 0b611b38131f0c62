package com.raldenor.feature.referral

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.gson.JsonParser
import com.raldenor.app.MainActivity
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.register.RegisterIntent
import com.raldenor.feature.auth.register.RegisterViewModel
import com.raldenor.domain.referral.model.AuctionStatus
import com.raldenor.feature.referral.memguard.MemGuardUiAction
import com.raldenor.feature.referral.tree.ReferralTreeIntent
import com.raldenor.feature.referral.tree.ReferralTreeViewModel
import com.raldenor.feature.referral.viewmodel.AuctionTab
import com.raldenor.feature.referral.viewmodel.CreateAuctionStatus
import com.raldenor.feature.referral.viewmodel.HistoryFilter
import com.raldenor.feature.referral.memguard.MemGuardViewModel
import com.raldenor.feature.referral.viewmodel.AuctionViewModel
import com.raldenor.feature.referral.viewmodel.PlaceBidStatus
import com.raldenor.testing.TestBackend
import stubs.server.memGuardPaymentConfirmed
import stubs.server.recordActivity
import stubs.server.settleAuctions
import java.net.HttpURLConnection
import java.net.URL
import java.math.BigDecimal
import java.math.BigInteger
import java.time.Instant
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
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

    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private fun user(email: String) = TestBackend.server.users.values.first { it.email == email }

    /** Someone registering from [referrer]'s code; returns their email. */
    private fun referee(referrer: String, name: String): String {
        send("api/v1/auth/register", """{"email":"$name@test.example","username":"$name","password":"${JobSession.PASSWORD}","referral_code":"${user(referrer).referralCode}"}""")
        return "$name@test.example"
    }

    private fun referralTab(tab: String) = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)
        .setAction(Intent.ACTION_VIEW).setData(Uri.parse("raldenor://referral?tab=$tab")))

    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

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

    @Test fun commissionOnAReferralsWorkOpensWithdrawUpToItsCheck() {
        val alice = JobSession.newAccount()
        TestBackend.server.recordActivity(referee(alice, "workref"), uptimeHours = 8, tasks = 5, earned = BigDecimal("200")) // level 1: 3%
        JobSession.signedIn(alice).close()
        referralTab("DASHBOARD").use {
            val withdraw = hasText(app.getString(R.string.referral_withdraw_button)) and isEnabled()
            waitForText(app.getString(R.string.referral_onboarding_start))
            compose.onNodeWithText(app.getString(R.string.referral_onboarding_start)).performClick()
            waitForText("6.00 USDT")
            compose.onNode(hasScrollToKeyAction()).performScrollToKey("withdraw")
            compose.waitUntil(10_000) { compose.onAllNodes(withdraw).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(withdraw).performClick()
            waitForText(app.getString(R.string.referral_withdraw_available, "6.00"))
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("0x" + "ab".repeat(20))
            compose.onNodeWithText(app.getString(R.string.referral_withdraw_confirm)).performSemanticsAction(SemanticsActions.OnClick)
            waitForText("integrity_verify_failed")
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

    @Test fun regeneratedCodeReplacesTheOldOneInThePartnerKit() {
        val alice = JobSession.newAccount()
        val old = user(alice).referralCode
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            val effects = mutableListOf<ReferralEffect>()
            vm.viewModelScope.launch { vm.effects.collect { effects += it } }
            waitFor { vm.state.value.code?.code == old }
            vm.onIntent(ReferralIntent.RegenerateCode)
            waitFor { effects.contains(ReferralEffect.ShowToast(R.string.referral_code_regenerated)) }
            assertEquals(user(alice).referralCode, vm.state.value.code!!.code)
        }
        val new = user(alice).referralCode
        assertTrue(new != old)
        referralTab("PARTNER_KIT").use {
            waitForText(app.getString(R.string.partner_kit_title))
            compose.onNode(hasScrollToKeyAction()).performScrollToKey("partner_kit_share_card")
            waitForText(new)
        }
    }

    @Test fun weeklyChallengeIsClaimedOnceCompleted() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val vm = scenario.vm<ReferralViewModel>()
            fun team() = vm.state.value.challenges.single { it.challengeId == "start_team" }
            vm.onIntent(ReferralIntent.SelectTab(ReferralTab.CHALLENGES))
            waitFor { !vm.state.value.isChallengesLoading && vm.state.value.challenges.size == 3 }
            assertFalse(team().isCompleted)
            vm.onIntent(ReferralIntent.ClaimChallengeReward("start_team"))
            waitFor { vm.state.value.error == ReferralError.ClaimFailed }
            vm.onIntent(ReferralIntent.DismissError)
            vm.onIntent(ReferralIntent.CreateTeam("Owls", ""))
            waitFor { vm.state.value.teams.isNotEmpty() }
            vm.onIntent(ReferralIntent.Refresh)
            waitFor { team().isCompleted && !team().isClaimed }
            vm.onIntent(ReferralIntent.ClaimChallengeReward("start_team"))
            waitFor { team().isClaimed }
            assertNull(vm.state.value.error)
        }
    }

    @Test fun treeBrowsesLevelsAndSearchOpensADirectMessage() {
        val alice = JobSession.newAccount()
        val bob = referee(alice, "bobtree"); val carol = referee(bob, "caroltree"); referee(carol, "davetree")
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<ReferralTreeViewModel>()
            waitFor { vm.state.value.rootNode != null }
            val carolNode = vm.state.value.rootNode!!.children.single().children.single()
            assertEquals("caroltree" to 2, carolNode.nickname to carolNode.level)
            vm.onIntent(ReferralTreeIntent.ExpandNode(carolNode.id)) // the third level loads on demand
            waitFor { vm.state.value.nodes.values.any { it.nickname == "davetree" && it.level == 3 } }
        }
        referralTab("NETWORK").use {
            waitForText(app.getString(R.string.referral_onboarding_start))
            compose.onNodeWithText(app.getString(R.string.referral_onboarding_start)).performClick()
            compose.onNodeWithContentDescription("Search nodes").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("carol")
            waitForText("caroltree")
            compose.onAllNodesWithText("caroltree")[0].performClick()
            waitForText("Write Message")
            // The popup's button, tapped through its click action (Robolectric does not route touches into this popup window).
            compose.onNodeWithText("Write Message").performSemanticsAction(SemanticsActions.OnClick)
            val members = setOf(user(alice).id, user(carol).id)
            compose.waitUntil(10_000) { TestBackend.server.conversations.values.any { it.members == members } }
        }
    }

    @Test fun marketListsMyAuctionMyBidAndTheFinishedSale() {
        val seller = JobSession.newAccount(); val buyer = JobSession.newAccount()
        val lot = referee(seller, "lotmarket")
        JobSession.signedIn(seller).use { scenario ->
            val vm = scenario.vm<AuctionViewModel>()
            vm.showCreateAuctionDialog()
            waitFor { vm.uiState.value.myReferrals.isNotEmpty() }
            vm.selectReferral(vm.uiState.value.myReferrals.single())
            vm.updateStartPrice("999")
            vm.createAuction()
            assertTrue(vm.uiState.value.createStatus is CreateAuctionStatus.Error)
            vm.updateStartPrice("1500")
            vm.createAuction()
            waitFor { vm.uiState.value.createStatus == CreateAuctionStatus.Success }
            vm.setTab(AuctionTab.MY_AUCTIONS)
            waitFor { vm.uiState.value.myAuctions.isNotEmpty() }
            assertEquals(user(lot).id to AuctionStatus.ACTIVE, vm.uiState.value.myAuctions.single().let { it.targetUserId to it.status })
        }
        JobSession.signedIn(buyer).use { scenario ->
            val vm = scenario.vm<AuctionViewModel>()
            waitFor { vm.uiState.value.auctions.any { it.targetUserId == user(lot).id } }
            vm.placeBid(vm.uiState.value.auctions.single { it.targetUserId == user(lot).id }.id, 1500.0)
            waitFor { vm.uiState.value.placeBidStatus is PlaceBidStatus.Success }
            vm.setTab(AuctionTab.MY_BIDS)
            waitFor { vm.uiState.value.myBids.isNotEmpty() }
            assertEquals(AuctionStatus.ACTIVE, vm.uiState.value.myBids.single().auctionStatus)
            TestBackend.server.settleAuctions(Instant.now().plusSeconds(2 * 86_400)) // the auction's end time passes
            vm.setTab(AuctionTab.HISTORY)
            waitFor { vm.uiState.value.historyAuctions.isNotEmpty() }
            val sold = vm.uiState.value.historyAuctions.single()
            assertEquals(AuctionStatus.FINISHED to user(buyer).id, sold.status to sold.winnerId)
            vm.setHistoryFilter(HistoryFilter.EXPIRED)
            waitFor { !vm.uiState.value.historyLoading && vm.uiState.value.historyAuctions.isEmpty() }
            assertEquals(user(buyer).referralCode, user(lot).referredWith) // the referral now belongs to the buyer
        }
    }

    @Test fun periodicSyncRefreshesTheReferralCache() {
        val alice = JobSession.newAccount()
        // WorkManager's instance is process-wide and outlives earlier tests' apps: let this test's app start its own.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        JobSession.signedIn(alice).use { scenario ->
            scenario.onActivity { it.messagingConnectionManager.onLogin() } // what the login screen runs after sign-in
            val wm = WorkManager.getInstance(app)
            val work = wm.getWorkInfosForUniqueWork("referral_sync").get().single()
            assertEquals(TimeUnit.HOURS.toMillis(2), work.periodicityInfo!!.repeatIntervalMillis)
            referee(alice, "cachedref")
            // The scheduler's next period: run the enqueued work as WorkManager would once its constraints hold.
            thread { WorkManagerImpl.getInstance(app).processor.startWork(StartStopToken(WorkGenerationalId(work.id.toString(), 0))) }.join()
            fun row() = runCatching { SQLiteDatabase.openDatabase(app.getDatabasePath("raldenor.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT referralCode, totalReferrals FROM cached_referral", null).use { c -> if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }
            } }.getOrNull()
            waitFor { row() != null }
            assertEquals(user(alice).referralCode to 1, row())
        }
    }

    @Test fun memGuardHistoryListsCreditedPaymentsWithReceipts() {
        val alice = JobSession.newAccount()
        TestBackend.server.memGuardPaymentConfirmed(alice, BigInteger("1250000000000"), "0x" + "1".repeat(64))
        TestBackend.server.memGuardPaymentConfirmed(alice, BigInteger("6000000000000"), "0x" + "2".repeat(64))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<MemGuardViewModel>()
            vm.onForeground()
            waitFor { vm.state.value.historyLoaded && !vm.state.value.historyLoading }
            assertEquals(listOf("6000000000000", "1250000000000"), vm.state.value.history.map { it.amountRaw })
            vm.onAction(MemGuardUiAction.OpenReceipt(vm.state.value.history.first().receiptId!!), Locale.US)
            waitFor { vm.state.value.receipt != null && !vm.state.value.receiptLoading }
            val r = vm.state.value.receipt!! // 60 licences from the carried 50 PLEX + 6000, 5% bonus: 3
            assertEquals(listOf("60", "3", "50000000000", "50000000000"), listOf(r.baseNew, r.bonusNew, r.carryBeforeRaw, r.carryAfterRaw))
            vm.onAction(MemGuardUiAction.OpenReceipt("unknown"), Locale.US)
            waitFor { vm.state.value.receiptNotice != null && !vm.state.value.receiptLoading }
            assertNull(vm.state.value.receipt)
        }
    }
}
