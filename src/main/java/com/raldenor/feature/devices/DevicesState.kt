/*
 * Holds one immutable snapshot of everything the devices screens show: the device list, a fleet
 * summary, the selected device's detail and workload, the pairing flow, the rename dialog, network
 * settings, earnings stats, auto-pause and reconnect subscriptions. Every field has a default, so
 * a no-argument instance is a valid empty state.
 */
package com.raldenor.feature.devices

import com.raldenor.core.network.api.DeviceNetworkSettingsDto
import com.raldenor.core.network.api.DeviceStatsDto
import com.raldenor.core.network.api.WorkloadResponseDto
import com.raldenor.feature.devices.model.UserDevice

/**
 * Updates come from copy(), which builds a new instance, and equality is structural. Nullable DTOs
 * and error strings stay null until set, so null means nothing loaded or no error. The two Set
 * fields collapse duplicate ids into one entry.
 */
data class DevicesState(
    val devices: List<UserDevice> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    // Fleet summary
    val fleetOnline: Int = 0,
    val fleetTotal: Int = 0,
    val fleetEarningsPerHour: Double = 0.0,
    val fleetUptimePct: Double = 0.0,
    val fleetAlerts: List<FleetAlert> = emptyList(),
    val topDeviceName: String = "",
    // Device detail
    val selectedDevice: UserDevice? = null,
    val isDetailLoading: Boolean = false,
    val deviceWorkload: WorkloadResponseDto? = null,
    val isWorkloadLoading: Boolean = false,
    val workloadError: String? = null,
    // Pairing flow
    val pairingCode: String = "",
    val pairingExpiresAt: String = "",
    val qrPayload: String = "",
    val countdownSeconds: Int = 600, // 10 minutes
    val isPairingLoading: Boolean = false,
    val pairingError: String? = null,
    val pairingConfirmCode: String = "",
    val isPairingConfirmLoading: Boolean = false,
    // Rename dialog
    val renameDialogDeviceId: String? = null,
    val renameText: String = "",
    val isRenaming: Boolean = false,
    // Network settings
    val networkSettings: DeviceNetworkSettingsDto? = null,
    val isNetworkSettingsLoading: Boolean = false,
    val isSavingNetworkSettings: Boolean = false,
    // Earnings stats
    val deviceStats: DeviceStatsDto? = null,
    val isDeviceStatsLoading: Boolean = false,
    val statsError: String? = null,
    val selectedStatsPeriod: String = "today",
    // Auto-pause
    val isAutoPaused: Boolean = false,
    val autoPausedDeviceIds: Set<String> = emptySet(),
    // Reconnect subscriptions
    val reconnectSubscriptions: Set<String> = emptySet(),
)
