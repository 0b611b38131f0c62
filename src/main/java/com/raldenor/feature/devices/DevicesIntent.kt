package com.raldenor.feature.devices

import com.raldenor.core.network.api.DeviceNetworkSettingsDto

/**
 * Sealed, so an exhaustive when over intents must handle every subclass, and adding one breaks
 * such whens until it is covered.
 */
sealed class DevicesIntent {
    data object LoadDevices : DevicesIntent()
    data class RemoveDevice(val deviceId: String) : DevicesIntent()
    data class LoadDeviceDetail(val deviceId: String) : DevicesIntent()
    data class LoadDeviceWorkload(val deviceId: String) : DevicesIntent()
    /**
     * Period is a plain string, and "today" is used when none is given.
     */
    data class LoadDeviceStats(val deviceId: String, val period: String = "today") : DevicesIntent()
    data class LoadNetworkSettings(val deviceId: String) : DevicesIntent()
    data class SaveNetworkSettings(
        val deviceId: String,
        val settings: DeviceNetworkSettingsDto
    ) : DevicesIntent()
    data class PauseDevice(val deviceId: String) : DevicesIntent()
    data class ResumeDevice(val deviceId: String) : DevicesIntent()
    data class RestartDevice(val deviceId: String) : DevicesIntent()
    data class ShowRenameDialog(val deviceId: String, val currentName: String) : DevicesIntent()
    data class UpdateRenameText(val text: String) : DevicesIntent()
    /**
     * Carries neither a device id nor a new name, so it relies on values set by an earlier
     * ShowRenameDialog and UpdateRenameText.
     */
    data object ConfirmRename : DevicesIntent()
    data object HideRenameDialog : DevicesIntent()
    /**
     * Names its own device alongside the period.
     */
    data class SelectStatsPeriod(val deviceId: String, val period: String) : DevicesIntent()
    /** Genera un PIN de vinculación */
    data object CreatePairingCode : DevicesIntent()
    /** Confirma el PIN y vincula el dispositivo */
    data object ConfirmPairing : DevicesIntent()
    /** Actualiza el campo de texto del PIN en pantalla */
    data class UpdatePairingConfirmCode(val code: String) : DevicesIntent()
    /** Conecta el WebSocket */
    data object ConnectWebSocket : DevicesIntent()
    /** Desconecta el WebSocket */
    data object DisconnectWebSocket : DevicesIntent()
    /** Se suscribe a eventos de reconexión de un dispositivo */
    data class SubscribeDeviceReconnect(val deviceId: String) : DevicesIntent()
}
