package com.raldenor.core.designsystem.effect

import androidx.compose.ui.graphics.Color

/**
 * One particle of the effects in ParticleSystem.kt. Position and velocity are in pixels (velocity
 * per 16 ms tick), life runs from 1 down to 0, and rotation is in degrees.
 */
internal data class Particle(
    val x: Float,
    val y: Float,
    val vx: Float,
    val vy: Float,
    val alpha: Float,
    val size: Float,
    val color: Color,
    val life: Float,
    val rotation: Float = 0f,
    val rotationSpeed: Float = 0f,
)
