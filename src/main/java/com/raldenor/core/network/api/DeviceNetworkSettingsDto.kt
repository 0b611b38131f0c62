/*
 * Holds network-use preferences for a device.
 */
package com.raldenor.core.network.api

/**
 * Built with no arguments, both flags are false and the mobile-data limit is 500.
 */
data class DeviceNetworkSettingsDto(
    val wifiOnly: Boolean = false,
    val allowMobileData: Boolean = false,
    val mobileDataLimitMb: Int = 500,
    val trustedNetworks: List<String> = emptyList(),
)
