package com.raldenor.feature.marketplace

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.auth.AppDriver
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import java.util.UUID
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class MarketplaceJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppDriver(compose)
    companion object { @JvmStatic @BeforeClass fun backend() { TestBackend.server } }
    private fun email() = "m${UUID.randomUUID().toString().take(8)}@example.com"

    /** G7: an order for a plan is refused unpaid (402 payment_required); the Marketplace screen shows the refusal. */
    @Test fun unpaidOrderIsRefusedOnScreen() {
        app.launchLoggedIn(email()).use { sc ->
            val vm = sc.vm<MarketplaceViewModel>()
            waitFor { !vm.state.value.isLoading }
            sc.onActivity { it.setContent { MarketplaceScreen({}, {}, {}, vm) } }
            val plan = Plan("basic", "basic", "Basic", "", 1024, 10, 50, BigDecimal.ONE, BigDecimal.TEN, BigDecimal("0.01"), true, 1)
            vm.onIntent(MarketplaceIntent.SelectPlan(plan))
            vm.onIntent(MarketplaceIntent.ConfirmOrder)
            waitFor { !vm.state.value.orderInProgress && vm.state.value.error != null }
            app.waitText(vm.state.value.error!!)
            // The refusal is the stand-in's 402, as the repository reports it.
            assertTrue(ShadowLog.getLogsForTag("MarketplaceViewModel").any { it.throwable?.message?.endsWith("Payment Required") == true })
        }
    }

    /** G7: with payment made, an order for a listed plan is placed from the screen and its server shows in the cabinet, the order under Orders. */
    @Test fun paidOrderShowsServerInCabinet() {
        app.launchLoggedIn(email()).use { sc ->
            sc.vm<MainActivityViewModel>().navigateTo(Route.Marketplace.path)
            app.click("Basic")
            app.click(R.string.marketplace_billing_payg)
            val order = app.s(R.string.marketplace_place_order)
            compose.waitUntil(15_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(order)) }.isSuccess }
            app.click(order)
            app.server.paid = true
            try {
                app.click("Подтвердить")
                app.waitText(com.raldenor.feature.customercabinet.R.string.cabinet_title)
            } finally { app.server.paid = false }
            app.waitText("Basic server 1")
            app.click(com.raldenor.feature.customercabinet.R.string.cabinet_tab_orders)
            app.waitText(app.ctx.getString(com.raldenor.feature.customercabinet.R.string.cabinet_order_billing, app.s(com.raldenor.feature.customercabinet.R.string.billing_payg)))
        }
    }

    /** F8: the top-up screen opens on its method step. */
    @Test fun topupOpensOnMethodStep() {
        app.launchLoggedIn(email()).use { sc ->
            sc.vm<MainActivityViewModel>().navigateTo(Route.Topup.path)
            app.waitText(com.raldenor.feature.topup.R.string.topup_select_method)
        }
    }
}
