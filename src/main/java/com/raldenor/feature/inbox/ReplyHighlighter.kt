/*
 * Jumps to a replied-to message: it finds the first displayed message with the given sequence
 * number, highlights it and launches an animated scroll to it without waiting.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ReplyHighlighter(
    private val displayMessages: List<ChatMessageUi>,
    private val scrollScope: CoroutineScope,
    private val highlightedSeq: MutableState<Long?>,
    private val listState: LazyListState
) : Function1<Long, Unit> {
    override fun invoke(seq: Long) {
        val idx = displayMessages.indexOfFirst { it.seq == seq }
        // An unknown seq does nothing; for example, seq 42 at position 7 highlights 42 and scrolls
        // to item 7.
        if (idx >= 0) {
            highlightedSeq.value = seq
            scrollScope.launch { listState.animateScrollToItem(idx) }
        }
    }
}
