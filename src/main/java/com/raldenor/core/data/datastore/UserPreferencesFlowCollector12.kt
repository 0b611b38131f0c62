/*
 * Emits false for every incoming value, whatever its contents or type.
 */
package com.raldenor.core.data.datastore

import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesFlowCollector12<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(false)
    }
}
