/*
 * Writes the given flag under INVESTOR_CABINET_ENABLED when invoked on a MutablePreferences,
 * replacing whatever value was stored there before.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetInvestorCabinetEnabledEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.INVESTOR_CABINET_ENABLED] = enabled
    }
}
