/*
 * Presents the silent-mode flag as a Flow<Boolean>: each collect runs upstream once through the
 * matching collector, so every snapshot yields one value, repeats included.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSilentModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UserPreferencesSilentModeCollector(collector))
    }
}
