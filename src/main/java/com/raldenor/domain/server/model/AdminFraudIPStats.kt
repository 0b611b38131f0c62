/*
 * Groups suspicious IP and device lists, each defaulting to empty rather than null.
 */
package com.raldenor.domain.server.model

data class AdminFraudIPStats(
    val topIps: List<AdminSuspiciousIP> = emptyList(),
    val topDevices: List<AdminSuspiciousDevice> = emptyList()
)
