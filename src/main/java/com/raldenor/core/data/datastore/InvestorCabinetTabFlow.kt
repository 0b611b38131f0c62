/*
 * Wraps a Preferences flow as an InvestorCabinetTab flow. Each collect subscribes to the source
 * and maps every snapshot through InvestorCabinetTabCollector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class InvestorCabinetTabFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<InvestorCabinetTab> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<InvestorCabinetTab>) {
        source.collect(com.raldenor.core.data.datastore.InvestorCabinetTabCollector(collector))
    }
}
