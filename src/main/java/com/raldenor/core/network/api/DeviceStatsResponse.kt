/*
 * Wraps one device stats object under a top-level stats key.
 */
package com.raldenor.core.network.api

data class DeviceStatsResponse(
    val stats: DeviceStatsDto
)
