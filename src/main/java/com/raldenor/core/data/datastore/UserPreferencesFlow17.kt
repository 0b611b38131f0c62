package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 투자자 캐비닛 테마. 기본 다크. */
class UserPreferencesFlow17(private val source: Flow<Preferences>) : Flow<InvestorCabinetTheme> {
    /**
     * One theme per snapshot, repeats included; resolution happens in
     * UserPreferencesFlowCollector17.
     */
    override suspend fun collect(collector: FlowCollector<InvestorCabinetTheme>) {
        source.collect(UserPreferencesFlowCollector17(collector))
    }
}
