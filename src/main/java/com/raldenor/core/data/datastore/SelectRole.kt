/*
 * Stores the chosen node mode by its code and marks a role as selected.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.selectRole(mode: NodeMode) {
    this[UserPreferences.PreferencesKeys.NODE_MODE] = mode.code
    this[UserPreferences.PreferencesKeys.ROLE_SELECTED] = true
    // Drops any exchange entry actor chosen before.
    remove(UserPreferences.PreferencesKeys.EXCHANGE_ENTRY_ACTOR)
}
