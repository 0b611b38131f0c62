package com.raldenor.core.network.api

/**
 * POST /api/v1/client/events/autostart body.
 *
 * `skip_reason`, `error_reason`, `app_version`, `device_model` and
 * `android_version` are optional and default to null.
 */
data class AutostartEventDto(
    val trigger: String,
    val is_logged_in: Boolean,
    val toggle_enabled: Boolean,
    val service_was_running: Boolean,
    val service_started: Boolean,
    val skip_reason: String? = null,
    val error_reason: String? = null,
    val app_version: String? = null,
    val device_model: String? = null,
    val android_version: Int? = null,
)
