/*
 * Forwards the actor id from each Preferences snapshot, or null.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExchangeEntryActorFlowCollector<T>(private val collector: FlowCollector<String?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Blank ids and ids longer than 128 characters become null; exactly 128 passes.
        val actorId = (value as Preferences)[UserPreferences.PreferencesKeys.EXCHANGE_ENTRY_ACTOR]
            ?.takeIf { it.isNotBlank() && it.length <= 128 }
        collector.emit(actorId)
    }
}
