package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.feature.dashboard.data.DashboardRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class DashboardViewModel(private val dashboardRepository: DashboardRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())

    private fun observeRoleSelected() {
        viewModelScope.launch {
            userPreferences.isRoleSelected().collect { selected ->
                val wasSelected = _state.value.isRoleSelected
                _state.update { it.copy(isRoleSelected = selected, isLoading = selected) }
                // Refresh home content whenever role is confirmed or re-confirmed
                if (selected && (!wasSelected || _state.value.isLoading)) {
                    // Each loader launches its own coroutine, so these run concurrently and one
                    // failing leaves the others and their state fields untouched.
                    loadHomeDecisionSummary()
                    loadHomeContextExtras()
                    loadProviderAds()
                    loadActiveAuctionCount()
                    loadWalletAddress()
                }
            }
        }
    }

    private fun loadHomeDecisionSummary() {
        viewModelScope.launch {
            dashboardRepository.getHomeDecisionSummary()
                .onSuccess { summary ->
                    _state.update { it.copy(homeDecisionSummary = summary) }
                }
                .onFailure { e ->
                    Logger.e("Failed to load home decision summary", e, "DashboardViewModel")
                }
        }
    }

    /**
     * Loads the home-feed context extras into the state.
     */
    private fun loadHomeContextExtras() {
        viewModelScope.launch {
            try {
                val extras = dashboardRepository.getHomeContextExtras()
                // On failure the previous extras stay in state.
                _state.update { it.copy(homeContextExtras = extras) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Non-critical: failures are ignored
            }
        }
    }

    private fun loadWalletAddress() {
        viewModelScope.launch {
            try {
                // On failure the previously loaded address is kept.
                val address = dashboardRepository.getWalletAddress()
                _state.update {
                    it.copy(
                        walletAddress = address
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    private fun loadProviderAds() {
        viewModelScope.launch {
            // Set before the request and cleared on success, failure and cancellation alike, so
            // the ads loading flag is never left stuck at true.
            _state.update { it.copy(isProviderAdsLoading = true) }
            try {
                val ads = dashboardRepository.getProviderAds()
                _state.update { it.copy(providerAds = ads, isProviderAdsLoading = false) }
            } catch (e: CancellationException) {
                _state.update { it.copy(isProviderAdsLoading = false) }
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isProviderAdsLoading = false) }
            }
        }
    }

    private fun loadActiveAuctionCount() {
        viewModelScope.launch {
            try {
                val count = dashboardRepository.getActiveAuctionCount()
                _state.update {
                    it.copy(
                        activeAuctionCount = count
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

}
