/*
 * Gives the two stock Compose easing curves, FastOutSlowIn and linear, shared names.
 */
package com.raldenor.core.designsystem.animation

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing

object PNEasing {
    val Standard: Easing = FastOutSlowInEasing
    val Linear: Easing = LinearEasing
}
