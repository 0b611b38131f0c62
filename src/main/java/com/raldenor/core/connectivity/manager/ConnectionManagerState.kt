package com.raldenor.core.connectivity.manager

import com.raldenor.core.connectivity.model.NetworkConnectionType

/**
 * Data subclasses compare by field values, so two states with the same type and counts are equal.
 * Idle and Disconnected are single instances.
 */
sealed class ConnectionManagerState {
    /** No connection activity */
    data object Idle : ConnectionManagerState()

    /** Connection established */
    data class Connected(val type: NetworkConnectionType) : ConnectionManagerState()

    /** Transitioning between connection types */
    data class Transitioning(
        val from: NetworkConnectionType?,
        val to: NetworkConnectionType
    ) : ConnectionManagerState()

    /** Network is connected but unstable */
    data class Unstable(
        val type: NetworkConnectionType,
        val disconnectCount: Int
    ) : ConnectionManagerState()

    /** Completely disconnected */
    data object Disconnected : ConnectionManagerState()

    /** Partial connectivity */
    data class PartiallyConnected(
        val successCount: Int,
        val failCount: Int
    ) : ConnectionManagerState()

    /** Attempting to reconnect */
    data class Reconnecting(val reason: String) : ConnectionManagerState()
}
