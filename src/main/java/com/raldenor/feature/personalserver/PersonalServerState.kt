/*
 * Immutable snapshot of the personal server screen, combining local server, P2P and relay status
 * with traffic and uptime counters.
 */
package com.raldenor.feature.personalserver

import com.raldenor.core.common.model.MyServerState
import com.raldenor.domain.p2p.model.P2PStatus

/**
 * Defaults describe a stopped server on port 8080 with nothing transferred, but isLoading starts
 * true, so a fresh state reads as still loading.
 */
data class PersonalServerState(
    val isServerRunning: Boolean = false,
    val localAddress: String = "",
    val port: Int = 8080,
    val activePeers: Int = 0,
    val p2pStatus: P2PStatus = P2PStatus.Disconnected,
    val bytesTransferred: Long = 0,
    val uptimeSeconds: Long = 0,
    val isLoading: Boolean = true,
    val error: String? = null,
    val myServerState: MyServerState = MyServerState(),
    val wsRelayConnected: Boolean = false,
    val lastReceivedTaskId: String? = null,
    val batteryOptimizationDisabled: Boolean = false
)
