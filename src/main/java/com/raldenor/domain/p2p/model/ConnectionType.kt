/*
 * Enumerates the four kinds of link a peer connection can use.
 */
package com.raldenor.domain.p2p.model

enum class ConnectionType {
    DIRECT,
    STUN,
    TURN,
    RELAY
}
