/*
 * Describes one ambient layer: its palette token, cycle length and opacity bounds, along with its
 * resting opacity.
 */
package com.raldenor.core.designsystem.component.redesign

data class PNAmbientLayerSpec(
    val token: PNAmbientColorToken,
    val durationMillis: Int,
    val minOpacity: Float,
    val maxOpacity: Float,
    val reverse: Boolean,
) {
    val isStaticBase: Boolean
        get() = durationMillis == 0

    /**
     * The order of checks matters. The base stays at 1 even under reduced motion, reversed layers
     * rest at maxOpacity, and the others rest at minOpacity.
     */
    fun staticOpacity(reducedMotion: Boolean): Float {
        return when {
            isStaticBase -> 1f
            reducedMotion -> PNAmbientBackgroundSpec.ReducedMotionOpacity
            reverse -> maxOpacity
            else -> minOpacity
        }
    }
}
