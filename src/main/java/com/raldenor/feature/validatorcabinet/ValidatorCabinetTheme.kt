package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts

val Mono: FontFamily = PNFonts.mono

@Composable
fun rememberValidatorPalette(): Palette {
  // The palette follows whichever colors the nearest provider supplies.
  val colors = LocalPNRedesignColors.current
  // Several slots share one source: green, online and success read colors.success, while cyan and
  // info read primaryCyan.
  return Palette(
    bg      = colors.screenStart,
    surface = colors.blockFill,
    ice     = colors.tintIce,
    text    = colors.textPrimary,
    muted   = colors.textNote,
    faint   = colors.textDisabledDark,
    green   = colors.success,
    cyan    = colors.primaryCyan,
    online  = colors.success,
    yellow  = colors.warning,
    red     = colors.error,
    info    = colors.primaryCyan,
    accent  = colors.secondaryLime,
    success = colors.success,
    frost   = colors.tintFrost,
    sky     = colors.tintSky,
  )
}
