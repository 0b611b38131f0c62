/*
 * Models a closed set of connectivity and reconnection events, each carrying its own data such as
 * connection type, quality change, reconnect reason or success and failure counts, so a `when`
 * over them can be exhaustive.
 */
package com.raldenor.core.connectivity.manager

import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality

sealed class ReconnectEvent {
    data class NetworkAvailable(val type: NetworkConnectionType, val quality: NetworkQuality) : ReconnectEvent()
    /**
     * Has no data, so one shared instance stands for every network loss.
     */
    data object NetworkLost : ReconnectEvent()
    data class QualityChanged(val oldQuality: NetworkQuality, val newQuality: NetworkQuality) : ReconnectEvent()
    data class ReconnectStarted(val reason: String) : ReconnectEvent()
    data class ReconnectCompleted(val handlerCount: Int) : ReconnectEvent()
    data class ReconnectPartiallyCompleted(val successCount: Int, val failCount: Int) : ReconnectEvent()
    data class UnstableWifiDetected(val disconnectCount: Int) : ReconnectEvent()
}
