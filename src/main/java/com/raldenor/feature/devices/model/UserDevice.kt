package com.raldenor.feature.devices.model

import com.raldenor.core.common.model.NodeStatus

/** Representación de un dispositivo físico registrado por el usuario. */
data class UserDevice(
    val id: String,
    val name: String,
    val model: String,
    val isCurrentDevice: Boolean,
    val status: NodeStatus,
    val earningsPerHour: Double,
    val cpuUsage: Int,
    val ramUsagePercent: Int,
    val networkUsageMbps: Double,
    val lastSeenAt: Long,
    val batteryPercent: Int = 0,
    val isCharging: Boolean = false,
    val cpuTemp: Float = 0f,
    /** PNODE acumulados. */
    val totalEarnedPnodes: Double = 0.0
)
