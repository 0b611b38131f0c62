/*
 * Value type pairing a locale code with its two display names.
 */
package com.raldenor.core.common.locale

data class AppLocale(
    val code: String,
    val displayName: String,
    val nativeName: String,
)
