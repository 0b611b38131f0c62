package com.raldenor.core.designsystem.theme

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat
import com.raldenor.core.designsystem.R
import java.util.Locale

/**
 * Brygada 1918 is the brand typeface for RaldeNor. Locales listed in
 * [SYSTEM_FONT_LANGUAGES] use the platform default font instead.
 */
val BrygadaFontFamily: FontFamily = FontFamily(
    Font(R.font.brygada_1918_regular, FontWeight.Normal),
    Font(R.font.brygada_1918_regular_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.brygada_1918_medium, FontWeight.Medium),
    Font(R.font.brygada_1918_semibold, FontWeight.SemiBold),
    Font(R.font.brygada_1918_bold, FontWeight.Bold),
    Font(R.font.brygada_1918_bold_italic, FontWeight.Bold, FontStyle.Italic),
)

/**
 * Matched against the lowercased Locale.language. Both "iw" and "he" are listed because Java may
 * report Hebrew by its legacy code "iw".
 */
private val SYSTEM_FONT_LANGUAGES = setOf(
    "ar", "fa", "iw", "he",
    "hi", "kn", "ml", "ta", "te", "bn", "mr", "zh", "ja", "ko", "ur", "pa", "th",
    "my", "hy", "ka",
)

/** True for locales that are not in [SYSTEM_FONT_LANGUAGES]. */
fun usesBrandFont(locale: Locale): Boolean = locale.language.lowercase(Locale.ROOT) !in SYSTEM_FONT_LANGUAGES

/**
 * Font families are resolved once per call, so callers must call again after a locale change.
 */
fun brandFontFamilyFor(locale: Locale): FontFamily =
    if (usesBrandFont(locale)) BrygadaFontFamily else FontFamily.Default

/** Android typeface for the brand font, or null when the context's locale uses the system font. */
fun brandTypeface(context: Context, bold: Boolean = false): Typeface? {
    // Only the first locale in the configuration's list decides the font.
    val locale: Locale = context.resources.configuration.locales[0]
    if (!usesBrandFont(locale)) {
        return null
    }
    // Only the regular or bold upright faces are offered here. No italic is returned.
    return ResourcesCompat.getFont(
        context,
        if (bold) R.font.brygada_1918_bold else R.font.brygada_1918_regular,
    )
}

/** Brygada is proportional; always request tabular figures for numeric amounts. */
const val PN_NUMBER_FEATURES = "tnum, lnum"

/**
 * Takes PNFonts.ui, so the result follows the last applyLocale call and ignores the receiver's own
 * family.
 */
fun TextStyle.pnNumbers(): TextStyle =
    copy(fontFamily = PNFonts.ui, fontFeatureSettings = PN_NUMBER_FEATURES)
