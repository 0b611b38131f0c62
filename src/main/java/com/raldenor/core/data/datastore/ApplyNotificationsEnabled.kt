/*
 * Writes the given flag into the caller's mutable preferences under the notifications-enabled key,
 * overwriting any earlier value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyNotificationsEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[UserPreferences.PreferencesKeys.NOTIFICATIONS_ENABLED] = enabled
}
