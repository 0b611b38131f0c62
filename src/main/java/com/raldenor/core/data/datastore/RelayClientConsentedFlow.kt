package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the stored preferences to whether the relay client consent is recorded,
 * read from [UserPreferences.PreferencesKeys.RELAY_CLIENT_CONSENTED].
 */
internal class RelayClientConsentedFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * One value goes out per stored snapshot, so changes to unrelated keys emit the same Boolean
     * again.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        flow.collect(RelayClientConsentedCollector(collector))
}
