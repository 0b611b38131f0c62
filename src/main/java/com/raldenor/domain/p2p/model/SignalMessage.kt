/*
 * One signaling message between two peers in a session, with a text payload.
 */
package com.raldenor.domain.p2p.model

data class SignalMessage(
    val type: SignalType,
    val sessionId: String,
    val from: String,
    val to: String,
    val payload: String
)
