/*
 * Notification toggles plus a digest-mode string; defaults turn most toggles on but leave
 * bidOutbid and weeklyReport off.
 */
package com.raldenor.feature.settings

data class ReferralNotifPrefs(
    val newReferral: Boolean = true,
    val earning: Boolean = true,
    val rankUp: Boolean = true,
    val bidOutbid: Boolean = false,
    val auctionResult: Boolean = true,
    val withdrawal: Boolean = true,
    val weeklyReport: Boolean = false,
    val earningDigestMode: String = "hourly",
)
