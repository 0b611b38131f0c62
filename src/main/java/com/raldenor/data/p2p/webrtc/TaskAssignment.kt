package com.raldenor.data.p2p.webrtc

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys; absent priority becomes 5.
 */
@Serializable
data class TaskAssignment(
    val task_id: String = "",
    val type: String = "",
    val payload: String = "",
    val priority: Int = 5
)
