/*
 * Generic server event holding a name, an optional conversation id and sequence, and an untyped
 * payload map.
 */
package com.raldenor.shared.messaging.transport

data class WsServerEvent(
    val event: String,
    val conversationId: String? = null,
    val seq: Long? = null,
    val payload: Map<String, Any?> = emptyMap()
)
