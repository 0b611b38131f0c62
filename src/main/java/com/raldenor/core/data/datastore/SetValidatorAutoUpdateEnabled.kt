/*
 * Enables or disables validator auto-update by writing the given flag into a preferences edit.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setValidatorAutoUpdateEnabled(enabled: Boolean) {
    this[PreferencesKeys.VALIDATOR_AUTO_UPDATE_ENABLED] = enabled
}
