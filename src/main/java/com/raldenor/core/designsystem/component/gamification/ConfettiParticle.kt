package com.raldenor.core.designsystem.component.gamification

import androidx.compose.ui.graphics.Color
import kotlin.random.Random

/**
 * Confetti particle data class.
 *
 * @property color Particle color
 * @property shape Particle shape
 * @property startX Horizontal starting position (0-1)
 * @property startDelay Delay before particle becomes active (0-0.5)
 * @property speedMultiplier Individual speed for natural variance
 * @property rotationSpeed Rotation speed for spinning effect
 * @property swayFrequency Horizontal sway for natural movement
 * @property width Particle width
 * @property height Particle height
 * @property alpha Initial opacity (0.7-1.0)
 */
internal data class ConfettiParticle(
    val color: Color,
    val shape: ConfettiShape,
    val startX: Float,
    val startDelay: Float,
    val speedMultiplier: Float,
    val rotationSpeed: Float,
    val swayFrequency: Float,
    val width: Float,
    val height: Float,
    val alpha: Float
) {
    companion object {
        /**
         * colors must not be empty, because Random.nextInt(0) throws IllegalArgumentException.
         */
        fun create(colors: List<Color>): ConfettiParticle {
            return ConfettiParticle(
                color = colors[Random.nextInt(colors.size)],
                shape = ConfettiShape.entries[Random.nextInt(ConfettiShape.entries.size)],
                startX = Random.nextFloat(),
                startDelay = Random.nextFloat() * 0.5f,
                speedMultiplier = 0.5f + Random.nextFloat() * 1.0f,
                rotationSpeed = 0.5f + Random.nextFloat() * 3f,
                swayFrequency = 1f + Random.nextFloat() * 3f,
                width = 6f + Random.nextFloat() * 10f,
                height = 4f + Random.nextFloat() * 12f,
                alpha = 0.7f + Random.nextFloat() * 0.3f
            )
        }
    }
}
