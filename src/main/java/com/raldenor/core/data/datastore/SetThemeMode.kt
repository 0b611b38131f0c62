/*
 * Saves a theme mode as its code and keeps the separate dark-theme flag in step with it.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setThemeMode(mode: ThemeMode) {
    this[PreferencesKeys.THEME_MODE] = mode.code
    when (mode) {
        // SYSTEM removes the dark flag, so readers find it absent rather than false.
        ThemeMode.SYSTEM -> this.remove(PreferencesKeys.DARK_THEME)
        ThemeMode.LIGHT -> this[PreferencesKeys.DARK_THEME] = false
        ThemeMode.DARK -> this[PreferencesKeys.DARK_THEME] = true
    }
}
