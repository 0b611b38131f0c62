package com.raldenor.core.connectivity.manager

import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality

/**
 * Interface for handling connection state changes.
 */
interface ConnectionHandler {
    /**
     * Called when a reconnect is required.
     */
    suspend fun onReconnectRequired(reason: String)

    /**
     * Called when network quality degrades.
     */
    fun onQualityDegraded(quality: NetworkQuality) {}

    /**
     * Called when network is detected as unstable.
     */
    fun onUnstableNetwork(type: NetworkConnectionType, disconnectCount: Int) {}
}
