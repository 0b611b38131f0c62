/*
 * Closed set of per-device events, each naming its device by id: a new earnings total, going
 * offline, or a new status.
 */
package com.raldenor.feature.devices

import com.raldenor.core.common.model.NodeStatus

sealed class DeviceWsEvent {
    data class EarningsUpdate(val deviceId: String, val totalEarnedPnodes: Double) : DeviceWsEvent()
    data class Offline(val deviceId: String) : DeviceWsEvent()
    data class StatusChanged(val deviceId: String, val status: NodeStatus) : DeviceWsEvent()
}
