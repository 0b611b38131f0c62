/*
 * Broadcasts events to current collectors only, with no replay. emit never suspends, and with one
 * extra buffer slot an event is dropped when collectors lag.
 */
package com.raldenor.core.common.messaging

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class DmBannerBus @Inject constructor() {
    private val _events = MutableSharedFlow<DmBannerEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<DmBannerEvent> = _events.asSharedFlow()

    fun emit(event: DmBannerEvent) {
        _events.tryEmit(event)
    }
}
