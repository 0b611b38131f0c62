/*
 * Stores the chosen app language by its code inside a preferences edit.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAppLanguage(language: AppLanguage) {
    this[UserPreferences.PreferencesKeys.APP_LANGUAGE] = language.code
}
