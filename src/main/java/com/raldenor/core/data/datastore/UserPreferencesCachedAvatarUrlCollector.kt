/*
 * Reads CACHED_AVATAR_URL from each Preferences snapshot and forwards it downstream as-is, so a
 * missing key reaches collectors as null, not a default.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesCachedAvatarUrlCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.CACHED_AVATAR_URL])
    }
}
