/*
 * Records a dark-or-light choice in two keys in one edit: the DARK_THEME flag and the matching
 * ThemeMode code under THEME_MODE, so the two never disagree after it runs.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetDarkThemeEdit(private val dark: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.DARK_THEME] = dark
        prefs[PreferencesKeys.THEME_MODE] = (if (dark) ThemeMode.DARK else ThemeMode.LIGHT).code
    }
}
