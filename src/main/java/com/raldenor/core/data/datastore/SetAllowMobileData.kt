/*
 * Writes whether mobile data is allowed inside a preferences edit.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAllowMobileData(enabled: Boolean) {
    this[UserPreferences.PreferencesKeys.ALLOW_MOBILE_DATA] = enabled
}
