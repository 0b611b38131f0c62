/*
 * Writes the given haptic flag under HAPTIC_ENABLED when invoked on a MutablePreferences,
 * replacing any stored value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetHapticEnabledEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.HAPTIC_ENABLED] = enabled
    }
}
