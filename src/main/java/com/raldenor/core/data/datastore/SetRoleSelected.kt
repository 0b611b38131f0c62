/*
 * Writes the role-selected flag into a preferences edit, where it replaces any earlier value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setRoleSelected(selected: Boolean) {
    this[PreferencesKeys.ROLE_SELECTED] = selected
}
