package com.raldenor.core.designsystem.component

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WheelNavigationBarItemClick(
    private val onItemSelected: (WheelNavItem) -> Unit,
    private val item: WheelNavItem,
    private val coroutineScope: CoroutineScope,
    private val index: Int,
    private val listState: LazyListState,
) : Function0<Unit> {
    override operator fun invoke() {
        // The callback runs synchronously before the scroll is launched, so the animation never
        // delays it.
        onItemSelected(item)
        // Scroll so the selected item sits one position from the start of the wheel
        coroutineScope.launch {
            // Index 0 clamps to 0. Index 3 scrolls to 2.
            listState.animateScrollToItem((index - 1).coerceAtLeast(0))
        }
    }
}
