/*
 * Lists, as a sealed hierarchy, the actions the network provider feature accepts, so a when
 * expression over them can be exhaustive.
 */
package com.raldenor.feature.networkprovider

sealed class NetworkProviderIntent {
    data object CheckCredentialStatus : NetworkProviderIntent()

    data object InitiateQualification : NetworkProviderIntent()

    data object LoadProviderAds : NetworkProviderIntent()

    data object ProviderStart : NetworkProviderIntent()

    data object RefreshEarnings : NetworkProviderIntent()

    data object RefreshNetworkInfo : NetworkProviderIntent()

    data object RetryAssignments : NetworkProviderIntent()

    data object RunSpeedTest : NetworkProviderIntent()

    /**
     * The percent value is stored as given, and no range is enforced here.
     */
    data class SetMaxBandwidth(val percent: Int) : NetworkProviderIntent()

    data object ToggleNetworkInfoExpanded : NetworkProviderIntent()

    data object ToggleProviding : NetworkProviderIntent()

    data object ToggleWifiAutoMode : NetworkProviderIntent()

    /**
     * These two intents are separate from ToggleWifiAutoMode, which only flips the mode.
     */
    data object WifiAutoModeWifiConnected : NetworkProviderIntent()

    data object WifiAutoModeWifiLost : NetworkProviderIntent()
}
