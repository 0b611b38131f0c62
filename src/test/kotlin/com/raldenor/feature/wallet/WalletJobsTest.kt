package com.raldenor.feature.wallet

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.feature.customercabinet.R
import com.raldenor.feature.JobSession
import com.raldenor.feature.JobSession.vm
import com.raldenor.feature.JobSession.waitFor
import com.raldenor.feature.customercabinet.WalletEffect
import com.raldenor.feature.customercabinet.WalletViewModel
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

@RunWith(AndroidJUnit4::class)
class WalletJobsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { TestBackend.server } }

    @get:Rule val compose = createEmptyComposeRule()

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
}
