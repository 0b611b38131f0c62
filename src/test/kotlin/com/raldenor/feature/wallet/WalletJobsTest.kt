package com.raldenor.feature.wallet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.core.designsystem.theme.RaldeNorTheme
import com.raldenor.feature.customercabinet.ArbitrageViewModel
import com.raldenor.feature.customercabinet.OrdersUiMode
import com.raldenor.feature.customercabinet.R
import com.raldenor.feature.customercabinet.ReadOnlyOrderDraft
import com.raldenor.feature.customercabinet.ReadOnlyOrderLabels
import com.raldenor.feature.customercabinet.ReadOnlyOrderType
import com.raldenor.feature.customercabinet.ReadOnlyOrdersViewModel
import com.raldenor.feature.customercabinet.ReadOnlyPlaneContext
import com.raldenor.feature.customercabinet.SimpleCancelOutcome
import com.raldenor.feature.customercabinet.SimpleLiveAttempt
import com.raldenor.feature.customercabinet.SimpleOrdersPlane
import com.raldenor.feature.customercabinet.WalletEffect
import com.raldenor.feature.customercabinet.WalletViewModel
import com.raldenor.feature.topup.R as TR
import com.raldenor.feature.profile.R as PR
import com.raldenor.core.common.R as CR
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class WalletJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

    private val app by lazy { AppDriver(compose) }
    private val server get() = TestBackend.server

    private fun WalletViewModel.pnode() = state.value.assets.firstOrNull { it.assetType == "PNODE" }?.available

    @Test fun balanceShowsAndTransferMovesIt() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        TestBackend.server.credit(alice, "PNODE", BigDecimal("100"))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<WalletViewModel>()
            val effects = mutableListOf<WalletEffect>()
            vm.viewModelScope.launch { vm.effects.collect { effects += it } }
            waitFor { !vm.state.value.isLoading }
            assertEquals(null, vm.state.value.error)
            assertEquals("100", vm.pnode())

            vm.showTransfer("PNODE")
            vm.updateTransferTarget(bob)
            vm.updateTransferAmount("30")
            vm.updateTransferPassword(JobSession.PASSWORD)
            vm.submitTransfer()
            waitFor { vm.pnode() == "70" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the success pause before the message
            assertTrue(WalletEffect.ShowMessage(R.string.cabinet_transfer_success) in effects)

            vm.showTransfer("PNODE")
            vm.updateTransferTarget(bob)
            vm.updateTransferAmount("500")
            vm.updateTransferPassword(JobSession.PASSWORD)
            vm.submitTransfer()
            waitFor { vm.state.value.showTransferConfirmWarning }
            vm.confirmTransferDespiteWarning()
            waitFor { WalletEffect.ShowMessage(R.string.cabinet_error_insufficient_balance) in effects }
            vm.refresh()
            waitFor { !vm.state.value.isRefreshing }
            assertEquals("70", vm.pnode())
        }
    }

    /** F7: the sent transfer is listed in the PNODE history and its receipt opens. */
    @Test fun transferHistoryListsTransferAndOpensReceipt() {
        val alice = JobSession.newAccount(); val bob = JobSession.newAccount()
        server.credit(alice, "PNODE", BigDecimal("100"))
        JobSession.signedIn(alice).use { scenario ->
            val vm = scenario.vm<WalletViewModel>()
            waitFor { !vm.state.value.isLoading }
            vm.showTransfer("PNODE"); vm.updateTransferTarget(bob); vm.updateTransferAmount("25")
            vm.updateTransferPassword(JobSession.PASSWORD); vm.submitTransfer()
            waitFor { vm.pnode() == "75" }
            scenario.vm<MainActivityViewModel>().navigateTo(Route.TransferHistory.createPath("PNODE"))
            val bobName = bob.substringBefore("@")
            app.click("To @$bobName")
            app.waitText(R.string.transfer_receipt_title)
            app.waitText("#" + server.userByLogin(alice)!!.transfers.single()["id"].asString)
            app.waitText(bobName)
        }
    }

    /** F8: a USDT top-up below the $1 minimum is refused; a valid one shows its invoice, which opens in the wallet app. */
    @Test fun topupShowsInvoice() {
        val email = JobSession.newAccount()
        JobSession.signedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.Topup.path)
            app.click(TR.string.topup_usdt_title); app.click(TR.string.topup_next)
            app.type(0, "0.5"); app.click(TR.string.topup_next)
            app.waitText(TR.string.topup_error_min_amount)
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("25")
            app.click(TR.string.topup_next)
            app.type(0, "0x" + "ab".repeat(20)); app.click(TR.string.topup_connect_wallet_button); app.click(TR.string.topup_pay)
            app.waitText(TR.string.topup_invoice_title)
            app.waitText("25 USDT")
            // The invoice opens in the user's wallet app as an EIP-681 payment link.
            app.click(TR.string.topup_open_in_wallet)
            var link: String? = null
            waitFor { scenario.onActivity { link = shadowOf(it).nextStartedActivity?.dataString ?: link }; link != null }
            assertTrue(link!!, link!!.startsWith("ethereum:") && "uint256=25000000000000000000" in link!!)
        }
    }

    /** F8: with the token prices not loaded, a PNODE top-up shows its USD value to send, not the dollars as PNODE. */
    @Test fun topupWithoutAPriceShowsUsd() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            server.unreachable = true
            try {
                scenario.vm<MainActivityViewModel>().navigateTo(Route.Topup.path)
                app.click(TR.string.topup_pnode_title); app.click(TR.string.topup_next)
                app.type(0, "10")
                app.waitText("$10")
                assertTrue(texts("10 PNODE").isEmpty())
            } finally { server.unreachable = false }
        }
    }

    /**
     * F5: an amount above the balance is blocked; a quoted swap is refused while the device is not
     * verified (the stand-in refuses the code's fallback integrity token) and goes through once it is.
     */
    @Test fun swapIsRefusedUnverifiedThenMovesBalances() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("1000"))
        val balances = server.userByLogin(email)!!.balances
        JobSession.signedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.Swap.createPath())
            app.waitText(R.string.swap_amount_label)
            app.type(0, "5000")
            app.waitText(R.string.swap_block_insufficient_balance)
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("100")
            val execute = { compose.onAllNodesWithText(app.s(R.string.swap_execute_button))[0] }
            // The quote is debounced (400 ms on the main looper's clock); the button opens once it is in.
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); SemanticsProperties.Disabled !in execute().fetchSemanticsNode().config }
            fun swap() {
                execute().performSemanticsAction(SemanticsActions.OnClick)
                app.waitText(R.string.swap_confirm_title)
                compose.onAllNodesWithText(app.s(R.string.swap_execute_button)).onLast().performClick()
            }
            swap()
            app.waitText(R.string.swap_error_generic)
            assertEquals(BigDecimal("1000"), balances["PNODE"])
            server.acceptIntegrity = true
            try {
                swap()
                waitFor { balances["PNODE"] == BigDecimal("900") }
                assertTrue(balances["USDT"]!! > BigDecimal("9.9"))
            } finally { server.acceptIntegrity = false }
        }
    }

    /** F4: an LP add is previewed, refused unverified, added once verified (a position appears) and removed in full. */
    @Test fun ammLiquidityIsAddedAndRemoved() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("1000")); server.credit(email, "USDT", BigDecimal("100"))
        val balances = server.userByLogin(email)!!.balances
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<WalletViewModel>()
            val amm = { vm.state.value.ammLiquidity }
            waitFor { amm().pairId == "pnode-usdt" && amm().addPreviewEnabled }
            vm.previewAmmAdd("100", "10")
            waitFor { amm().operationStatus.startsWith("Add preview ready") }
            vm.executeAmmAdd("100", "10")
            waitFor { amm().operationStatus.startsWith("Add failed") }
            assertTrue(amm().operationStatus, "INTEGRITY_VERIFY_FAILED" in amm().operationStatus)
            server.acceptIntegrity = true
            try {
                vm.executeAmmAdd("100", "10")
                waitFor { amm().lpSharesBase.isNotBlank() }
                // Deposited in the pool's ratio: one side in full, the other up to its amount.
                val (pnode, usdt) = balances["PNODE"]!! to balances["USDT"]!!
                assertTrue("$pnode $usdt", pnode >= BigDecimal("900") && usdt >= BigDecimal("90") && pnode < BigDecimal("1000") && usdt < BigDecimal("100") &&
                    (pnode.compareTo(BigDecimal("900")) == 0 || usdt.compareTo(BigDecimal("90")) == 0))
                vm.executeAmmRemove("100")
                waitFor { amm().operationStatus.startsWith("Remove executed") && amm().lpSharesBase.isBlank() }
                assertTrue(balances["PNODE"]!! > BigDecimal("999.999") && balances["USDT"]!! > BigDecimal("99.999"))
            } finally { server.acceptIntegrity = false }
        }
    }

    /**
     * F6: the stand-in's pools leave a USDT -> PNODE -> BNB -> USDT cycle open; its claim is refused unverified
     * (shown as the code maps it) and, once verified, commits and pays the account in USDT.
     */
    @Test fun arbitrageClaimIsRefusedUnverifiedThenCommitted() {
        val email = JobSession.newAccount()
        server.credit(email, "USDT", BigDecimal("100"))
        val balances = server.userByLogin(email)!!.balances
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<ArbitrageViewModel>()
            val st = { vm.state.value }
            waitFor { st().status == "live" && st().overlay?.eligible == true }
            vm.claimCurrentOpportunity()
            waitFor { !st().claimInProgress && st().claimMessageKey != null }
            assertEquals("arbitrage_claim_invalid", st().claimMessageKey)
            assertEquals(BigDecimal("100"), balances["USDT"])
            server.acceptIntegrity = true
            try {
                waitFor { st().status == "live" }
                vm.claimCurrentOpportunity()
                waitFor { st().lastCommittedClaim != null }
                assertTrue(balances["USDT"].toString(), balances["USDT"]!! > BigDecimal("100"))
            } finally { server.acceptIntegrity = false }
        }
    }

    /**
     * F5: in manual arbitrage mode the stand-in's pools offer PNODE -> BNB -> USDT over the direct pool, its capture shown in
     * USDT beside the quote's amount; its claim is refused unverified, then swaps along that route and pays both.
     */
    @Test fun microArbitrageOffersTheBetterRouteAndItsClaimNeedsIntegrity() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("100"))
        val balances = server.userByLogin(email)!!.balances
        JobSession.signedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.Swap.createPath())
            app.click(R.string.swap_execution_mode_manual_arbitrage)
            app.type(0, "100")
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); app.shown("PNODE-BSC -> BNB-BSC -> USDT-BSC") }
            // The quote's "… USDT-BSC" and the block's "… USDT", both amounts of the asset.
            val (quote, capture) = listOf(" USDT-BSC", " USDT").map { u -> texts(u).mapNotNull { if (it.endsWith(u)) it.removeSuffix(u).toBigDecimalOrNull() else null }.single() }
            assertTrue("$capture $quote", capture.signum() > 0 && capture < quote)
            val claim = { compose.onAllNodesWithText(app.s(R.string.swap_execute_button))[0].performSemanticsAction(SemanticsActions.OnClick) }
            claim()
            app.waitText(R.string.swap_error_generic)
            server.acceptIntegrity = true
            try { claim(); app.waitText(R.string.swap_status_label) } finally { server.acceptIntegrity = false }
            assertEquals(0, balances["PNODE"]!!.signum())
            assertEquals(0, (quote + capture).compareTo(balances["USDT"])) // the direct pool's output plus the capture
        }
    }

    /** F1: past the integrity check, a limit buy is previewed and placed (its hold leaves the balance), then cancelled (the hold returns). */
    @Test fun limitOrderIsPlacedAndCancelled() {
        server.acceptIntegrity = true
        try {
            val email = JobSession.newAccount()
            server.credit(email, "USDT", BigDecimal("100"))
            val usdt = { server.userByLogin(email)!!.balances["USDT"] }
            JobSession.signedIn(email).use { scenario ->
                val vm = scenario.vm<ReadOnlyOrdersViewModel>()
                val live = { vm.state.value.live!! }
                waitFor { vm.state.value.selectedMarketId != null }
                vm.bindActor(server.userByLogin(email)!!.id); vm.selectUiMode(OrdersUiMode.SIMPLE); vm.onForeground()
                waitFor { vm.state.value.live?.accountReady == true }
                vm.selectType(ReadOnlyOrderType.LIMIT); vm.editAmount("50"); vm.editPrice("0.5")
                vm.previewLive()
                waitFor { live().attempt == SimpleLiveAttempt.READY }
                vm.confirmLive()
                waitFor { live().attempt == SimpleLiveAttempt.ACCEPTED && live().orders.open.size == 1 }
                assertEquals(0, BigDecimal("75").compareTo(usdt()))
                val order = live().orders.open.single()
                vm.reviewLiveCancel(order); vm.confirmLiveCancel()
                waitFor { live().orders.cancelOutcome[order.orderId] == SimpleCancelOutcome.RESOLVED && live().orders.open.isEmpty() }
                assertEquals(0, BigDecimal("100").compareTo(usdt()))
                assertEquals("cancelled", live().orders.history.single().status)
            }
        } finally { server.acceptIntegrity = false }
    }

    /**
     * F1 from the app's start, signed in: the orders screen's live check of a limit buy sends the code's own
     * integrity token, which the stand-in refuses, and the screen shows the refusal; once the token is
     * accepted the same check gives a preview ready to confirm.
     */
    @Test fun orderCheckShowsIntegrityRefusal() {
        val email = JobSession.newAccount()
        server.credit(email, "USDT", BigDecimal("100"))
        JobSession.signedIn(email).close()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.ExchangeOrders.path)
            app.click(com.raldenor.R.string.orders_ui_limit)
            app.type(0, "50"); app.type(1, "0.5")
            app.click(R.string.exchange_simple_check_order)
            app.waitText(R.string.exchange_orders_error_generic)
            server.acceptIntegrity = true
            try {
                app.click(R.string.exchange_simple_check_order)
                app.waitText(R.string.exchange_simple_preview_ready)
            } finally { server.acceptIntegrity = false }
        }
    }

    /** F1's practice plane: a drag still under way when the plane turns inert, as while its price reloads, ends in a cancel. */
    @Test fun planeDragCutShortIsCancelled() {
        val labels = ReadOnlyOrderLabels("", "", "", "", "", "", "", "", "Amount", "Price", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
        val context = ReadOnlyPlaneContext("a", "m", ReadOnlyOrderType.LIMIT, true, "1", "10", ReadOnlyOrderDraft())
        val ends = mutableListOf<String>()
        var enabled by mutableStateOf(true)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    RaldeNorTheme { SimpleOrdersPlane(labels, ReadOnlyOrderDraft(), context, enabled, { _, _, _, _ -> }, { ends += "cancel" }, { ends += "commit" }) }
                }
            }
            compose.onNodeWithContentDescription("Price · Amount").performTouchInput { down(center); moveBy(Offset(60f, 0f)) }
            compose.runOnIdle { enabled = false }
            compose.runOnIdle { assertEquals(listOf("cancel"), ends) }
        }
    }

    private fun texts(part: String) = compose.onAllNodes(hasText(part, substring = true)).fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }.filter { part in it }
    /** Scrolls the screen's list to the item showing [t] once it is there. */
    private fun scrollTo(t: String) = compose.waitUntil(15_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(t)) }.isSuccess
    }

    /** F2: the wallet prices PNODE off the pool, totals the portfolio, and lists the billing credits as another account. */
    @Test fun walletShowsPortfolioAndMoneyHubAccounts() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("100")); server.credit(email, "USD", BigDecimal("25"))
        JobSession.signedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.Wallet.path)
            app.waitText("${app.s(R.string.wallet_available_label)}: 100")
            val value = texts(app.s(R.string.wallet_price_label) + ": $").single().substringAfter("· $")
            app.waitText("$" + BigDecimal(value).setScale(8).toPlainString())
            assertTrue(!app.shown(R.string.wallet_portfolio_partial))
            scrollTo("${app.s(R.string.wallet_account_credits)}: 25 USD")
        }
    }

    /** F10: token info shows the pool price, a price chart of its history and the token's identity. */
    @Test fun tokenInfoShowsPriceOverviewAndHistory() {
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.TokenInfo.path)
            app.waitText(PR.string.token_info_price_chart)
            assertTrue(texts("$0.").isNotEmpty())
            assertTrue(!app.shown(PR.string.token_info_no_data) && !app.shown(PR.string.token_info_price_unavailable))
            scrollTo("PNODE (PNODE)")
        }
    }

    /** F11: wallet detail shows the PNODE balance and the billing credits (withdrawal: see the report, nothing starts it). */
    @Test fun walletDetailShowsBalanceAndCredits() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("100")); server.credit(email, "USD", BigDecimal("25"))
        JobSession.signedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.WalletDetail.path)
            app.waitText("100.00 PNODE")
            app.waitText("25.00 PNODE")
        }
    }

    /**
     * F9 from its deep link: the scoped autorun previews seeding the empty PNODE/PLEX pool and is refused at the
     * integrity check; past it, a run seeds the pool and passes.
     */
    @Test fun ammProofAutorunIsRefusedUnverifiedThenSeedsPool() {
        val email = JobSession.newAccount()
        server.credit(email, "PNODE", BigDecimal("1")); server.credit(email, "PLEX", BigDecimal("1"))
        JobSession.signedIn(email).close()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("raldenor://amm-proof/autorun?only=pnode-plex"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            app.waitText("stopped: amm.add.pnode-plex:INTEGRITY_VERIFY_FAILED")
            assertEquals(BigDecimal("1"), server.userByLogin(email)!!.balances["PLEX"])
            server.acceptIntegrity = true
            try {
                app.click(R.string.amm_proof_run)
                app.waitText(R.string.amm_proof_success)
                assertEquals(0, BigDecimal.ZERO.compareTo(server.userByLogin(email)!!.balances["PLEX"]))
            } finally { server.acceptIntegrity = false }
        }
    }

    /** C2: the Exchange plate on role selection opens the orders, and the app then starts there, in live mode. */
    @Test fun exchangeEntryFromRoleSelection() {
        val email = "x" + java.util.UUID.randomUUID().toString().take(8) + "@test.example"
        app.account(email)
        app.launchToLogin().use {
            app.logIn(email, "Secret123!"); app.waitText(CR.string.role_selection_title)
            app.click(com.raldenor.R.string.exchange_entry_title)
            app.waitText(com.raldenor.R.string.orders_ui_title)
        }
        ActivityScenario.launch(MainActivity::class.java).use { app.waitText(com.raldenor.R.string.orders_ui_limit) }
    }

    /** C3: from a screen with the drawer, "switch role" leads to role selection, and the picked cabinet is synced. */
    @Test fun switchCabinetFromDrawer() {
        val email = "x" + java.util.UUID.randomUUID().toString().take(8) + "@test.example"
        app.launchLoggedIn(email).use { scenario ->
            scenario.vm<MainActivityViewModel>().navigateTo(Route.Wallet.path)
            app.waitText(R.string.wallet_portfolio_label)
            compose.onRoot().performTouchInput { swipeRight() }
            app.click(CR.string.topbar_menu_role_switch)
            app.click(CR.string.role_investor_title)
            waitFor { server.userByLogin(email)!!.mode == "investor" && !app.shown(CR.string.role_selection_title) }
        }
    }
}
