/*
 * Shared animation lengths in milliseconds, from 0 for instant to 700.
 */
package com.raldenor.core.designsystem.animation

object PNAnimationDuration {
    const val Instant = 0
    const val Fast = 150
    const val Normal = 300
    const val Slow = 500
    const val Emphasis = 700
}
