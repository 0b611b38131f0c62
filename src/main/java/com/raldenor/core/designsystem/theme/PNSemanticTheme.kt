/*
 * Reads the semantic color set supplied by the enclosing composition; callable only from
 * composable code.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.runtime.Composable

object PNSemanticTheme {
    val colors: PNSemanticColors
        @Composable get() = LocalPNSemanticColors.current
}
