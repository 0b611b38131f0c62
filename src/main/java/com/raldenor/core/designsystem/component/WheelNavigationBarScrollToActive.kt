package com.raldenor.core.designsystem.component

import androidx.compose.foundation.lazy.LazyListState

/** Ensures the active item is visible in the wheel; scrolls only if it is off-screen. */
internal suspend fun scrollToActiveItem(activeIndex: Int, listState: LazyListState, visibleCount: Int) {
    // A negative index means nothing is active.
    if (activeIndex < 0) return
    val first = listState.firstVisibleItemIndex
    val last = first + visibleCount - 1
    if (activeIndex < first || activeIndex > last) {
        // Puts the active item second in view: 5 scrolls to 4, and 0 or 1 scrolls to 0.
        listState.animateScrollToItem((activeIndex - 1).coerceAtLeast(0))
    }
}
