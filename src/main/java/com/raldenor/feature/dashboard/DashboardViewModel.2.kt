package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.feature.dashboard.wifi.WiFiModeManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * Routes screen intents: node actions go to nodeDelegate, mobile-data choices go to
 * wifiModeManager, and navigation becomes one-shot effects sent through _effect. nodeDelegate is
 * internal, so code in the same module can reach it directly.
 */
class DashboardViewModel(
    private val wifiModeManager: WiFiModeManager,
    internal val nodeDelegate: DashboardNodeDelegate,
) : ViewModel() {

    // One-shot effects (navigation) consumed by the screen
    private val _effect = Channel<DashboardEffect>()

    // ==================== Intent Processing ====================

    fun onIntent(intent: DashboardIntent) {
        // Each navigation intent sends the effect of the same name. _effect is an unbuffered
        // rendezvous channel, so each send suspends until the screen receives it. The send is
        // launched in viewModelScope so onIntent returns at once. A send still waiting when the
        // ViewModel is cleared is cancelled with the scope, and that effect is never delivered.
        // Each effect reaches only one receiver.
        when (intent) {
            is DashboardIntent.StartNode -> nodeDelegate.startNode()
            is DashboardIntent.StopNode -> nodeDelegate.stopNode()
            is DashboardIntent.GenerateServerCredentials -> nodeDelegate.generateServerCredentials()
            is DashboardIntent.CopyNodeId -> nodeDelegate.copyNodeId()
            is DashboardIntent.CopyApiKey -> nodeDelegate.copyApiKey()
            is DashboardIntent.CopyServerAddress -> nodeDelegate.copyServerAddress()
            is DashboardIntent.NavigateToResourceAllocation -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToResourceAllocation) }
            is DashboardIntent.NavigateToPersonalServer -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToPersonalServer) }
            is DashboardIntent.NavigateToNetworkProvider -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNetworkProvider) }
            is DashboardIntent.NavigateToSettings -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToSettings) }
            is DashboardIntent.NavigateToMarketplace -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMarketplace) }
            is DashboardIntent.NavigateToTopUp -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToTopUp) }
            is DashboardIntent.NavigateToCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToCabinet) }
            is DashboardIntent.NavigateToInvestorCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToInvestorCabinet) }
            is DashboardIntent.NavigateToAdvertiserCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToAdvertiserCabinet) }
            is DashboardIntent.NavigateToValidatorCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToValidatorCabinet) }
            is DashboardIntent.NavigateToAgentCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToAgentCabinet) }
            is DashboardIntent.NavigateToProviderCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToProviderCabinet) }
            is DashboardIntent.NavigateToReferral -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToReferral) }
            is DashboardIntent.NavigateToProfile -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToProfile) }
            is DashboardIntent.NavigateToInbox -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToInbox) }
            is DashboardIntent.NavigateToNotificationCenter -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNotificationCenter) }
            is DashboardIntent.NavigateToBalanceDetails -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToBalanceDetails) }
            is DashboardIntent.NavigateToStreakInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToStreakInfo) }
            is DashboardIntent.NavigateToRankInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToRankInfo) }
            is DashboardIntent.NavigateToNetworkInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNetworkInfo) }
            is DashboardIntent.NavigateToBonusInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToBonusInfo) }
            is DashboardIntent.NavigateToVsNetworkInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToVsNetworkInfo) }
            is DashboardIntent.NavigateToMultipliersInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMultipliersInfo) }
            is DashboardIntent.Refresh -> {
                // Refresh calls every loader, one after another, in this order. RefreshInboxCount
                // calls only loadUnreadInboxCount, so the inbox badge can be updated without
                // reloading everything else.
                loadDeviceInfo()
                loadBalance()
                loadGamificationData()
                loadTaskHistory()
                loadUnreadInboxCount()
                loadHomeDecisionSummary()
                loadHomeContextExtras()
            }
            is DashboardIntent.RefreshInboxCount -> loadUnreadInboxCount()
            is DashboardIntent.AllowMobileData -> wifiModeManager.allowMobileData()
            is DashboardIntent.DenyMobileData -> wifiModeManager.denyMobileData()
            is DashboardIntent.NavigateToMyDevices -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMyDevices) }
            is DashboardIntent.ToggleTheme -> toggleTheme()
        }
    }
}
