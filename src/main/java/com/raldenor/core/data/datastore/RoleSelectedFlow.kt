package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 사용자가 앱 역할을 선택했는지. 저장된 값이 없으면 false. */
class RoleSelectedFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    /**
     * Emits once per snapshot; only the ROLE_SELECTED key decides the value.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(RoleSelectedFlowCollector(collector))
    }
}
