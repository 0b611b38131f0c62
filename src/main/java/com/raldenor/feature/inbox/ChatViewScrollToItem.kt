/*
 * Suspends until the chat list jumps, unanimated, to the given index.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.lazy.LazyListState

private suspend fun chatViewScrollToItem(
    listState: LazyListState,
    index: Int
) {
    listState.scrollToItem(index)
}
