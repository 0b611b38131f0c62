package com.raldenor.core.designsystem.theme

import androidx.compose.runtime.Composable

/**
 * Zugriff auf das Redesign-Token-System in Composables über die
 * jeweiligen CompositionLocals.
 */
object PNRedesignTheme {
    /**
     * These getters read CompositionLocals, so they work only during composition and return the
     * nearest provided value.
     */
    val colors: PNRedesignColorScheme
        @Composable get() = LocalPNRedesignColors.current

    val strokes: PNRedesignStrokeScheme
        @Composable get() = LocalPNRedesignStrokes.current

    val shadows: PNRedesignShadowColors
        @Composable get() = LocalPNRedesignShadowColors.current
}
