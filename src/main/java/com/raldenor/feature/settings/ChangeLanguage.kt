package com.raldenor.feature.settings

internal suspend fun SettingsViewModel.changeLanguage(intent: SettingsIntent) {
        val ChangeLanguage = intent as SettingsIntent.ChangeLanguage
        // A null locale clears the stored locale, and the backend then receives a null code.
        if (ChangeLanguage.locale == null) {
            localeManager.clearLocale()
        } else {
            localeManager.setLocale(ChangeLanguage.locale)
        }
        syncLanguageToBackend(ChangeLanguage.locale?.code)
    }
