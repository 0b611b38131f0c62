package com.raldenor.feature.dashboard

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs the dashboard's one-shot effects: each navigation effect calls its callback, messages go to
 * the snackbar host and copies to the clipboard.
 */
internal class DashboardEffectCollector(
    private val onNavigateToResourceAllocation: () -> Unit,
    private val onNavigateToPersonalServer: () -> Unit,
    private val onNavigateToNetworkProvider: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onNavigateToMarketplace: () -> Unit,
    private val onNavigateToTopUp: () -> Unit,
    private val onNavigateToCabinet: () -> Unit,
    private val onNavigateToInvestorCabinet: () -> Unit,
    private val onNavigateToAdvertiserCabinet: () -> Unit,
    private val onNavigateToValidatorCabinet: () -> Unit,
    private val onNavigateToAgentCabinet: () -> Unit,
    private val onNavigateToProviderCabinet: () -> Unit,
    private val onNavigateToReferral: () -> Unit,
    private val onNavigateToProfile: () -> Unit,
    private val onNavigateToInbox: () -> Unit,
    private val onNavigateToNotificationCenter: () -> Unit,
    private val onNavigateToBalanceDetails: () -> Unit,
    private val onNavigateToStreakInfo: () -> Unit,
    private val onNavigateToRankInfo: () -> Unit,
    private val onNavigateToNetworkInfo: () -> Unit,
    private val onNavigateToBonusInfo: () -> Unit,
    private val onNavigateToVsNetworkInfo: () -> Unit,
    private val onNavigateToMultipliersInfo: () -> Unit,
    private val onNavigateToMyDevices: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val clipboardManager: ClipboardManager,
) : FlowCollector<DashboardEffect> {
    override suspend fun emit(value: DashboardEffect) {
        when (value) {
            DashboardEffect.NavigateToResourceAllocation -> onNavigateToResourceAllocation()
            DashboardEffect.NavigateToPersonalServer -> onNavigateToPersonalServer()
            DashboardEffect.NavigateToNetworkProvider -> onNavigateToNetworkProvider()
            DashboardEffect.NavigateToSettings -> onNavigateToSettings()
            DashboardEffect.NavigateToMarketplace -> onNavigateToMarketplace()
            DashboardEffect.NavigateToTopUp -> onNavigateToTopUp()
            DashboardEffect.NavigateToCabinet -> onNavigateToCabinet()
            DashboardEffect.NavigateToInvestorCabinet -> onNavigateToInvestorCabinet()
            DashboardEffect.NavigateToAdvertiserCabinet -> onNavigateToAdvertiserCabinet()
            DashboardEffect.NavigateToValidatorCabinet -> onNavigateToValidatorCabinet()
            DashboardEffect.NavigateToAgentCabinet -> onNavigateToAgentCabinet()
            DashboardEffect.NavigateToProviderCabinet -> onNavigateToProviderCabinet()
            DashboardEffect.NavigateToReferral -> onNavigateToReferral()
            DashboardEffect.NavigateToProfile -> onNavigateToProfile()
            DashboardEffect.NavigateToInbox -> onNavigateToInbox()
            DashboardEffect.NavigateToNotificationCenter -> onNavigateToNotificationCenter()
            DashboardEffect.NavigateToBalanceDetails -> onNavigateToBalanceDetails()
            DashboardEffect.NavigateToStreakInfo -> onNavigateToStreakInfo()
            DashboardEffect.NavigateToRankInfo -> onNavigateToRankInfo()
            DashboardEffect.NavigateToNetworkInfo -> onNavigateToNetworkInfo()
            DashboardEffect.NavigateToBonusInfo -> onNavigateToBonusInfo()
            DashboardEffect.NavigateToVsNetworkInfo -> onNavigateToVsNetworkInfo()
            DashboardEffect.NavigateToMultipliersInfo -> onNavigateToMultipliersInfo()
            DashboardEffect.NavigateToMyDevices -> onNavigateToMyDevices()
            is DashboardEffect.ShowSnackbar -> snackbarHostState.showSnackbar(value.message)
            is DashboardEffect.ShowError -> snackbarHostState.showSnackbar(value.message)
            is DashboardEffect.CopyToClipboard -> clipboardManager.setText(AnnotatedString(value.text))
        }
    }
}
