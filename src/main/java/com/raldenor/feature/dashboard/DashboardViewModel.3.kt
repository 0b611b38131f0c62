package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.repository.creditsPnodeOrNull
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.network.api.MoneyHubResponse
import com.raldenor.domain.device.repository.DeviceRepository
import com.raldenor.feature.dashboard.data.DashboardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val dashboardRepository: DashboardRepository,
    private val moneyHubRepository: MoneyHubRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    private val _moneyHub = MutableStateFlow<MoneyHubResponse?>(null)
    private val _effect = Channel<DashboardEffect>()

    private fun observeCachedData() {
        viewModelScope.launch {
            dashboardRepository.observeCachedBalance().collect { balance ->
                _state.update {
                    // Pending sync always follows the cache, but the balance comes from the cache
                    // only until the money hub has supplied one.
                    it.copy(
                        balance = if (hasCanonicalBalance) it.balance else balance.customerBalance,
                        pendingSync = balance.pendingEarnings,
                    )
                }
            }
        }
        viewModelScope.launch {
            dashboardRepository.observeCachedGamification().collect { data ->
                _state.update {
                    it.copy(
                        uptimeStreak = data.uptimeStreak,
                        referralCount = data.referralCount,
                    )
                }
            }
        }
    }

    private fun loadMoneyHub() {
        viewModelScope.launch {
            // On failure the money hub stays null and no error is shown.
            moneyHubRepository.getMoneyHub()
                .onSuccess { _moneyHub.value = it }
        }
    }

    private fun loadDeviceInfo() {
        viewModelScope.launch {
            try {
                val info = deviceRepository.scanDevice()
                _state.update { it.copy(deviceInfo = info, isLoading = false) }
            } catch (e: CancellationException) {
                // Rethrown so that clearing the view model still cancels this coroutine instead of
                // showing an error.
                throw e
            } catch (e: Exception) {
                // Loading is cleared on failure too, so the screen never stays in a loading state.
                _state.update { it.copy(isLoading = false) }
                // With the default rendezvous channel, this send suspends until the error is
                // received.
                _effect.send(DashboardEffect.ShowError("Failed to scan device: ${e.message}"))
            }
        }
    }

    private fun loadBalance() {
        viewModelScope.launch {
            dashboardRepository.getBalanceData()
                .onSuccess { balance ->
                    _state.update {
                        it.copy(
                            balance = if (hasCanonicalBalance) it.balance else balance.customerBalance,
                            pendingSync = balance.pendingEarnings,
                        )
                    }
                }
                .onFailure { e ->
                    Logger.e("Failed to load balance", e, "DashboardViewModel")
                }
            // Runs after the fetched balance is applied, even when that fetch failed, so a money
            // hub balance lands last and wins.
            refreshCanonicalBalance()
        }
        viewModelScope.launch {
            dashboardRepository.getProviderAvailableBalance()
                .onSuccess { systemBalance ->
                    _state.update { it.copy(systemBalance = systemBalance) }
                }
                .onFailure { e ->
                    Logger.e("Failed to load provider available balance", e, "DashboardViewModel")
                }
        }
    }

    /**
     * Changes nothing when the money hub call fails or has no balance, so the earlier balance
     * stays.
     */
    private suspend fun refreshCanonicalBalance() {
        moneyHubRepository.getMoneyHub()
            .onSuccess { moneyHub ->
                val canonicalBalance = creditsPnodeOrNull(moneyHub)
                if (canonicalBalance != null) {
                    // The flag is set before the update and never cleared, so later cached or
                    // fetched balances leave this value in place.
                    hasCanonicalBalance = true
                    _state.update { it.copy(balance = canonicalBalance) }
                }
            }
    }

    // Once the money hub has supplied a balance, other sources no longer overwrite it.
    @Volatile
    private var hasCanonicalBalance: Boolean = false
}
