/*
 * Applies a language intent locally, then passes the chosen locale's code, or null when the
 * override is cleared, to the backend sync.
 */
package com.raldenor.feature.settings

internal suspend fun SettingsViewModel.changeLanguage(intent: SettingsIntent) {
        // Any other intent type makes this cast throw ClassCastException.
        val languageChange = intent as SettingsIntent.ChangeLanguage
        if (languageChange.locale == null) {
            localeManager.clearLocale()
        } else {
            localeManager.setLocale(languageChange.locale)
        }
        syncLanguageToBackend(languageChange.locale?.code)
    }
