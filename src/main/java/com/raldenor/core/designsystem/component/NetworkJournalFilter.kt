/*
 * Pairs a filter id with a display label; All is the preset with id "all".
 */
package com.raldenor.core.designsystem.component

internal data class NetworkJournalFilter(
    val id: String,
    val label: String
) {
    companion object {
        val All = NetworkJournalFilter("all", "All")
    }
}
