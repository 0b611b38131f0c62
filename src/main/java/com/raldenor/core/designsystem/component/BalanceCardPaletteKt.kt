/*
 * Builds balance-card color sets that follow the current Material theme's light or dark mode. The
 * provider function assembles its palette inline, with a fixed cyan accent and glow and an indigo
 * shade chosen by mode. The other five public functions hand a primary and a secondary color to a
 * private helper. Both paths infer dark mode from the background color's luminance, pick the same
 * success, surface and text colors for it, and cache the result with remember so a new palette is
 * built only when a key changes.
 */
@file:JvmName("BalanceCardPaletteKt")

package com.raldenor.core.designsystem.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.raldenor.core.designsystem.theme.GradientCyanStart
import com.raldenor.core.designsystem.theme.IndigoDark
import com.raldenor.core.designsystem.theme.IndigoLight
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.core.designsystem.theme.PNSuccess
import com.raldenor.core.designsystem.theme.PNSurfaceLevel1Dark
import com.raldenor.core.designsystem.theme.PNSurfaceLevel1Light
import com.raldenor.core.designsystem.theme.PNSurfaceLevel2Dark
import com.raldenor.core.designsystem.theme.PNSurfaceLevel2Light

@Composable
fun rememberProviderBalanceCardPalette(): BalanceCardPalette {
    // Luminance runs from 0 for black to 1 for white, so a background below the midpoint, such as
    // a near-black at 0.02, counts as dark.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // Keyed on isDark alone because every other input here is a constant; without the key, the
    // palette would keep the mode of the first composition after a theme switch.
    return remember(isDark) {
        // surfaceColor and surfaceColor2 trade levels between modes: dark uses level 2 as the main
        // surface and level 1 as the second, while light does the reverse.
        BalanceCardPalette(
            primaryColor = GradientCyanStart,
            secondaryColor = if (isDark) IndigoDark else IndigoLight,
            successColor = if (isDark) MiningGreen else PNSuccess,
            surfaceColor = if (isDark) PNSurfaceLevel2Dark else PNSurfaceLevel1Light,
            surfaceColor2 = if (isDark) PNSurfaceLevel1Dark else PNSurfaceLevel2Light,
            textPrimary = if (isDark) Color(0xFFF6F1EA) else Color(0xFF1D1914),
            textSecondary = if (isDark) Color(0xFFC9D6D1) else Color(0xFF463F36),
            glowColor = GradientCyanStart,
        )
    }
}

@Composable
fun rememberValidatorBalanceCardPalette(): BalanceCardPalette {
    // Passes the same primary and secondary colors as the investor, advertiser, customer and agent
    // palettes, so all five roles produce identical cards.
    return rememberRolePalette(primary = Color(0xFF5E8A6E), secondary = Color(0xFF4A5D57))
}

@Composable
fun rememberInvestorBalanceCardPalette(): BalanceCardPalette {
    return rememberRolePalette(primary = Color(0xFF5E8A6E), secondary = Color(0xFF4A5D57))
}

@Composable
fun rememberAdvertiserBalanceCardPalette(): BalanceCardPalette {
    return rememberRolePalette(primary = Color(0xFF5E8A6E), secondary = Color(0xFF4A5D57))
}

@Composable
fun rememberCustomerBalanceCardPalette(): BalanceCardPalette {
    return rememberRolePalette(primary = Color(0xFF5E8A6E), secondary = Color(0xFF4A5D57))
}

@Composable
fun rememberAgentBalanceCardPalette(): BalanceCardPalette {
    return rememberRolePalette(primary = Color(0xFF5E8A6E), secondary = Color(0xFF4A5D57))
}

/**
 * Shared builder for the role palettes; the glow reuses the role's primary color instead of the
 * fixed cyan used by the provider palette.
 */
@Composable
private fun rememberRolePalette(primary: Color, secondary: Color): BalanceCardPalette {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // primary and secondary are keys as well, so a caller that passes different colors gets a
    // fresh palette rather than the cached one.
    return remember(isDark, primary, secondary) {
        BalanceCardPalette(
            primaryColor = primary,
            secondaryColor = secondary,
            successColor = if (isDark) MiningGreen else PNSuccess,
            surfaceColor = if (isDark) PNSurfaceLevel2Dark else PNSurfaceLevel1Light,
            surfaceColor2 = if (isDark) PNSurfaceLevel1Dark else PNSurfaceLevel2Light,
            textPrimary = if (isDark) Color(0xFFF6F1EA) else Color(0xFF1D1914),
            textSecondary = if (isDark) Color(0xFFC9D6D1) else Color(0xFF463F36),
            glowColor = primary,
        )
    }
}
