/*
 * Broadcasts finance events to current collectors, with no replay. emit never suspends. Once four
 * events are buffered for a slow collector, further events are dropped.
 */
package com.raldenor.core.common.messaging

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class FinanceNotificationBus @Inject constructor() {
    private val _events = MutableSharedFlow<FinanceNotificationEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<FinanceNotificationEvent> = _events.asSharedFlow()

    fun emit(event: FinanceNotificationEvent) {
        _events.tryEmit(event)
    }
}
