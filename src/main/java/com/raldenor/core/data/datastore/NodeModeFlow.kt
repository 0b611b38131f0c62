package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 노드 모드. 기본값 NETWORK_PROVIDER. */
class NodeModeFlow(private val source: Flow<Preferences>) : Flow<NodeMode> {
    /**
     * Each snapshot yields one mode, repeats included; resolution happens in
     * NodeModeFlowCollector.
     */
    override suspend fun collect(collector: FlowCollector<NodeMode>) {
        source.collect(NodeModeFlowCollector(collector))
    }
}
