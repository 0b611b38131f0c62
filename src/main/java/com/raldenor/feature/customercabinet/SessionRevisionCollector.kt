/*
 * Stores each changed session revision on the view model and calls onLiveSessionChanged; a value
 * equal to the stored one is ignored.
 */
package com.raldenor.feature.customercabinet

import kotlinx.coroutines.flow.FlowCollector

internal class SessionRevisionCollector<T>(
    private val viewModel: ReadOnlyOrdersViewModel
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (viewModel.sessionRevision != value) {
            viewModel.sessionRevision = value
            viewModel.onLiveSessionChanged()
        }
    }
}
