/*
 * Persists the chosen InvestorCabinetTab under INVESTOR_CABINET_TAB, storing the tab's code rather
 * than the enum value itself.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetInvestorCabinetTabEdit(private val tab: InvestorCabinetTab) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.INVESTOR_CABINET_TAB] = tab.code
    }
}
