package com.raldenor.feature.investor_cabinet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse
import com.raldenor.feature.investor_cabinet.ui.FiatWithdrawScreen
import com.raldenor.feature.investor_cabinet.market.InvestorMarketViewModel
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Investor cabinet (jobs H1-H10) for a signed-in user, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class InvestorCabinetJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun open(link: String): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(Intent.ACTION_VIEW, Uri.parse(link), ctx, MainActivity::class.java))

    private fun waitText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) { waitText(text); compose.onNodeWithText(text).performScrollTo().performClick() }
    private fun buy() {
        click(ctx.getString(R.string.investor_confirm_purchase))
        compose.onNodeWithText(ctx.getString(R.string.investor_confirm)).performClick()
    }

    @Test fun buyingAPreviewedPositionIsUnpaidUntilPaidThenTheDashboardShowsIt() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USDT", BigDecimal("1000"))
        JobSession.signedIn(email).close()
        open("raldenor://investor/buy").use {
            click("$90") // 90 USD is 0.0453 % at 1987 USD per percent for one year
            waitText("${ctx.getString(R.string.investor_buy_payment_label)}: 90.01 USDT-BSC")
            buy()
            waitText("Not paid")
            TestBackend.server.paid = true
            try {
                waitText("${ctx.getString(R.string.investor_buy_payment_label)}: 90.01 USDT-BSC")
                buy()
                waitText("${ctx.getString(R.string.investor_purchase_success)}: 90.01 USDT-BSC")
            } finally { TestBackend.server.paid = false }
        }
        open("raldenor://investor").use {
            val list = compose.onNode(hasScrollToNodeAction())
            waitText(ctx.getString(R.string.investor_cabinet_title))
            compose.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText("0.0453%")) }.isSuccess }
            list.performScrollToNode(hasText("909.9900"))
            compose.onNodeWithText("USDT-BSC").assertExists()
        }
    }

    @Test fun withdrawNeedsAnAmountAndAnAcceptedIntegrityCheck() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USDT", BigDecimal("50"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<WithdrawViewModel>()
            waitFor { !vm.state.value.isLoading }
            vm.setAddress("0x" + "ab".repeat(20))
            vm.showConfirm() // no amount: no preview, no dialog
            assertFalse(vm.state.value.showConfirmDialog)
            assertEquals("Withdrawal preview is not ready yet.", vm.state.value.error)

            vm.setAmount("20")
            waitFor { vm.state.value.hasCurrentPreview }
            assertEquals(19.8, vm.state.value.preview!!.netAmount, 1e-9)
            vm.showConfirm()
            assertTrue(vm.state.value.showConfirmDialog)
            vm.confirmWithdraw()
            waitFor { !vm.state.value.isWithdrawing }
            assertEquals("Integrity token could not be verified", vm.state.value.error)

            TestBackend.server.acceptIntegrity = true
            try {
                vm.confirmWithdraw()
                waitFor { vm.state.value.withdrawSuccess }
            } finally { TestBackend.server.acceptIntegrity = false }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val vm = scenario.vm<WithdrawViewModel>()
            waitFor { !vm.state.value.isLoading }
            assertEquals(30.0, vm.state.value.selectedBalance!!.amount, 1e-9)
            assertEquals(19.8, vm.state.value.withdrawals.single().effectiveNetAmount, 1e-9)
        }
    }

    /** Buys a one-year position for 90 USD as a paid purchase; returns its id. */
    private fun ownPosition(scenario: ActivityScenario<MainActivity>): String {
        val buy = scenario.vm<BuyPositionViewModel>()
        waitFor { buy.state.value.pricing != null && !buy.state.value.isLoadingBalances }
        buy.setAmountUsd(90.0)
        waitFor { buy.state.value.canPurchase }
        paid { buy.confirmPurchase(); waitFor { buy.state.value.purchaseSuccess } }
        return buy.state.value.receipt!!.positionId
    }
    private fun paid(block: () -> Unit) { TestBackend.server.paid = true; try { block() } finally { TestBackend.server.paid = false } }
    private fun dashboard(scenario: ActivityScenario<MainActivity>, until: (InvestorDashboardResponse) -> Boolean): InvestorDashboardResponse {
        val vm = scenario.vm<InvestorCabinetViewModel>()
        vm.loadDashboard()
        waitFor { (vm.uiState.value as? InvestorDashboardUiState.Success)?.data?.let(until) == true }
        return (vm.uiState.value as InvestorDashboardUiState.Success).data
    }

    @Test fun aListedPositionShowsInTheMarketAndBuyingItIsUnpaid() {
        val seller = JobSession.newAccount(); val buyer = JobSession.newAccount()
        TestBackend.server.credit(seller, "USDT", BigDecimal("100"))
        TestBackend.server.credit(buyer, "USDT", BigDecimal("500"))
        JobSession.signedIn(seller).use { scenario ->
            val id = ownPosition(scenario)
            val market = scenario.vm<InvestorMarketViewModel>()
            market.createListing(id, 120.0)
            waitFor { market.state.value.myListings.isNotEmpty() }
        }
        JobSession.signedIn(buyer).use { scenario ->
            val market = scenario.vm<InvestorMarketViewModel>()
            waitFor { market.state.value.listings.isNotEmpty() }
            val listing = market.state.value.listings.single()
            assertEquals(120.0, listing.priceUsd, 1e-9)
            market.buyListing(listing.safeId, "USDT-BSC")
            waitFor { !market.state.value.isBuying }
            assertEquals("Not paid", market.state.value.actionError)
        }
    }

    /** Premium PNODE is bought against an entitlement; the stand-in grants none, so nothing is offered. */
    @Test fun premiumWithoutAnEntitlementOffersNothingToBuy() {
        JobSession.signedIn(JobSession.newAccount()).close()
        open("raldenor://investor/premium").use {
            waitText(ctx.getString(R.string.investor_premium_title))
            waitText(ctx.getString(R.string.investor_premium_empty))
        }
    }

    /** H3: from the position's card, the added share paid in USDT-BSC is priced for the year left; unpaid until paid, then the position grows. */
    @Test @Config(qualifiers = "w411dp-h891dp") // the dialog with its error is taller than the default screen
    fun upgradingAPositionIsUnpaidUntilPaidThenAddsTheShare() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USDT", BigDecimal("500"))
        JobSession.signedIn(email).use { ownPosition(it) }
        open("raldenor://investor").use { scenario ->
            val upgrade = ctx.getString(R.string.investor_upgrade_share)
            compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(upgrade)) }.isSuccess }
            compose.onNodeWithText(upgrade).performClick()
            waitText(ctx.getString(R.string.investor_upgrade_additional_hint))
            compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("0.05")
            compose.onAllNodesWithText("USDT-BSC").onLast().performClick()
            fun send() {
                waitText(ctx.getString(R.string.investor_upgrade_title))
                compose.onNodeWithText(ctx.getString(R.string.investor_upgrade_title)).performClick()
                waitText(ctx.getString(R.string.investor_confirm)); compose.onNodeWithText(ctx.getString(R.string.investor_confirm)).performClick()
            }
            send()
            waitText("Not paid")
            paid { send(); compose.waitUntil(10_000) { compose.onAllNodesWithText("Not paid").fetchSemanticsNodes().isEmpty() } }
            val after = dashboard(scenario) { d -> d.safePositions.single().sharePercent > 0.09 }
            assertEquals(0.0453 + 0.05, after.safePositions.single().sharePercent, 1e-4)
            assertEquals(500 - 90.01 - 99.35, after.safeBalances.single().amount, 1e-9)
        }
    }

    /** H5: a new payout address waits out a 48-hour freeze, shown on the screen, until cancelled. */
    @Test fun aPayoutWalletChangeWaitsOutItsFreezeUntilCancelled() {
        val address = "0x" + "cd".repeat(20)
        val pending = ctx.getString(R.string.investor_new_address_label, address)
        JobSession.signedIn(JobSession.newAccount()).use { scenario ->
            val nav = scenario.vm<MainActivityViewModel>()
            nav.navigateTo(Route.InvestorWalletChange.path)
            waitText(ctx.getString(R.string.investor_wallet_address_hint))
            compose.onNode(hasSetTextAction()).performTextInput(address)
            val confirm = ctx.getString(R.string.investor_confirm_wallet_change)
            click(confirm)
            val hint = ctx.getString(R.string.investor_wallet_address_hint)
            compose.waitUntil(10_000) { compose.onAllNodesWithText(hint).fetchSemanticsNodes().isEmpty() } // sent: the screen closes
            nav.navigateTo(Route.InvestorWalletChange.path)
            waitText(pending)
            compose.waitUntil(10_000) { // 48 hours to go, read within the second of the request or after it
                listOf("48h 0m", "47h 59m").any { compose.onAllNodesWithText(ctx.getString(R.string.investor_wallet_freeze_countdown, it)).fetchSemanticsNodes().isNotEmpty() }
            }
            click(ctx.getString(R.string.investor_cancel_change))
            compose.waitUntil(10_000) { compose.onAllNodesWithText(pending).fetchSemanticsNodes().isEmpty() }
        }
    }

    /** H6: a quoted conversion is refused while the device is unverified, then moves both balances and shows in the history. */
    @Test fun aQuotedConversionIsRefusedUnverifiedThenMovesBalances() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USDT", BigDecimal("100"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<ConvertViewModel>()
            waitFor { vm.state.value.fromBalance == 100.0 }
            vm.setAmount("150") // above the balance: no quote
            assertFalse(vm.state.value.isPreviewLoading || vm.state.value.canConvert)
            vm.setAmount("10") // quoted after a 250 ms pause on the main looper's clock
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); vm.state.value.canConvert && vm.state.value.hasCurrentPreview }
            val receive = vm.state.value.estimatedReceive
            vm.convert()
            waitFor { !vm.state.value.isConverting }
            assertEquals("INTEGRITY_VERIFY_FAILED", vm.state.value.error)
            TestBackend.server.acceptIntegrity = true
            try { vm.convert(); waitFor { vm.state.value.success } } finally { TestBackend.server.acceptIntegrity = false }
            waitFor { vm.state.value.history.isNotEmpty() }
            assertEquals(receive, vm.state.value.history.single().toAmount, 1e-9)
            val d = dashboard(scenario) { it.safeBalances.size == 2 }.safeBalances.associate { it.currency to it.amount }
            assertEquals(mapOf("USDT-BSC" to 90.0, "PNODE" to receive), d)
        }
    }

    /** H6: Max fills a balance with more than six decimals rounded down, so the whole of it is quoted. */
    @Test fun maxConvertsABalanceWithMoreThanSixDecimals() {
        val email = JobSession.newAccount()
        TestBackend.server.credit(email, "USDT", BigDecimal("12.3456789"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<ConvertViewModel>()
            waitFor { vm.state.value.fromBalance == 12.3456789 }
            vm.setMax()
            assertEquals("12.345678", vm.state.value.amountText)
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); vm.state.value.canConvert && vm.state.value.hasCurrentPreview }
        }
    }

    /** H8: a transfer to the hot wallet is claimed by a well-formed hash; unpaid until paid, then credited once. */
    @Test fun aTopUpIsClaimedByItsTransactionHashOnceItIsPaid() {
        val email = JobSession.newAccount()
        val hash = "0x" + "1f".repeat(32)
        TestBackend.server.sendOnChain(hash, "USDT", BigDecimal("25"))
        JobSession.signedIn(email).use { scenario ->
            val vm = scenario.vm<TopUpViewModel>()
            waitFor { !vm.state.value.isLoading }
            assertEquals("USDT-BSC", vm.state.value.selectedToken!!.currency)
            vm.proceedToAddress(); vm.proceedToClaim()
            vm.setTxHash("0x1f1f"); vm.confirmClaim() // not a hash: nothing is sent
            assertFalse(vm.state.value.isClaiming)
            vm.setTxHash(" $hash ")
            vm.confirmClaim()
            waitFor { !vm.state.value.isClaiming }
            assertEquals("payment_required", vm.state.value.error)
            paid { vm.confirmClaim(); waitFor { vm.state.value.step == TopUpStep.DONE } }
            assertEquals("25", vm.state.value.creditedAmount)
            assertEquals(25.0, dashboard(scenario) { it.safeBalances.isNotEmpty() }.safeBalances.single().amount, 1e-9)
        }
    }

    /** H10: fiat withdrawal is not built: the screen says so, and its form never submits (no bank account, no balance). */
    @Test fun fiatWithdrawalIsNotAvailableAndItsFormNeverSubmits() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val vm = scenario.vm<FiatWithdrawViewModel>()
            waitFor { !vm.state.value.isLoading }
            vm.selectBankAccount("bank-1"); vm.setAmount("100")
            assertFalse(vm.state.value.canSubmit)
            vm.submitWithdrawal()
            waitFor { !vm.state.value.isSubmitting }
            assertNull(vm.state.value.userMessage)
            scenario.onActivity { it.setContent { FiatWithdrawScreen(onBack = {}) } }
            waitText("Coming Soon")
        }
    }
}
