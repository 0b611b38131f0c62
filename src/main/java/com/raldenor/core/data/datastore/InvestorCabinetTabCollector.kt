/*
 * Turns each Preferences snapshot into an InvestorCabinetTab by matching the stored code against
 * the enum entries' codes, then emits the result downstream.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class InvestorCabinetTabCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<InvestorCabinetTab>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key defaults to DASHBOARD's code, and a stored code that matches no entry also
        // resolves to DASHBOARD, so collectors always receive a tab.
        val code = value[UserPreferences.PreferencesKeys.INVESTOR_CABINET_TAB] ?: InvestorCabinetTab.DASHBOARD.code
        collector.emit(
            com.raldenor.core.data.datastore.InvestorCabinetTab.entries.firstOrNull { it.code == code }
                ?: InvestorCabinetTab.DASHBOARD,
        )
    }
}
