/*
 * Resolves each Preferences snapshot to one InvestorCabinetTheme, defaulting to DARK.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class InvestorCabinetThemeFlowCollector<T>(private val collector: FlowCollector<InvestorCabinetTheme>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val code = (value as Preferences).get(UserPreferences.PreferencesKeys.INVESTOR_CABINET_THEME)
            ?: InvestorCabinetTheme.DARK.code
        // A missing key and a stored code that matches no entry both end at DARK, so every
        // snapshot emits a theme.
        collector.emit(InvestorCabinetTheme.entries.find { it.code == code } ?: InvestorCabinetTheme.DARK)
    }
}
