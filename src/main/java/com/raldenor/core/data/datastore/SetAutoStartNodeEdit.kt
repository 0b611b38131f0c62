/*
 * Writes the given flag under AUTO_START_NODE when invoked on a MutablePreferences, overwriting
 * any earlier stored value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetAutoStartNodeEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.AUTO_START_NODE] = enabled
    }
}
