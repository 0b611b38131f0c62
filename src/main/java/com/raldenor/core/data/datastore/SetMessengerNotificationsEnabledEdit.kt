/*
 * Writes the given flag under MESSENGER_NOTIFICATIONS_ENABLED when invoked on a
 * MutablePreferences, replacing any earlier stored value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetMessengerNotificationsEnabledEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.MESSENGER_NOTIFICATIONS_ENABLED] = enabled
    }
}
