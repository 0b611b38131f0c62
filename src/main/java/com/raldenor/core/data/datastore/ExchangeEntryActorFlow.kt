package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 교환 항목 작성자 식별자. 비어 있거나 128자를 넘으면 null.
 */
class ExchangeEntryActorFlow(private val source: Flow<Preferences>) : Flow<String?> {
    /**
     * Validation runs per snapshot, so an invalid stored value emits null.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(ExchangeEntryActorFlowCollector(collector))
    }
}
