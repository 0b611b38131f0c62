/*
 * Alert counts by severity plus IP and partner totals, each defaulting to zero.
 */
package com.raldenor.domain.server.model

data class AdminSecuritySummary(
    val highAlerts: Int = 0,
    val medAlerts: Int = 0,
    val lowAlerts: Int = 0,
    val hotIpsToday: Int = 0,
    val blockedPartners: Int = 0
)
