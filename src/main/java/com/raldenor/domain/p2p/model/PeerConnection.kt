/*
 * One peer's state and link type, with latency defaulting to zero.
 */
package com.raldenor.domain.p2p.model

data class PeerConnection(
    val peerId: String,
    val state: PeerState,
    val connectionType: ConnectionType,
    val latencyMs: Long = 0
)
