package com.raldenor.feature.wallet

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.core.app.ActivityScenario
import com.raldenor.app.MainActivity
import com.raldenor.app.MainActivityViewModel
import com.raldenor.app.navigation.Route
import com.raldenor.feature.JobSession
import com.raldenor.feature.auth.AppDriver
import com.raldenor.feature.customercabinet.R
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.customercabinet.OrdersUiMode
import com.raldenor.feature.customercabinet.ReadOnlyOrderType
import com.raldenor.feature.customercabinet.ReadOnlyOrdersViewModel
import com.raldenor.feature.customercabinet.SimpleCancelOutcome
import com.raldenor.feature.customercabinet.SimpleLiveAttempt
import com.raldenor.testing.TestBackend
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ExchangeJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()
    private val server get() = TestBackend.server
    private val app by lazy { AppDriver(compose) }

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
}
