/*
 * Emits one Boolean per source Preferences snapshot through UserPreferencesFlowCollector12.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesFlow12(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // That collector ignores the snapshot, so each emission is false.
        source.collect(UserPreferencesFlowCollector12(collector))
    }
}
