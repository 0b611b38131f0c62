package com.raldenor.feature.profile

import androidx.compose.foundation.pager.PagerState

// Scrolls the pager to the selected tab.
private suspend fun animateToPage(pagerState: PagerState, index: Int) {
    // Suspends until the scroll animation finishes, so callers need a coroutine scope.
    pagerState.animateScrollToPage(index)
}
