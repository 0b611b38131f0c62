package com.raldenor.core.designsystem.theme

import androidx.compose.ui.text.font.FontFamily
import java.util.Locale

/**
 * The UI and number display family. UI is Brygada 1918 unless the locale
 * uses the system font; mono is the platform monospace family.
 *
 * [ui] is `@Volatile` and app-wide; [applyLocale] switches it for a locale.
 */
object PNFonts {
    /**
     * Volatile so a switch made on one thread is seen by readers on others. Brygada stays in place
     * until applyLocale is first called, even for system-font locales.
     */
    @Volatile
    var ui: FontFamily = BrygadaFontFamily
        private set

    val mono: FontFamily = FontFamily.Monospace

    fun applyLocale(locale: Locale) {
        ui = brandFontFamilyFor(locale)
    }
}
