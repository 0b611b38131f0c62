package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 앱 표시 언어. 저장된 값이 없거나 알 수 없으면 {@link AppLanguage#SYSTEM}. */
class AppLanguageFlow(private val source: Flow<Preferences>) : Flow<AppLanguage> {
    /**
     * One language per snapshot; equal consecutive values are passed on, not dropped.
     */
    override suspend fun collect(collector: FlowCollector<AppLanguage>) {
        source.collect(AppLanguageFlowCollector(collector))
    }
}
