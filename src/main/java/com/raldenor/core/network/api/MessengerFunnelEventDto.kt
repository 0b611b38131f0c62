/*
 * Describes one messenger funnel analytics event; its snake_case property names serve directly as
 * JSON keys, and surface defaults to "android".
 */
package com.raldenor.core.network.api

data class MessengerFunnelEventDto(
    val event_name: String,
    val surface: String = "android",
    val query_hash: String? = null,
    val conversation_id: String? = null,
    val filter_value: String? = null,
    val error_code: String? = null,
    val app_version: String? = null,
    val device_model: String? = null,
    val android_version: Int? = null
)
