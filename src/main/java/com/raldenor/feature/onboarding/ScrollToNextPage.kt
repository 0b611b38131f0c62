/*
 * Animates the pager to the page after the state's current page and suspends until the scroll
 * finishes.
 */
package com.raldenor.feature.onboarding

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

private suspend fun scrollToNextPage(
    pagerState: PagerState,
    state: State<OnboardingState>
) {
    pagerState.animateScrollToPage(state.value.currentPage + 1)
}
