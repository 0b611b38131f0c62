/*
 * Presents the haptic setting as a Flow<Boolean>: each collect runs the upstream flow once through
 * the matching collector, so every snapshot yields one value, repeats included.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesHapticEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UserPreferencesHapticEnabledCollector(collector))
    }
}
