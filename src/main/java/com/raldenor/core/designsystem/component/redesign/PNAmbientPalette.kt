/*
 * Holds one theme's five ambient colors, and colorFor maps each token to its slot.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.graphics.Color

data class PNAmbientPalette(
    val base: Color,
    val neutral: Color,
    val cool: Color,
    val calm: Color,
    val warm: Color,
) {
    /**
     * The when covers every enum value, so adding a token stops compilation until a branch is
     * added here.
     */
    fun colorFor(token: PNAmbientColorToken): Color {
        return when (token) {
            PNAmbientColorToken.Base -> base
            PNAmbientColorToken.Neutral -> neutral
            PNAmbientColorToken.Cool -> cool
            PNAmbientColorToken.Calm -> calm
            PNAmbientColorToken.Warm -> warm
        }
    }
}
