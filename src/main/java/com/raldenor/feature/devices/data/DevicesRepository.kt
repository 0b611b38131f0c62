package com.raldenor.feature.devices.data

import com.raldenor.core.network.api.DeviceNetworkSettingsDto
import com.raldenor.core.network.api.DeviceStatsDto
import com.raldenor.core.network.api.FleetSummaryResponse
import com.raldenor.core.network.api.UserDeviceDto
import com.raldenor.core.network.api.WorkloadResponseDto
import com.raldenor.feature.devices.DeviceWsEvent
import com.raldenor.feature.devices.model.UserDevice
import kotlinx.coroutines.flow.Flow

/** Repositorio de gestión de dispositivos del usuario. */
interface DevicesRepository {
    /**
     * The return type carries failures as a failed Result, so callers inspect it rather than
     * relying only on try/catch.
     */
    suspend fun getDevices(): Result<List<UserDevice>>
    /**
     * Success carries no data; read the device again through getDevices or getDeviceDetail to see
     * the new name.
     */
    suspend fun renameDevice(deviceId: String, name: String): Result<Unit>
    /**
     * Pause, resume, restart and remove each act on the single device given by deviceId and report
     * only success or failure.
     */
    suspend fun pauseDevice(deviceId: String): Result<Unit>
    suspend fun resumeDevice(deviceId: String): Result<Unit>
    suspend fun restartDevice(deviceId: String): Result<Unit>
    suspend fun removeDevice(deviceId: String): Result<Unit>

    /** Flow de actualizaciones de estado de los dispositivos. */
    fun observeDeviceStatuses(): Flow<DeviceWsEvent>

    /** Estadísticas del dispositivo para el período dado. */
    suspend fun getDeviceStats(deviceId: String, period: String): Result<DeviceStatsDto>

    /** Workloads del dispositivo. */
    suspend fun getDeviceWorkload(deviceId: String): Result<WorkloadResponseDto>

    /** Leer configuración de red del dispositivo. */
    suspend fun getNetworkSettings(deviceId: String): Result<DeviceNetworkSettingsDto>

    /** Actualizar configuración de red del dispositivo. */
    suspend fun putNetworkSettings(deviceId: String, settings: DeviceNetworkSettingsDto): Result<Unit>

    /** Generar código de vinculación. */
    suspend fun createPairingCode(): Result<Triple<String, String, String>>

    /** Confirmar vínculo de dispositivo con código de pairing. */
    suspend fun confirmPairing(code: String): Result<Unit>

    /** Detalle de un dispositivo específico. */
    suspend fun getDeviceDetail(deviceId: String): Result<UserDevice>

    /** Resumen agregado de flota. */
    suspend fun getFleetSummary(): Result<FleetSummaryResponse>

    /** Mapea lista de DTOs de flota a UserDevice. */
    fun mapFleetDevices(dtos: List<UserDeviceDto>): List<UserDevice>
}
