/*
 * Applies each incoming device event to the view model's state by rebuilding the device list with
 * one entry changed and writing _state directly. Status changes also settle pending reconnect
 * watches. For a watched id, a RUNNING or STARTING status sends one notification effect and
 * removes the id from the watch set.
 */
package com.raldenor.feature.devices

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector для WS событий: обновляет статус и заработок устройств в состоянии
 * и уведомляет о переподключении ожидаемых устройств.
 */
internal class DevicesViewModelWsEventCollector(
    private val viewModel: DevicesViewModel,
) : FlowCollector<DeviceWsEvent> {
    override suspend fun emit(value: DeviceWsEvent) {
        when (value) {
            is DeviceWsEvent.StatusChanged -> {
                // An id with no matching device leaves the list as it is, but the state is still
                // reassigned.
                val devices = viewModel._state.value.devices.map {
                    if (it.id == value.deviceId) it.copy(status = value.status) else it
                }
                viewModel._state.value = viewModel._state.value.copy(devices = devices)

                if (viewModel._state.value.reconnectSubscriptions.contains(value.deviceId)) {
                    when (value.status) {
                        com.raldenor.core.common.model.NodeStatus.RUNNING,
                        com.raldenor.core.common.model.NodeStatus.STARTING -> {
                            // Falls back to the raw id when the device is not in the list, for
                            // example a watched id that was never loaded.
                            val deviceName = viewModel._state.value.devices
                                .firstOrNull { it.id == value.deviceId }?.name
                                ?: value.deviceId
                            viewModel._effect.send(
                                DevicesEffect.ShowNetworkNotification("Устройство «$deviceName» подключилось")
                            )
                            // Once the id is removed, later RUNNING or STARTING events for it send
                            // no more notifications.
                            viewModel._state.value = viewModel._state.value.copy(
                                reconnectSubscriptions = viewModel._state.value.reconnectSubscriptions - value.deviceId
                            )
                        }
                        else -> Unit
                    }
                }
            }
            is DeviceWsEvent.Offline -> {
                val devices = viewModel._state.value.devices.map {
                    if (it.id == value.deviceId) {
                        // Offline is stored as IDLE, not as its own status, and reconnect watches
                        // are left untouched.
                        it.copy(status = com.raldenor.core.common.model.NodeStatus.IDLE)
                    } else it
                }
                viewModel._state.value = viewModel._state.value.copy(devices = devices)
            }
            is DeviceWsEvent.EarningsUpdate -> {
                val devices = viewModel._state.value.devices.map {
                    if (it.id == value.deviceId) {
                        // Replaces the total with the event's value instead of adding to it.
                        it.copy(totalEarnedPnodes = value.totalEarnedPnodes)
                    } else it
                }
                viewModel._state.value = viewModel._state.value.copy(devices = devices)
            }
        }
    }
}
