package com.raldenor.feature.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Nothing is emitted until every flow emits once; array order follows the flows.
 */
class ObserveNetworkExtrasCombined(private val flows: Array<Flow<Boolean>>) : Flow<Array<Boolean>> {

    // Emits the latest value of every flow as one array.
    override suspend fun collect(collector: FlowCollector<Array<Boolean>>) = combine(*flows) { values ->
        values
    }.collect(collector)
}
