/*
 * Stores the given avatar URL under CACHED_AVATAR_URL when invoked on a MutablePreferences, or
 * clears it.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetCachedAvatarUrlEdit(private val url: String?) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        if (url != null) {
            prefs[PreferencesKeys.CACHED_AVATAR_URL] = url
        } else {
            prefs.remove(PreferencesKeys.CACHED_AVATAR_URL)
        }
    }
}
