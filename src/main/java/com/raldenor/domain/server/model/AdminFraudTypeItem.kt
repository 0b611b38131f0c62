/*
 * Pairs a fraud type with its count; defaults permit no-argument construction.
 */
package com.raldenor.domain.server.model

data class AdminFraudTypeItem(
    val type: String = "",
    val count: Int = 0
)
