/*
 * Read-only source of the current network journal, observed as a StateFlow that may hold null.
 */
package com.raldenor.core.data.repository

import kotlinx.coroutines.flow.StateFlow

interface NetworkJournalRepository {
    val journal: StateFlow<NetworkJournalData?>
}
