/*
 * Emits the validator storage limit from each Preferences snapshot. It uses 50 when the key is
 * unset and forwards stored values as they are.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ValidatorStorageLimitCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Int>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.VALIDATOR_STORAGE_LIMIT_GB] ?: 50)
    }
}
