/*
 * Identifies what a context reply is about by type and id.
 */
package com.raldenor.core.network.api

data class ContextSubjectDto(
    val type: String = "",
    val id: String = ""
)
