package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Every field is a required constructor argument with no default, so adding a field means updating
 * every place that builds a scheme. As a data class, two schemes are equal only when every color,
 * every alpha and isDark all match, and copy() can derive a variant by overriding single fields.
 * The Float alphas are kept apart from their colors and are not range-checked here. isDark is
 * stored as given and is not worked out from the colors.
 */
data class PNRedesignColorScheme(

    // ── Primary Accents ──────────────────────────────────────────
    /** Cyan accent, the primary brand accent */
    val primaryCyan: Color,

    /** Lime accent, the secondary brand accent */
    val secondaryLime: Color,

    // ── Screen Backgrounds ───────────────────────────────────────
    /** Start color of the screen background */
    val screenStart: Color,

    /** End color of the screen background */
    val screenEnd: Color,

    // ── Block / Card Fills ───────────────────────────────────────
    /** Fill color used for block surfaces */
    val blockFill: Color,

    /** Alpha value applied to blockFill */
    val blockFillAlpha: Float,

    // ── Text ─────────────────────────────────────────────────────
    /** Primary body text */
    val textPrimary: Color,

    /** Muted note text */
    val textNote: Color,

    /** Accent text */
    val textAccent: Color,

    /** Error text */
    val textError: Color,

    /** Disabled text on dark backgrounds */
    val textDisabledDark: Color,

    /** Disabled text on light backgrounds */
    val textDisabledLight: Color,

    // ── Tinted Decorative ────────────────────────────────────────
    val tintIce: Color,
    val tintFrost: Color,
    val tintSky: Color,
    val tintAqua: Color,
    val tintDeep: Color,
    val tintMint: Color,
    val tintBright: Color,
    val tintWhite: Color,

    // ── Semantic ─────────────────────────────────────────────────
    /** Error color */
    val error: Color,

    /** Success color */
    val success: Color,

    /** Warning color */
    val warning: Color,

    /** Info color */
    val info: Color,

    /** Disabled background on light theme */
    val disabledLight: Color,

    /** Disabled background on dark theme */
    val disabledDark: Color,

    // ── Overlays & Shadow ────────────────────────────────────────
    /** Shadow color */
    val shadowColor: Color,

    /** Alpha applied to shadowColor */
    val shadowAlpha: Float,

    /** Generic overlay color */
    val overlayColor: Color,

    /** Alpha for overlay effects */
    val overlayAlpha: Float,

    // ── Danger Accent ────────────────────────────────────────────
    /** Accent for destructive actions */
    val dangerAccent: Color,

    /** Muted color for destructive backgrounds */
    val dangerMuted: Color,

    /** Light fill for destructive surface backgrounds */
    val dangerFillLight: Color,

    /** Tint for pressed destructive state */
    val dangerPressedTint: Color,

    /** End color for danger gradient strokes */
    val dangerStrokeEnd: Color,

    // ── XP / Currency Accents ────────────────────────────────────
    val xpGold: Color,
    val leaderboardGold: Color,
    val leaderboardSilver: Color,
    val leaderboardBronze: Color,
    val badgeEpic: Color,
    val badgeRare: Color,

    // ── Advertiser Accent ────────────────────────────────────────
    val advertiserBrand: Color,
    val advertiserBrandLight: Color,

    // ── Metadata ─────────────────────────────────────────────────
    val isDark: Boolean,
)
