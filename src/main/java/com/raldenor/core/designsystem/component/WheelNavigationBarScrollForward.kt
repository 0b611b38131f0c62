/*
 * Animates the wheel's first visible item forward by one.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollForward(listState: LazyListState, items: List<WheelNavItem>, visibleCount: Int) {
    val current = listState.firstVisibleItemIndex
    // The cap is items.size - visibleCount but never below 0; for example, 10 items with 4 visible
    // stops at 6.
    val newIndex = (current + 1).coerceAtMost((items.size - visibleCount).coerceAtLeast(0))
    listState.animateScrollToItem(newIndex)
}
