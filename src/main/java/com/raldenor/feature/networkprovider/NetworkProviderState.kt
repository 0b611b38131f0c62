/*
 * Holds one immutable snapshot of what the network provider screen shows: sharing status,
 * earnings, node statistics, assignments, hosting, connectivity and speed-test results, ads, Wi-Fi
 * auto mode and credential status. Every field has a default, so a starting state needs no
 * arguments. Updates make a new copy rather than changing fields. The computed properties at the
 * end read the stored fields each time they are accessed and cache nothing. startPhase checks its
 * in-progress flags before the running flag and the credential string.
 */
package com.raldenor.feature.networkprovider

import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.network.model.campaign.ProviderAdResponse
import com.raldenor.core.network.model.marketplace.AssignmentResponse
import com.raldenor.core.network.model.marketplace.ProviderActiveServerResponse

/**
 * The earnings and assignments loading flags default to true, but every other loading flag
 * defaults to false. credentialStatus defaults to "none", which startPhase maps to NeedCredentials
 * through its else branch.
 */
data class NetworkProviderState(
    // Provider status
    val isProviding: Boolean = false,
    val connectedPeers: Int = 0,
    val uploadKbps: Int = 0,
    val downloadKbps: Int = 0,
    val maxBandwidthPercent: Int = 50,

    // Network statistics
    val creditsEarned: Int = 0,
    val totalBytesShared: Long = 0,

    // Earnings
    val todayEarned: Double = 0.0,
    val weekEarned: Double = 0.0,
    val monthEarned: Double = 0.0,
    val totalEarned: Double = 0.0,
    val pendingEarnings: Double = 0.0,
    val debt: Double = 0.0,
    val availableBalance: Double = 0.0,
    val withdrawn: Double = 0.0,
    val minWithdrawal: Double = 1.0,
    val averageRating: Double = 0.0,
    val totalOrders: Int = 0,
    val activeAssignments: Int = 0,
    val isEarningsLoading: Boolean = true,

    // Node info
    val totalNodes: Int = 0,
    val onlineNodes: Int = 0,
    val uptimePercent: Double = 0.0,
    val reliabilityScore: Double = 0.0,
    val tasksCompleted: Int = 0,
    val tasksFailed: Int = 0,
    val totalReviews: Int = 0,
    val statsWarning: String? = null,

    // Assignments
    val assignments: List<AssignmentResponse> = emptyList(),
    val isAssignmentsLoading: Boolean = true,
    val assignmentsError: String? = null,

    // Hosting state
    val activeServers: List<ProviderActiveServerResponse> = emptyList(),
    val isHostingLoading: Boolean = false,

    // Session tracking
    val sessionStartTime: Long = 0L,
    val sessionBytesShared: Long = 0L,

    // Network connectivity info
    val connectionType: NetworkConnectionType = NetworkConnectionType.UNKNOWN,
    val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
    val signalStrength: Int = 0,

    // Speed test results
    val pingMs: Long = 0,
    val downloadSpeedMbps: Double = 0.0,
    val uploadSpeedMbps: Double = 0.0,
    val packetLossPercent: Double = 0.0,
    val lastSpeedTestTime: Long = 0L,
    val prevDownloadSpeedMbps: Double = 0.0,
    val prevUploadSpeedMbps: Double = 0.0,
    val prevPingMs: Long = 0,

    // Extended network info
    val carrierName: String = "",
    val internalIp: String = "",
    val externalIp: String = "",
    val wifiSsid: String? = null,
    val wifiBand: String = "",
    val isMetered: Boolean = false,
    val isRoaming: Boolean = false,

    // Provider ads
    val providerAds: List<ProviderAdResponse> = emptyList(),
    val isAdsLoading: Boolean = false,

    // WiFi auto mode
    val wifiAutoModeEnabled: Boolean = false,
    val wifiAutoModeStatus: WifiAutoStatus = WifiAutoStatus.IDLE,

    // Credential status
    val credentialStatus: String = "none",
    val credentialNextAction: String = "",
    val credentialIssuedAt: String? = null,
    val credentialExpiresAt: String? = null,
    val isCredentialLoading: Boolean = false,

    // Loading/error states
    val isQualifying: Boolean = false,
    val credentialError: String? = null,
    val isLoading: Boolean = false,
    val isNetworkInfoRefreshing: Boolean = false,
    val isSpeedTestRunning: Boolean = false,
    val isConnected: Boolean = false,
    val isNetworkInfoExpanded: Boolean = false,
    val isTogglingProvider: Boolean = false,

    // Error
    val error: String? = null,
    val networkError: String? = null,
    val criticalError: String? = null,
) {
    // Builds the list again on each read. It is true only for the four cellular types listed, so
    // UNKNOWN and any other type give false.
    val isMobileNetwork: Boolean
        get() = connectionType in listOf(
            NetworkConnectionType.LTE,
            NetworkConnectionType.MOBILE_5G,
            NetworkConnectionType.MOBILE_3G,
            NetworkConnectionType.MOBILE_2G,
        )

    // Reads the system clock on each access, so the value grows while the state stays unchanged.
    // Integer division truncates: a start of 10000 ms and a current time of 75500 ms give 65
    // seconds. The result is 0 when the provider is not sharing or no start time was set.
    val sessionDurationSeconds: Long
        get() = if (isProviding && sessionStartTime > 0) {
            (System.currentTimeMillis() - sessionStartTime) / 1000
        } else 0L

    // Only the metered and roaming flags count here; the connection type is not checked.
    val hasNetworkWarnings: Boolean
        get() = isMetered || isRoaming

    val experience: ProviderExperience
        get() = when {
            // The first matching branch wins. A provider that is sharing and has earnings but 0.0
            // uptime falls through to ACTIVE.
            isProviding && totalEarned > 0.0 && uptimePercent > 0.0 -> ProviderExperience.EXPERIENCED
            isProviding -> ProviderExperience.ACTIVE
            // This branch is reached only when the provider is not sharing, so earnings alone make
            // it EXPERIENCED whatever the uptime.
            totalEarned > 0.0 -> ProviderExperience.EXPERIENCED
            else -> ProviderExperience.NEWCOMER
        }

    val startPhase: ProviderStartPhase
        get() {
            // Any credential load, toggle or qualification that is in progress outranks everything
            // else. Loading is returned even while isProviding is true.
            if (isCredentialLoading || isTogglingProvider || isQualifying) return ProviderStartPhase.Loading
            if (isProviding) return ProviderStartPhase.Running
            // Matches exact, case-sensitive strings. Both "qualified" and "supply_eligible" lead
            // to ReadyToStart, and any unlisted value leads to NeedCredentials.
            return when (credentialStatus) {
                "qualified", "supply_eligible" -> ProviderStartPhase.ReadyToStart
                "pending" -> ProviderStartPhase.QualificationPending
                "rejected" -> ProviderStartPhase.Rejected
                "revoked" -> ProviderStartPhase.Revoked
                "suspended" -> ProviderStartPhase.Suspended
                "not_eligible" -> ProviderStartPhase.NotEligible
                else -> ProviderStartPhase.NeedCredentials
            }
        }
}
