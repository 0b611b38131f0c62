/*
 * Overall peer-to-peer status; only Connected and Error carry extra data, namely peer, link type
 * or message.
 */
package com.raldenor.domain.p2p.model

sealed class P2PStatus {
    data object Disconnected : P2PStatus()
    data object Connecting : P2PStatus()
    data class Connected(val peerId: String, val connectionType: ConnectionType) : P2PStatus()
    data class Error(val message: String) : P2PStatus()
}
