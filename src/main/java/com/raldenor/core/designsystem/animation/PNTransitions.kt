/*
 * Supplies Navigation Compose enter and exit transitions, typed as lambdas over
 * AnimatedContentTransitionScope of NavBackStackEntry. All of them share one tween duration.
 * Horizontal slide-plus-fade pairs cover forward and pop navigation, with mirrored offsets.
 * Vertical slide-plus-fade, fade-only and no-op variants complete the set. Enter and exit lambdas
 * are separate because EnterTransition and ExitTransition are distinct types.
 */
package com.raldenor.core.designsystem.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

object PNTransitions {
    /**
     * Starts a quarter width to the right while fading in: on a 400 px wide screen the slide
     * begins at 400 / 4 = 100 px.
     */
    val fadeSlideIn: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(
            animationSpec = tween(DURATION)
        ) { fullWidth -> fullWidth / SLIDE_OFFSET_DIVISOR } + fadeIn(
            animationSpec = tween(DURATION)
        )
    }

    /**
     * Leaves toward the left by a quarter width (-100 px at 400 px wide), so paired with
     * fadeSlideIn, content appears to move forward.
     */
    val fadeSlideOut: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutHorizontally(
            animationSpec = tween(DURATION)
        ) { fullWidth -> -fullWidth / SLIDE_OFFSET_DIVISOR } + fadeOut(
            animationSpec = tween(DURATION)
        )
    }

    /**
     * Mirrors fadeSlideOut: the screen being returned to comes back from the left quarter.
     */
    val popEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInHorizontally(
            animationSpec = tween(DURATION)
        ) { fullWidth -> -fullWidth / SLIDE_OFFSET_DIVISOR } + fadeIn(
            animationSpec = tween(DURATION)
        )
    }

    /**
     * Mirrors fadeSlideIn: the screen being popped leaves toward the right quarter.
     */
    val popExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutHorizontally(
            animationSpec = tween(DURATION)
        ) { fullWidth -> fullWidth / SLIDE_OFFSET_DIVISOR } + fadeOut(
            animationSpec = tween(DURATION)
        )
    }

    /**
     * Vertical variants offset by half the height instead of the quarter divisor, so on an 800 px
     * tall screen the slide starts 400 px below.
     */
    val slideUpIn: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        slideInVertically(
            animationSpec = tween(DURATION)
        ) { fullHeight -> fullHeight / 2 } + fadeIn(
            animationSpec = tween(DURATION)
        )
    }

    val slideDownOut: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOutVertically(
            animationSpec = tween(DURATION)
        ) { fullHeight -> fullHeight / 2 } + fadeOut(
            animationSpec = tween(DURATION)
        )
    }

    val fadeOnlyIn: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        fadeIn(
            animationSpec = tween(DURATION)
        )
    }

    val fadeOnlyOut: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        fadeOut(
            animationSpec = tween(DURATION)
        )
    }

    val none: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
        EnterTransition.None
    }

    val noneExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        ExitTransition.None
    }

    /**
     * Milliseconds, shared by every transition so paired enter and exit animations finish
     * together.
     */
    private const val DURATION = 300
    private const val SLIDE_OFFSET_DIVISOR = 4
}
