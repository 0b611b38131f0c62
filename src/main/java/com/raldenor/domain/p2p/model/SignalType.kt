/*
 * Distinguishes the signaling messages that open, answer and end a peer session.
 */
package com.raldenor.domain.p2p.model

enum class SignalType {
    OFFER,
    ANSWER,
    ICE_CANDIDATE,
    HANGUP
}
