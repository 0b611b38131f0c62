/*
 * Bundles pulse counters with a status string and degradation reasons; counters default to null,
 * so unset values stay distinct from zero.
 */
package com.raldenor.core.designsystem.component

data class PNPulseMetrics(
    val connectedDevices: Long? = null,
    val connectedUsers: Long? = null,
    val activeDevices: Long? = null,
    val activeUsers: Long? = null,
    val computePower: Long? = null,
    val websiteViewers: Long? = null,
    val status: String = PNPulseStatus.FRESH,
    val degradedReasons: List<String> = emptyList(),
)
