package com.raldenor.core.designsystem.theme

import android.content.Context
import android.util.Log
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * RaldeNor Typography System
 *
 * Font Strategy:
 * - Primary: used for all UI chrome, headings, labels, and body text
 * - Monospace: JetBrains Mono - used for hashes, addresses, block numbers and
 *   other code-like content
 *
 * Font files are looked up as app font resources at runtime via
 * [rememberInterFontFamily] / [rememberJetBrainsMonoFontFamily].
 * When a font resource is missing, the loader falls back to `FontFamily.Default` /
 * `FontFamily.Monospace` (system fallback) without crashing.
 */

private const val TAG = "RaldeNorTypography"

/**
 * Static system fallback font families.
 * Real fonts are loaded by the remember*FontFamily() composables.
 */
val InterFontFamily: FontFamily by lazy {
    // This is always FontFamily.Default. The loaded Inter family comes only from
    // rememberInterFontFamily.
    FontFamily.Default
}

/**
 * This is always FontFamily.Monospace. The loaded JetBrains Mono family comes only from
 * rememberJetBrainsMonoFontFamily.
 */
val JetBrainsMonoFontFamily: FontFamily by lazy {
    FontFamily.Monospace
}

/**
 * RaldeNor Typography Scale built from the Brygada family.
 * [pnTypographyFor] selects between this and the system-font scale.
 */
val PNTypography = createTypography(
    primaryFamily = BrygadaFontFamily,
    monoFamily = FontFamily.Monospace,
)

/**
 * System-font typography (no Brygada), used for any other primary family.
 */
private val PNSystemTypography by lazy {
    // Built only on the first request for a non-Brygada family. pnTypographyFor compares by
    // reference (===), so only the BrygadaFontFamily instance itself selects PNTypography. Any
    // other family gets this scale, even one holding the same fonts.
    createTypography(
        primaryFamily = FontFamily.Default,
        monoFamily = FontFamily.Monospace,
    )
}

/**
 * Pre-configured text style for monospace content (hashes, addresses, etc.)
 * Use this when you need to explicitly style monospace text.
 */
val MonoTextStyle = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = FontFamily.Monospace,
    letterSpacing = 0.sp,
    lineHeight = 20.sp,
)

/**
 * Gets the resource ID for a font file.
 *
 * @param context The Android context
 * @param fontName The font file name without extension
 * @return Resource ID or null if not found
 */
private fun getFontResourceId(context: Context, fontName: String): Int? {
    return try {
        // Looks the name up as R.font.<fontName> in this app's package, so the name must have no
        // file extension.
        val resId = context.resources.getIdentifier(
            fontName,
            "font",
            context.packageName,
        )
        // getIdentifier reports a missing resource as 0, which is mapped to null so callers only
        // have to check for null.
        if (resId != 0) resId else null
    } catch (e: Exception) {
        Log.w(TAG, "Font resource not found: $fontName", e)
        null
    }
}

/**
 * Loads the Inter font family with all weights.
 * Falls back to system default if fonts are not available.
 *
 * @return The Inter FontFamily with graceful fallback
 */
