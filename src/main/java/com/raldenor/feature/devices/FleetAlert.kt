/*
 * Plain text record of one fleet alert, built from the fleet summary.
 */
package com.raldenor.feature.devices

data class FleetAlert(
    val deviceId: String,
    val deviceName: String,
    val type: String,
    val message: String,
)
