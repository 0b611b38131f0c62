package com.raldenor.data.p2p.webrtc

import kotlinx.serialization.Serializable

/**
 * Only type lacks a default, so decoding fails when it is missing.
 */
@Serializable
data class WsSignalMessage(
    val type: String,
    val from: String = "",
    val to: String = "",
    val session_id: String = "",
    val payload: String = ""
)
