/*
 * Describes one locale check event; only trigger and match have no default, so every other field
 * may be left null.
 */
package com.raldenor.core.network.api

data class LocaleEventDto(
    val trigger: String,
    val saved_locale: String? = null,
    val applied_locale: String? = null,
    val system_locale: String? = null,
    val match: Boolean,
    val app_version: String? = null,
    val device_model: String? = null,
)
