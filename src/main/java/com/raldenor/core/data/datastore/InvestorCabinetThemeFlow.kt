package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 투자자 캐비닛 테마. 기본 다크. */
class InvestorCabinetThemeFlow(private val source: Flow<Preferences>) : Flow<InvestorCabinetTheme> {
    /**
     * One theme per snapshot, repeats included; resolution happens in
     * InvestorCabinetThemeFlowCollector.
     */
    override suspend fun collect(collector: FlowCollector<InvestorCabinetTheme>) {
        source.collect(InvestorCabinetThemeFlowCollector(collector))
    }
}
