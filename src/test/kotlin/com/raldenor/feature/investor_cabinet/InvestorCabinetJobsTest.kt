package com.raldenor.feature.investor_cabinet

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivity
import com.raldenor.feature.investor_cabinet.market.InvestorMarketViewModel
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Investor cabinet (jobs H1, H2, H4) for a signed-in user, against the stand-in. */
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

    @Test fun aListedPositionShowsInTheMarketAndBuyingItIsUnpaid() {
        val seller = JobSession.newAccount(); val buyer = JobSession.newAccount()
        TestBackend.server.credit(seller, "USDT", BigDecimal("100"))
        TestBackend.server.credit(buyer, "USDT", BigDecimal("500"))
        JobSession.signedIn(seller).use { scenario ->
            val buy = scenario.vm<BuyPositionViewModel>()
            waitFor { buy.state.value.pricing != null && !buy.state.value.isLoadingBalances }
            buy.setAmountUsd(90.0)
            waitFor { buy.state.value.canPurchase }
            TestBackend.server.paid = true
            try { buy.confirmPurchase(); waitFor { buy.state.value.purchaseSuccess } } finally { TestBackend.server.paid = false }
            val market = scenario.vm<InvestorMarketViewModel>()
            market.createListing(buy.state.value.receipt!!.positionId, 120.0)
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
}
