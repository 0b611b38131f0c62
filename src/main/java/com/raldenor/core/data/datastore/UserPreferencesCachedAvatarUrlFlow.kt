/*
 * Presents the cached avatar URL as a nullable string flow: each collect runs upstream once
 * through the matching collector, emitting one value per snapshot, repeats included.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesCachedAvatarUrlFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UserPreferencesCachedAvatarUrlCollector(collector))
    }
}
