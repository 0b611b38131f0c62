/*
 * Draws one onboarding page in a horizontal pager and shrinks, fades and tilts it the further it
 * sits from the scroll position. Scale and alpha animate toward targets derived from the shared
 * pager state, and a graphics layer applies all three effects.
 */
package com.raldenor.feature.onboarding

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.math.abs

private class HorizontalPagerContent(
    private val pagerState: PagerState
) {

    @Composable
    fun PagerScope.Content(page: Int) {
        // Signed distance of this page from the current scroll position, in pages
        val pageOffset by remember {
            // Reading pager state inside derivedStateOf updates this as the pager scrolls. For
            // page 2, with current page 3 and a fraction of 0.25, it gives 1.25.
            derivedStateOf {
                (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
            }
        }

        // Scale drops 0.2 per page of distance and is floored at 0.8, so an offset of 0.5 targets
        // 0.9.
        val pageScale by animateFloatAsState(
            targetValue = 1f - (abs(pageOffset) * 0.2f).coerceIn(0f, 0.2f),
            animationSpec = spring(dampingRatio = 0.6f),
            label = "pageScale"
        )

        // Alpha drops 0.5 per page of distance and is floored at 0.5, so an offset of 0.5 targets
        // 0.75.
        val pageAlpha by animateFloatAsState(
            targetValue = 1f - (abs(pageOffset) * 0.5f).coerceIn(0f, 0.5f),
            animationSpec = tween(durationMillis = 200),
            label = "pageAlpha"
        )

        Box(
            modifier = Modifier.graphicsLayer {
                scaleX = pageScale
                scaleY = pageScale
                alpha = pageAlpha
                // Rotation is neither clamped nor animated, so it follows the offset directly at
                // 10 degrees per page.
                rotationY = pageOffset * 10f
            },
            contentAlignment = Alignment.TopStart
        ) {
            OnboardingPageContent(
                page = onboardingPages[page],
                isCurrentPage = page == pagerState.currentPage
            )
        }
    }
}
