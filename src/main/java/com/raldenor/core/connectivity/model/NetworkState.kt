/*
 * Models the device's network as one of four states: connected with measured details,
 * disconnected, moving between connection types, or unstable. Shared getters let callers ask
 * whether any link exists and which connection type applies without matching every case
 * themselves. Timestamp fields default to the wall-clock time at construction.
 */
package com.raldenor.core.connectivity.model

/**
 * Sealed class representing all possible network connection states.
 */
sealed class NetworkState {
    /**
     * Device is connected to a network.
     */
    data class Connected(
        val type: NetworkConnectionType,
        val quality: NetworkQuality,
        val ipAddress: String,
        val ssid: String? = null,
        val signalStrength: Int = 0,
        val isMetered: Boolean = false,
        val pingMs: Long = 0L,
        val downloadSpeedMbps: Double = 0.0,
        val uploadSpeedMbps: Double = 0.0,
        val timestamp: Long = System.currentTimeMillis()
    ) : NetworkState() {
        /**
         * Only EXCELLENT and GOOD count as good; every other quality returns false.
         */
        fun isGoodQuality(): Boolean =
            quality in listOf(NetworkQuality.EXCELLENT, NetworkQuality.GOOD)
    }

    /**
     * Device is not connected to any network.
     */
    data object Disconnected : NetworkState()

    /**
     * Device is in transition between networks.
     */
    data class Transitioning(
        val from: NetworkConnectionType?,
        val to: NetworkConnectionType,
        val reason: TransitionReason,
        val startedAt: Long = System.currentTimeMillis()
    ) : NetworkState()

    /**
     * Network connection is unstable.
     */
    data class Unstable(
        val type: NetworkConnectionType,
        val disconnectCount: Int,
        val lastDisconnectAt: Long,
        val willFallbackToLte: Boolean
    ) : NetworkState()

    /**
     * Transitioning and Unstable both count as connected; only Disconnected returns false.
     */
    val isConnected: Boolean
        get() = this !is Disconnected

    /**
     * Transitioning reports its destination `to`, not the nullable `from`. The `when` has no else
     * branch, so adding a new subclass forces this getter to be updated.
     */
    val connectionType: NetworkConnectionType?
        get() = when (this) {
            is Connected -> type
            is Transitioning -> to
            is Unstable -> type
            is Disconnected -> null
        }
}
