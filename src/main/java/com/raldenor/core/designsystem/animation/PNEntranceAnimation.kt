/*
 * Prebuilt Compose enter and exit transitions made of fades and a quarter-height vertical slide,
 * which are also merged into fade-plus-slide pairs. Entrances run for 300 ms and exits for a
 * shorter 200 ms.
 */
package com.raldenor.core.designsystem.animation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

object PNEntranceAnimation {
    val FadeIn: EnterTransition = fadeIn(
        animationSpec = tween(PNAnimationDuration.Normal),
        initialAlpha = 0f,
    )

    val FadeOut: ExitTransition = fadeOut(
        animationSpec = tween(200),
        targetAlpha = 0f,
    )

    /**
     * Content starts a quarter of its own height below its final place; a 400 px tall item starts
     * 100 px down.
     */
    val SlideInFromBottom: EnterTransition = slideInVertically(
        animationSpec = tween(
            durationMillis = PNAnimationDuration.Normal,
            easing = FastOutSlowInEasing,
        ),
        initialOffsetY = { it / 4 },
    )

    val SlideOutToBottom: ExitTransition = slideOutVertically(
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing,
        ),
        targetOffsetY = { it / 4 },
    )

    /**
     * The plus operator merges both effects so they run at the same time rather than one after the
     * other.
     */
    val FadeSlideIn: EnterTransition = FadeIn + SlideInFromBottom
    val FadeSlideOut: ExitTransition = FadeOut + SlideOutToBottom
}
