/*
 * Persists the chosen InvestorCabinetTheme by writing its code under INVESTOR_CABINET_THEME,
 * replacing any previously stored theme code.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetInvestorCabinetThemeEdit(private val theme: InvestorCabinetTheme) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.INVESTOR_CABINET_THEME] = theme.code
    }
}
