package com.raldenor.core.connectivity.model

/**
 * Events describing changes of the network connection.
 */
sealed class ConnectionEvent {

    /** Network connection established */
    data class NetworkAvailable(
        val type: NetworkConnectionType,
        val quality: NetworkQuality = NetworkQuality.UNKNOWN,
        val ipAddress: String = "",
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** Network connection lost entirely */
    data class NetworkLost(
        val type: NetworkConnectionType?,
        val reason: String? = null,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** Network type changed (e.g., WiFi -> 4G) */
    data class NetworkTypeChanged(
        val from: NetworkConnectionType?,
        val to: NetworkConnectionType,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** IP address changed while connected */
    data class IpChanged(
        val oldIp: String,
        val newIp: String,
        val networkType: NetworkConnectionType = NetworkConnectionType.UNKNOWN,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** Connection quality improved or degraded */
    data class QualityChanged(
        val oldQuality: NetworkQuality,
        val newQuality: NetworkQuality,
        val networkType: NetworkConnectionType = NetworkConnectionType.UNKNOWN,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** Connection appears unstable (frequent drops) */
    data class ConnectionUnstable(
        val disconnectCount: Int,
        val withinSeconds: Int,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()

    /** Connection appears stable again */
    data class ConnectionStabilized(
        val type: NetworkConnectionType,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ConnectionEvent()
}
