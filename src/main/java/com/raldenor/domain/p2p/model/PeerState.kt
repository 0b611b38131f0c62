/*
 * Lifecycle of a single peer, where FAILED is kept apart from DISCONNECTED.
 */
package com.raldenor.domain.p2p.model

enum class PeerState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
