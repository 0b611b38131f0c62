/*
 * Animates the wheel back one item from the first visible one, stopping at index 0.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollBackOne(listState: LazyListState) {
    val current = listState.firstVisibleItemIndex
    val newIndex = (current - 1).coerceAtLeast(0)
    listState.animateScrollToItem(newIndex)
}
