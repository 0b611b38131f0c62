/*
 * Persists the chosen NodeMode by writing its code under NODE_MODE, replacing any previously
 * stored mode code.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetNodeModeEdit(private val mode: NodeMode) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.NODE_MODE] = mode.code
    }
}
