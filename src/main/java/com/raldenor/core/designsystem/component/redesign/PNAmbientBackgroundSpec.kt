/*
 * Holds the settings for the ambient background: a dark and a light five-color palette, and an
 * ordered list of layer specs. Each layer names a color token, which a palette turns into a color
 * through colorFor. Each layer also carries a cycle length and an opacity range, and staticOpacity
 * reads these when the layer does not animate. Only the first layer has a duration of zero, so it
 * is the fully opaque base. The other eleven layers cycle over durations from 131 to 437 seconds.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.graphics.Color

object PNAmbientBackgroundSpec {
    const val ThemeTransitionMillis = 500
    const val OverscanFraction = 0.24f
    /**
     * Under reduced motion, staticOpacity returns this value for every layer except the base. At
     * 0.02 it falls inside every non-base range, even Warm's narrow 0.006 to 0.021.
     */
    const val ReducedMotionOpacity = 0.02f

    val DarkPalette = PNAmbientPalette(
        base = Color(0xFF0A1413),
        neutral = Color(0xFF303433),
        cool = Color(0xFF425052),
        calm = Color(0xFF404B45),
        warm = Color(0xFF615D56),
    )

    val LightPalette = PNAmbientPalette(
        base = Color(0xFF95A1A0),
        neutral = Color(0xFF888D8D),
        cool = Color(0xFF6F7D7F),
        calm = Color(0xFF78837E),
        warm = Color(0xFF95928A),
    )

    /**
     * The Base entry must keep durationMillis 0, because isStaticBase depends on that. Each other
     * token repeats with a different period and direction; for example, Neutral runs 194 s
     * forward, 239 s reversed and 356 s forward.
     */
    val Layers = listOf(
        PNAmbientLayerSpec(PNAmbientColorToken.Base, durationMillis = 0, minOpacity = 1f, maxOpacity = 1f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Neutral, durationMillis = 194_000, minOpacity = 0.012f, maxOpacity = 0.031f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Cool, durationMillis = 131_000, minOpacity = 0.012f, maxOpacity = 0.038f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Calm, durationMillis = 167_000, minOpacity = 0.016f, maxOpacity = 0.044f, reverse = true),
        PNAmbientLayerSpec(PNAmbientColorToken.Warm, durationMillis = 212_000, minOpacity = 0.006f, maxOpacity = 0.021f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Neutral, durationMillis = 239_000, minOpacity = 0.012f, maxOpacity = 0.031f, reverse = true),
        PNAmbientLayerSpec(PNAmbientColorToken.Cool, durationMillis = 266_000, minOpacity = 0.012f, maxOpacity = 0.038f, reverse = true),
        PNAmbientLayerSpec(PNAmbientColorToken.Calm, durationMillis = 302_000, minOpacity = 0.016f, maxOpacity = 0.044f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Warm, durationMillis = 320_000, minOpacity = 0.006f, maxOpacity = 0.021f, reverse = true),
        PNAmbientLayerSpec(PNAmbientColorToken.Neutral, durationMillis = 356_000, minOpacity = 0.012f, maxOpacity = 0.031f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Cool, durationMillis = 374_000, minOpacity = 0.012f, maxOpacity = 0.038f, reverse = false),
        PNAmbientLayerSpec(PNAmbientColorToken.Calm, durationMillis = 437_000, minOpacity = 0.016f, maxOpacity = 0.044f, reverse = true),
    )
}
