package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Accent colours for settings row icons: base tints the icon, tinted fills the icon's background
 * (the base colour at PNRedesignAlpha.Muted).
 */
enum class PNRedesignAccent(val base: Color) {
    PearGold(Color(0xFF9C7A3C)),
    IosBlue(Color(0xFF007AFF)),
    IosGreen(Color(0xFF34C759)),
    ;

    val tinted: Color get() = base.copy(alpha = PNRedesignAlpha.Muted)
}
