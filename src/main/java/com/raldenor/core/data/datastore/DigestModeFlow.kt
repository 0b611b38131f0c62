/*
 * Maps each upstream Preferences snapshot to the digest-mode string, or "hourly" when that key is
 * absent.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DigestModeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Emits once per snapshot, so changes to unrelated keys re-emit an unchanged mode.
        upstream.collect { preferences ->
            collector.emit(
                preferences[PreferencesKeys.REFERRAL_EARNING_DIGEST_MODE] ?: "hourly",
            )
        }
    }
}
