/*
 * Reads the validator auto-update flag from each Preferences snapshot and forwards it, treating an
 * unset key as enabled (true).
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ValidatorAutoUpdateCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.VALIDATOR_AUTO_UPDATE_ENABLED] ?: true)
    }
}