@Composable
fun rememberInterFontFamily(): FontFamily {
    // Read here because LocalContext.current is a composable read and cannot be made inside the
    // remember lambda.
    val context = LocalContext.current

    // No keys, so the lookup runs once per call site and keeps returning the same instance. A
    // later context change does not redo it, and callers keyed on the result do not rebuild.
    return remember {
        try {
            // Try to load custom Inter fonts from the app's font resources
            val interRegularId = getFontResourceId(context, "inter_regular")
            val interMediumId = getFontResourceId(context, "inter_medium")
            val interSemiBoldId = getFontResourceId(context, "inter_semibold")
            val interBoldId = getFontResourceId(context, "inter_bold")

            // Regular is the only required weight. Without it the whole family falls back to
            // Default, even if Medium, SemiBold or Bold resources exist.
            if (interRegularId != null) {
                val fonts = mutableListOf(
                    Font(resId = interRegularId, weight = FontWeight.Normal),
                )
                // Optional weights that are not found are left out, so the family holds 1 to 4
                // fonts.
                interMediumId?.let {
                    fonts.add(Font(resId = it, weight = FontWeight.Medium))
                }
                interSemiBoldId?.let {
                    fonts.add(Font(resId = it, weight = FontWeight.SemiBold))
                }
                interBoldId?.let {
                    fonts.add(Font(resId = it, weight = FontWeight.Bold))
                }
                // For example, if only inter_regular and inter_bold exist, this logs 2 weights.
                Log.d(TAG, "Inter font family loaded successfully with ${fonts.size} weights")
                FontFamily(fonts)
            } else {
                Log.d(TAG, "Inter fonts not found, using system default")
                FontFamily.Default
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load Inter font family, using default", e)
            FontFamily.Default
        }
    }
}

/**
 * Loads the JetBrains Mono font family with all weights.
 * Falls back to system Monospace if fonts are not available.
 *
 * @return The JetBrains Mono FontFamily with graceful fallback
 */
@Composable
fun rememberJetBrainsMonoFontFamily(): FontFamily {
    val context = LocalContext.current

    return remember {
        try {
            // Try to load custom JetBrains Mono fonts from the app's font resources
            val jetBrainsMonoRegularId = getFontResourceId(context, "jetbrains_mono_regular")
            val jetBrainsMonoMediumId = getFontResourceId(context, "jetbrains_mono_medium")

            // Regular is required here too. Without it, the Medium resource is ignored and system
            // Monospace is used.
            if (jetBrainsMonoRegularId != null) {
                val fonts = mutableListOf(
                    Font(resId = jetBrainsMonoRegularId, weight = FontWeight.Normal),
                )
                jetBrainsMonoMediumId?.let {
                    fonts.add(Font(resId = it, weight = FontWeight.Medium))
                }
                // The count is 1 or 2, depending on whether jetbrains_mono_medium was found.
                Log.d(TAG, "JetBrains Mono font family loaded successfully with ${fonts.size} weights")
                FontFamily(fonts)
            } else {
                Log.d(TAG, "JetBrains Mono fonts not found, using system monospace")
                FontFamily.Monospace
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load JetBrains Mono font family, using monospace", e)
            FontFamily.Monospace
        }
    }
}

/**
 * Returns the RaldeNor typography scale with dynamic font loading.
 * Primary font family is Inter with graceful fallback to system default.
 *
 * @return The complete RaldeNor typography system
 */
@Composable
fun rememberRaldeNorTypography(): Typography {
    val interFamily = rememberInterFontFamily()
    val monoFamily = rememberJetBrainsMonoFontFamily()

    // Both families are stable remembered instances, so in practice this scale is built once per
    // call site.
    return remember(interFamily, monoFamily) {
        createTypography(
            primaryFamily = interFamily,
            monoFamily = monoFamily,
        )
    }
}

/**
 * Creates the typography scale with specified font families.
 *
 * @param primaryFamily The primary font family for UI text
 * @param monoFamily The monospace font family for technical content
 * @return The typography configuration
 */
private fun createTypography(
    primaryFamily: FontFamily,
    monoFamily: FontFamily,
): Typography {
    // All fifteen Material 3 roles are set here, and every one uses primaryFamily.
    return Typography(
        // Display styles - largest text
        displayLarge = TextStyle(
            fontSize = 57.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = primaryFamily,
            letterSpacing = (-0.25).sp,
            lineHeight = 64.sp,
        ),
        displayMedium = TextStyle(
            fontSize = 45.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 52.sp,
        ),
        displaySmall = TextStyle(
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 44.sp,
        ),

        // Headline styles
        headlineLarge = TextStyle(
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 40.sp,
        ),
        headlineMedium = TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 36.sp,
        ),
        headlineSmall = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 32.sp,
        ),

        // Title styles
        titleLarge = TextStyle(
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = primaryFamily,
            letterSpacing = 0.sp,
            lineHeight = 28.sp,
        ),
        titleMedium = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = primaryFamily,
            letterSpacing = 0.15.sp,
            lineHeight = 24.sp,
        ),
        titleSmall = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = primaryFamily,
            letterSpacing = 0.1.sp,
            lineHeight = 20.sp,
        ),

        // Body styles
        bodyLarge = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = primaryFamily,
            letterSpacing = 0.5.sp,
            lineHeight = 24.sp,
        ),
        bodyMedium = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = primaryFamily,
            letterSpacing = 0.25.sp,
            lineHeight = 20.sp,
        ),
        bodySmall = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = primaryFamily,
            letterSpacing = 0.4.sp,
            lineHeight = 16.sp,
        ),

        // Label styles
        labelLarge = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = primaryFamily,
            letterSpacing = 0.1.sp,
            lineHeight = 20.sp,
        ),
        labelMedium = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = primaryFamily,
            letterSpacing = 0.5.sp,
            lineHeight = 16.sp,
        ),
        labelSmall = TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = primaryFamily,
            letterSpacing = 0.5.sp,
            lineHeight = 16.sp,
        ),
    )
}

/**
 * Selects the correct static [Typography] for a resolved primary font family.
 *
 * The Brygada family gets [PNTypography]; any other family gets the
 * system-font typography.
 */
fun pnTypographyFor(family: FontFamily): Typography =
    if (family === BrygadaFontFamily) PNTypography else PNSystemTypography

/**
 * Remembers the default monospace text style using the loaded JetBrains Mono family.
 */
@Composable
fun rememberMonoTextStyle(): TextStyle {
    // Each call site runs its own remember, so every mono style helper repeats the font resource
    // lookup once where it is used.
    val monoFamily = rememberJetBrainsMonoFontFamily()
    // The key is the remembered family, so the style is created once and reused.
    return remember(monoFamily) {
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = monoFamily,
            letterSpacing = 0.sp,
            lineHeight = 20.sp,
        )
    }
}

/**
 * Remembers the monospace display style (larger monospace).
 */
@Composable
fun rememberMonoDisplayStyle(): TextStyle {
    val monoFamily = rememberJetBrainsMonoFontFamily()
    // This is the same pattern as rememberMonoTextStyle, with Medium weight at 24sp on a 32sp
    // line.
    return remember(monoFamily) {
        TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = monoFamily,
            letterSpacing = 0.sp,
            lineHeight = 32.sp,
        )
    }
}

/**
 * Remembers the monospace small style.
 */
@Composable
fun rememberMonoSmallStyle(): TextStyle {
    val monoFamily = rememberJetBrainsMonoFontFamily()
    // This is the smallest mono style, at 12sp on a 16sp line, matching bodySmall's metrics.
    return remember(monoFamily) {
        TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = monoFamily,
            letterSpacing = 0.sp,
            lineHeight = 16.sp,
        )
    }
}
