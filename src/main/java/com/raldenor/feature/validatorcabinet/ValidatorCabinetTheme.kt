/*
 * Supplies the validator cabinet's monospace font and builds its Palette by mapping each slot to a
 * color from the shared redesign color set.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts

/**
 * Re-exports the design system's mono font under a local name.
 */
val Mono: FontFamily = PNFonts.mono

@Composable
fun rememberValidatorPalette(): Palette {
  // Reading the CompositionLocal ties the result to the nearest provided colors, so this must run
  // in composition, and each call builds a new Palette.
  val colors = LocalPNRedesignColors.current
  // Some slots share one source: blue and cyan both read primaryCyan.
  return Palette(
    bg          = colors.screenStart,
    bgCard      = colors.blockFill,
    bgAccent    = colors.tintIce,
    text        = colors.textPrimary,
    textSecondary = colors.textNote,
    textMuted   = colors.textDisabledDark,
    accent      = colors.secondaryLime,
    accentLight = colors.tintMint,
    green       = colors.success,
    orange      = colors.warning,
    red         = colors.error,
    blue        = colors.primaryCyan,
    purple      = colors.badgeEpic,
    cyan        = colors.primaryCyan,
    border      = colors.tintFrost,
    progressBg  = colors.tintSky,
  )
}
