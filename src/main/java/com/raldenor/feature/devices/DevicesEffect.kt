/*
 * Closed set of outcomes for the devices feature: a device removed, pairing succeeded, or a
 * message to show.
 */
package com.raldenor.feature.devices

sealed class DevicesEffect {
    data object DeviceRemoved : DevicesEffect()
    data object PairingSuccess : DevicesEffect()
    data class ShowError(val message: String) : DevicesEffect()
    data class ShowNetworkNotification(val message: String) : DevicesEffect()
}
