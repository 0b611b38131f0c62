package com.raldenor.core.data.datastore

/**
 * Stored exchange order attempt data: [current], [terminalIndex] and [archives].
 * [toString] leaves the stored contents out.
 */
data class ExchangeOrderAttemptStorage(
    val current: String?,
    val terminalIndex: String?,
    val archives: Map<String, String>,
) {
    /**
     * Replaces the data-class default, which would print every field's value.
     */
    override fun toString(): String = "ExchangeOrderAttemptStorage"
}
