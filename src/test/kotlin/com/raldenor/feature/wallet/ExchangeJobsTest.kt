package com.raldenor.feature.wallet

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.feature.JobSession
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
}
