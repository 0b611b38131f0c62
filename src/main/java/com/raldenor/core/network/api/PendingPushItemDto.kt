/*
 * One pending push item; its snake_case property names match the JSON keys without annotations.
 */
package com.raldenor.core.network.api

data class PendingPushItemDto(
    val id: String,
    val event_type: String,
    val title: String,
    val body: String,
    val payload: Map<String, Any?>? = null,
    val deep_link: String? = null,
    val created_at: String
)
