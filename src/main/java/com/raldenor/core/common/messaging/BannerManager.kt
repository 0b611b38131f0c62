/*
 * Shows one banner at a time. show passes items through a channel into a priority queue, and
 * dismiss clears the current banner. Both are synchronized, so the queue and currentBanner change
 * under one lock.
 */
package com.raldenor.core.common.messaging

import java.util.PriorityQueue
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class BannerManager @Inject constructor() {
    private val _currentBanner = MutableStateFlow<BannerItem?>(null)
    val currentBanner: StateFlow<BannerItem?> = _currentBanner.asStateFlow()

    /**
     * The channel is unlimited and never closed here, so trySend in show does not fail.
     */
    private val incoming = Channel<BannerItem>(Channel.UNLIMITED)

    // Highest priority first; among equal priorities, the oldest id first.
    private val queue = PriorityQueue<BannerItem>(
        8,
        compareByDescending<BannerItem> { it.priority.weight }.thenBy { it.id },
    )

    @Synchronized // events arrive on several threads, and a PriorityQueue is not thread-safe
    fun show(item: BannerItem) {
        incoming.trySend(item)
        drainAndShow()
    }

    @Synchronized
    fun dismiss() {
        _currentBanner.value = null
        drainAndShow()
    }

    private fun drainAndShow() {
        while (true) {
            val next = incoming.tryReceive().getOrNull() ?: break
            queue.add(next)
        }
        // A new item is promoted only when no banner is showing, even if it outranks the current
        // one. For example, with Normal id 5 showing and High id 7 and Urgent id 9 queued, dismiss
        // shows Urgent.
        if (_currentBanner.value == null && queue.isNotEmpty()) {
            _currentBanner.value = queue.poll()
        }
    }
}
