package com.raldenor.feature.dashboard

/**
 * One-shot events from the dashboard view model: navigation, messages and clipboard copies.
 */
sealed class DashboardEffect {
    data object NavigateToResourceAllocation : DashboardEffect()
    data object NavigateToPersonalServer : DashboardEffect()
    data object NavigateToNetworkProvider : DashboardEffect()
    data object NavigateToSettings : DashboardEffect()
    data object NavigateToMarketplace : DashboardEffect()
    data object NavigateToTopUp : DashboardEffect()
    data object NavigateToCabinet : DashboardEffect()
    data object NavigateToInvestorCabinet : DashboardEffect()
    data object NavigateToAdvertiserCabinet : DashboardEffect()
    data object NavigateToValidatorCabinet : DashboardEffect()
    data object NavigateToAgentCabinet : DashboardEffect()
    data object NavigateToProviderCabinet : DashboardEffect()
    data object NavigateToReferral : DashboardEffect()
    data object NavigateToProfile : DashboardEffect()
    data object NavigateToInbox : DashboardEffect()
    data object NavigateToNotificationCenter : DashboardEffect()
    data object NavigateToBalanceDetails : DashboardEffect()
    data object NavigateToStreakInfo : DashboardEffect()
    data object NavigateToRankInfo : DashboardEffect()
    data object NavigateToNetworkInfo : DashboardEffect()
    data object NavigateToBonusInfo : DashboardEffect()
    data object NavigateToVsNetworkInfo : DashboardEffect()
    data object NavigateToMultipliersInfo : DashboardEffect()
    data object NavigateToMyDevices : DashboardEffect()
    data class ShowSnackbar(val message: String) : DashboardEffect()
    data class ShowError(val message: String) : DashboardEffect()
    data class CopyToClipboard(val text: String) : DashboardEffect()
}
