/*
 * Defines the closed set of user actions the dashboard can receive, each a payload-free singleton,
 * so code that handles them can branch on the case alone with an exhaustive when.
 */
package com.raldenor.feature.dashboard

/**
 * Being sealed, every case is listed here, and adding one makes any exhaustive when expression
 * over this type fail to compile until the new case is handled.
 */
sealed class DashboardIntent {
    /**
     * Data objects are equal only to themselves and print their own name, so a logged intent reads
     * as StartNode rather than a hash.
     */
    data object StartNode : DashboardIntent()
    data object StopNode : DashboardIntent()
    data object NavigateToSettings : DashboardIntent()
    data object NavigateToReferral : DashboardIntent()
    data object NavigateToNetworkInfo : DashboardIntent()
    data object NavigateToBonusInfo : DashboardIntent()
    data object NavigateToStreakInfo : DashboardIntent()
    data object NavigateToNetworkProvider : DashboardIntent()
    data object NavigateToResourceAllocation : DashboardIntent()
    data object NavigateToPersonalServer : DashboardIntent()
    data object NavigateToVsNetworkInfo : DashboardIntent()
    data object CopyServerAddress : DashboardIntent()
    data object GenerateServerCredentials : DashboardIntent()
    data object CopyApiKey : DashboardIntent()
    data object ToggleTheme : DashboardIntent()
    data object Refresh : DashboardIntent()
    /**
     * AllowMobileData and DenyMobileData are separate objects rather than one case with a Boolean,
     * so the choice is carried by which object is sent.
     */
    data object AllowMobileData : DashboardIntent()
    data object DenyMobileData : DashboardIntent()
    data object NavigateToProfile : DashboardIntent()
    data object NavigateToBalanceDetails : DashboardIntent()
    data object NavigateToTopUp : DashboardIntent()
    data object NavigateToMultipliersInfo : DashboardIntent()
    data object NavigateToRankInfo : DashboardIntent()
    data object NavigateToNotificationCenter : DashboardIntent()
    data object NavigateToInbox : DashboardIntent()
    data object NavigateToMarketplace : DashboardIntent()
    data object RefreshInboxCount : DashboardIntent()
    data object CopyNodeId : DashboardIntent()
    data object NavigateToCabinet : DashboardIntent()
    data object NavigateToAdvertiserCabinet : DashboardIntent()
    data object NavigateToValidatorCabinet : DashboardIntent()
    data object NavigateToInvestorCabinet : DashboardIntent()
    data object NavigateToAgentCabinet : DashboardIntent()
    data object NavigateToProviderCabinet : DashboardIntent()
    /**
     * Like every case above, it holds no fields, so an action that needs input cannot carry it in
     * this form.
     */
    data object NavigateToMyDevices : DashboardIntent()
}
