/*
 * Maps the app's semantic light and dark palettes onto Material 3 color schemes and applies the
 * chosen one through RaldeNorTheme. The darkTheme flag selects every value set together: semantic
 * colors, redesign colors, strokes, shadow colors and the Material scheme. The font family is
 * rebuilt only when the first UI locale changes. Outside edit mode, the system bars are recolored
 * after each composition. The chosen sets are then published as composition locals around
 * MaterialTheme.
 */
package com.raldenor.core.designsystem.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Content outside any RaldeNorTheme reads the dark semantic colors by default.
 */
val LocalPNSemanticColors = staticCompositionLocalOf { PNSemanticDarkColors }

/**
 * Accent, success and error slots put white on top. The inverse slots borrow the dark palette so
 * inverted elements contrast with the light canvas. errorContainer is the error color at 12%
 * alpha.
 */
private val LightColorScheme = lightColorScheme(
    primary = PNSemanticLightColors.accent,
    onPrimary = Color.White,
    primaryContainer = PNSemanticLightColors.accentMuted,
    onPrimaryContainer = PNSemanticLightColors.accent,
    inversePrimary = PNSemanticDarkColors.accent,
    secondary = PNSemanticLightColors.accentHover,
    onSecondary = Color.White,
    secondaryContainer = PNSemanticLightColors.surfaceActive,
    onSecondaryContainer = PNSemanticLightColors.textPrimary,
    tertiary = PNSemanticLightColors.success,
    onTertiary = Color.White,
    tertiaryContainer = PNSemanticLightColors.surfaceHover,
    onTertiaryContainer = PNSemanticLightColors.textPrimary,
    background = PNSemanticLightColors.canvas,
    onBackground = PNSemanticLightColors.textPrimary,
    surface = PNSemanticLightColors.surface,
    onSurface = PNSemanticLightColors.textPrimary,
    surfaceVariant = PNSemanticLightColors.surfaceHover,
    onSurfaceVariant = PNSemanticLightColors.textSecondary,
    inverseSurface = PNSemanticDarkColors.surface,
    inverseOnSurface = PNSemanticDarkColors.textPrimary,
    error = PNSemanticLightColors.error,
    onError = Color.White,
    errorContainer = PNSemanticLightColors.error.copy(alpha = 0.12f),
    onErrorContainer = PNSemanticLightColors.error,
    outline = PNSemanticLightColors.borderDefault,
    outlineVariant = PNSemanticLightColors.borderSubtle,
    scrim = PNSemanticLightColors.overlayScrim
)

/**
 * Unlike the light scheme, the on-accent and on-error slots use the dark canvas color instead of
 * white. errorContainer uses 18% alpha, and the inverse slots come from the light palette.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PNSemanticDarkColors.accent,
    onPrimary = PNSemanticDarkColors.canvas,
    primaryContainer = PNSemanticDarkColors.accentMuted,
    onPrimaryContainer = PNSemanticDarkColors.accentHover,
    inversePrimary = PNSemanticLightColors.accent,
    secondary = PNSemanticDarkColors.accentHover,
    onSecondary = PNSemanticDarkColors.canvas,
    secondaryContainer = PNSemanticDarkColors.surfaceActive,
    onSecondaryContainer = PNSemanticDarkColors.textPrimary,
    tertiary = PNSemanticDarkColors.success,
    onTertiary = PNSemanticDarkColors.canvas,
    tertiaryContainer = PNSemanticDarkColors.surfaceHover,
    onTertiaryContainer = PNSemanticDarkColors.textPrimary,
    background = PNSemanticDarkColors.canvas,
    onBackground = PNSemanticDarkColors.textPrimary,
    surface = PNSemanticDarkColors.surface,
    onSurface = PNSemanticDarkColors.textPrimary,
    surfaceVariant = PNSemanticDarkColors.surfaceHover,
    onSurfaceVariant = PNSemanticDarkColors.textSecondary,
    inverseSurface = PNSemanticLightColors.surface,
    inverseOnSurface = PNSemanticLightColors.textPrimary,
    error = PNSemanticDarkColors.error,
    onError = PNSemanticDarkColors.canvas,
    errorContainer = PNSemanticDarkColors.error.copy(alpha = 0.18f),
    onErrorContainer = PNSemanticDarkColors.error,
    outline = PNSemanticDarkColors.borderDefault,
    outlineVariant = PNSemanticDarkColors.borderSubtle,
    scrim = PNSemanticDarkColors.overlayScrim
)

/**
 * darkTheme defaults to the system setting but can be forced by callers, for example in previews.
 */
@Composable
fun RaldeNorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // All five choices depend on the same flag, so the semantic colors, redesign tokens and
    // Material scheme never mix light and dark values.
    val semanticColors = if (darkTheme) PNSemanticDarkColors else PNSemanticLightColors
    val redesignColors = if (darkTheme) PNRedesignDarkColors else PNRedesignLightColors
    val redesignStrokes = if (darkTheme) PNRedesignDarkStrokes else PNRedesignLightStrokes
    val redesignShadows = if (darkTheme) PNRedesignDarkShadowColors else PNRedesignLightShadowColors
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    // Pick a font family that matches the active UI locale, and
    // propagate that locale into PNFonts whenever it changes.
    val configuration = LocalConfiguration.current
    // locales[0] is the highest-priority locale in the current configuration; a configuration
    // change supplies a new value here.
    val locale = configuration.locales[0]
    // Keyed on locale, this block runs on first composition and again only when the locale
    // changes, so applyLocale is not repeated on ordinary recompositions.
    val brandFontFamilyForLocale = remember(locale) {
        val family = brandFontFamilyFor(locale)
        // The family is computed before PNFonts is updated, and the block returns that family as
        // the remembered value.
        PNFonts.applyLocale(locale)
        family
    }

    val view = LocalView.current
    // In edit mode, such as layout previews, the context is not an Activity, so the window code is
    // skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bars follow each change of
        // darkTheme.
        SideEffect {
            // This requires the view's context to be an Activity instance itself.
            val window = (view.context as Activity).window
            // Both bars take the canvas color so they blend into the app background.
            window.statusBarColor = semanticColors.canvas.toArgb()
            window.navigationBarColor = semanticColors.canvas.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // Light appearance means dark bar icons, which are needed only on the light canvas.
            controller.isAppearanceLightStatusBars = !darkTheme
            controller.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // Components under this theme read these locals instead of the dark defaults.
    CompositionLocalProvider(
        LocalPNSemanticColors provides semanticColors,
        LocalPNRedesignColors provides redesignColors,
        LocalPNRedesignStrokes provides redesignStrokes,
        LocalPNRedesignShadowColors provides redesignShadows,
    ) {
        // Typography is rebuilt from the remembered family, so a locale change also changes the
        // text styles.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = pnTypographyFor(family = brandFontFamilyForLocale),
            shapes = PNShapes,
            content = content,
        )
    }
}
