/*
 * Carries an optional error message for the inbox UI, null by default.
 */
package com.raldenor.feature.inbox

data class ErrorUiState(
    val message: String? = null,
)
