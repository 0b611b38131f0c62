/*
 * Holds one warning from a context reply as a code and message.
 */
package com.raldenor.core.network.api

data class ContextWarningDto(
    val code: String = "",
    val message: String = ""
)
