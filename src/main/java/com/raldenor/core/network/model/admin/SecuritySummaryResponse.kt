/*
 * Security summary counters for high, medium and low alerts, hot IPs today and blocked partners,
 * each defaulting to zero.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SecuritySummaryResponse(
    @SerializedName("high_alerts") val highAlerts: Int = 0,
    @SerializedName("med_alerts") val medAlerts: Int = 0,
    @SerializedName("low_alerts") val lowAlerts: Int = 0,
    @SerializedName("hot_ips_today") val hotIpsToday: Int = 0,
    @SerializedName("blocked_partners") val blockedPartners: Int = 0
)
