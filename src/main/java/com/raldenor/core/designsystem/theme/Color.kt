/*
 * Defines the theme's color tokens as top-level, module-internal Compose Color values, so code in
 * the same module can read them but other modules cannot. Two PNSemanticColors instances bundle a
 * dark and a light palette passed by position, while the other vals are standalone tokens grouped
 * by role, many with dark and light variants. Nothing here is mutable; every value is built once
 * when the file's facade class initializes. Many tokens repeat another token's literal, so editing
 * one leaves its twins unchanged.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * The 24 arguments are positional, so their order must match the PNSemanticColors constructor's
 * parameters; swapping or inserting one shifts every later color into the wrong slot without a
 * compile error, since all share the type Color. Each hex reads as 0xAARRGGBB, so 0x1F96BEAA has
 * alpha 0x1F, 31/255 or about 12% opacity. Literals with the top bit clear are Int and go to
 * Color(Int), which uses the same layout.
 */
internal val PNSemanticDarkColors = PNSemanticColors(
    Color(0xFF04130F), Color(0xFF04130F),
    Color(0xFF0B2A22), Color(0xFF0E3128),
    Color(0xFF13392F), Color(0xFF0E3128),
    Color(0x1F96BEAA), Color(0x2E96BEAA),
    Color(0x808FB8A6),
    Color(0xFFF6F1EA), Color(0xFFDFE7E3),
    Color(0xFFC9D6D1), Color(0xFF8FB8A6),
    Color(0xFFB8D3C6), Color(0x298FB8A6),
    Color(0xFF04130F),
    Color(0xFF9FD2A8), Color(0xFFE9C27A),
    Color(0xFFF0A08C),
    Color(0x0FFFFFFF),
    Color(0x19FFFFFF),
    Color(0x8C04130F),
    Color(0xFF0E3128),
    Color(0x1FFFFFFF),
)

/**
 * Fills the same 24 slots in the same order as the dark set. Arguments 17 to 19 here repeat the
 * PNSuccess, PNWarning and PNError literals, as the dark set's repeat the matching Dark tokens,
 * but they are separate literals, so an edit to one must be copied to the other.
 */
internal val PNSemanticLightColors = PNSemanticColors(
    Color(0xFFF4EEE3), Color(0xFFEFE7D9),
    Color(0xFFFBF7F0), Color(0xFFF3ECE0),
    Color(0xFFE9E1D3), Color(0xFFFFFFFF),
    Color(0x1F34302C), Color(0x3834302C),
    Color(0x734A735E),
    Color(0xFF1D1914), Color(0xFF302B25),
    Color(0xFF463F36), Color(0xFF4A735E),
    Color(0xFF3F6652), Color(0x1F4A735E),
    Color(0xFFFBF7F0),
    Color(0xFF3F5F2E), Color(0xFF7D5003),
    Color(0xFFA83224),
    Color(0x0A000000),
    Color(0x12000000),
    Color(0x521D1914),
    Color(0xFFFBF7F0),
    Color(0x24000000),
)

/**
 * PNInfo has no counterpart in either semantic set.
 */
internal val PNSuccess = Color(0xFF3F5F2E)
internal val PNWarning = Color(0xFF7D5003)
internal val PNError = Color(0xFFA83224)
internal val PNInfo = Color(0xFF4A5D57)

internal val PNSuccessDark = Color(0xFF9FD2A8)
internal val PNWarningDark = Color(0xFFE9C27A)
internal val PNErrorDark = Color(0xFFF0A08C)
internal val PNInfoDark = Color(0xFFC9D6CF)

internal val NodeRunning = Color(0xFF00C853)
internal val NodeStopped = Color(0xFF9E9E9E)
internal val NodeError = Color(0xFFFF1744)
internal val NodeStarting = Color(0xFFFFAB00)

/**
 * Running, error and starting reuse the PNSuccessDark, PNErrorDark and PNWarningDark values.
 */
internal val NodeRunningDark = Color(0xFF9FD2A8)
internal val NodeStoppedDark = Color(0xFF6B6B7B)
internal val NodeErrorDark = Color(0xFFF0A08C)
internal val NodeStartingDark = Color(0xFFE9C27A)

internal val GradientCyanStart = Color(0xFF5E8A6E)
internal val GradientCyanEnd = Color(0xFF9FD2A8)
internal val GradientPurpleStart = Color(0xFFC9D6CF)
internal val GradientPurpleEnd = Color(0xFF4A5D57)

/**
 * Alpha 0x40 is 64/255, about 25%, so these glows tint what lies beneath rather than covering it.
 */
internal val CyanGlow = Color(0x405E8A6E)
internal val PurpleGlow = Color(0x40C9D6CF)
internal val GreenGlow = Color(0x409FD2A8)

/**
 * Each step is opaque, and the red and green channels rise by 4 from one level to the next, for
 * example 0x16 to 0x1A between levels 1 and 2.
 */
internal val PNSurfaceElevation1 = Color(0xFF16161E)
internal val PNSurfaceElevation2 = Color(0xFF1A1A24)
internal val PNSurfaceElevation3 = Color(0xFF1E1E2A)
internal val PNSurfaceElevation4 = Color(0xFF222230)
internal val PNSurfaceElevation5 = Color(0xFF262638)

/**
 * Two-stop color lists suited to a gradient Brush. GradientCyanPurple, GradientGreenCyan and
 * GradientCyanIndigo hold identical stops, so choosing among them changes nothing on screen.
 */
internal val GradientCyanPurple = listOf(Color(0xFF5E8A6E), Color(0xFF4A5D57))
internal val GradientGreenCyan = listOf(Color(0xFF5E8A6E), Color(0xFF4A5D57))
internal val GradientPurplePink = listOf(Color(0xFF6F8A80), Color(0xFF4A5D57))
internal val GradientGoldOrange = listOf(Color(0xFF9C7A3C), Color(0xFF9C7A3C))
internal val IndigoDark = Color(0xFF4A5D57)
internal val IndigoLight = Color(0xFF4A5D57)
internal val IndigoGlow = Color(0x268FB8A6)
internal val IndigoContainer = Color(0xFF0E3128)
internal val IndigoContainerLight = Color(0xFFE4DCCD)
internal val GradientCyanIndigo = listOf(Color(0xFF5E8A6E), Color(0xFF4A5D57))
internal val GradientCyanIndigoLight = listOf(Color(0xFF4A5D57), Color(0xFF302B25))

internal val MiningGreen = Color(0xFF9FD2A8)
internal val MiningGreenDark = Color(0xFF8FC79A)
internal val MiningGreenGlow = Color(0x599FD2A8)
internal val ActiveMinersBlue = Color(0xFF8FB8A6)
internal val ComparisonYou = listOf(Color(0xFF9FD2A8), Color(0xFF5E8A6E))
internal val ComparisonAvg = Color(0xFF6B7280)

/**
 * ShimmerBase has the same value as IndigoContainer.
 */
internal val ShimmerBase = Color(0xFF0E3128)
internal val ShimmerHighlight = Color(0xFF1E4A3E)
internal val ShimmerBaseLight = Color(0xFFE9E1D3)
internal val ShimmerHighlightLight = Color(0xFFF3ECE0)

internal val SuccessContainerDark = Color(0xFF13392F)
internal val WarningContainerDark = Color(0xFF3D2E00)
internal val ErrorContainerDark = Color(0xFF410002)
internal val InfoContainerDark = Color(0xFF0E3128)

internal val SuccessContainerLight = Color(0xFFDDE8D6)
internal val WarningContainerLight = Color(0xFFFFF3D6)
internal val ErrorContainerLight = Color(0xFFFFE5E8)
internal val InfoContainerLight = Color(0xFFE4DCCD)

/**
 * These repeat ShimmerBaseLight and ShimmerHighlightLight as separate constants.
 */
internal val SkeletonBaseLight = Color(0xFFE9E1D3)
internal val SkeletonHighlightLight = Color(0xFFF3ECE0)

/**
 * Scrim alphas: 0xCC is 204/255, about 80%, in dark mode; 0x33 is 51/255, about 20%, in light
 * mode.
 */
internal val OverlayDark = Color(0xCC000000)
internal val OverlayLight = Color(0x33000000)

internal val XPGold = Color(0xFFFFD700)
internal val XPGoldDark = Color(0xFFFFB800)
internal val XPGoldLight = Color(0xFF7A6000)
internal val XPPurple = Color(0xFF5E8A6E)

internal val LevelBronze = Color(0xFFCD7F32)
internal val LevelSilver = Color(0xFFC0C0C0)
internal val LevelGold = Color(0xFFFFD700)
internal val LevelPlatinum = Color(0xFFE5E4E2)
internal val LevelDiamond = Color(0xFFD9E6E0)

internal val BadgeCommon = Color(0xFF607D8B)
internal val BadgeRare = Color(0xFF8FB8A6)
internal val BadgeEpic = Color(0xFFC9D6CF)
internal val BadgeLegendary = Color(0xFFFFD700)

/**
 * Each glow is its badge's RGB at alpha 0x40, about 25%, so a new tier can follow the pattern by
 * reusing its color with that alpha.
 */
internal val BadgeCommonGlow = Color(0x40607D8B)
internal val BadgeRareGlow = Color(0x408FB8A6)
internal val BadgeEpicGlow = Color(0x40C9D6CF)
internal val BadgeLegendaryGlow = Color(0x40FFD700)

internal val PNGrayDisabled = Color(0xFF9E9E9E)

internal val StreakFire = Color(0xFFFF4500)
internal val StreakFireDark = Color(0xFFCC3700)
internal val StreakFireGlow = Color(0x40FF4500)
internal val StreakIce = Color(0xFF8FB8A6)

internal val GoalIncomplete = Color(0xFF455A64)
internal val GoalInProgress = Color(0xFFFFA726)
internal val GoalComplete = Color(0xFF66BB6A)

internal val LeaderboardGold = Color(0xFFFFD700)
internal val LeaderboardSilver = Color(0xFFC0C0C0)
internal val LeaderboardBronze = Color(0xFFCD7F32)

internal val XPBarStart = Color(0xFF5E8A6E)
internal val XPBarEnd = Color(0xFFFFD700)

internal val RoleCustomerAccent = Color(0xFFE6B283)
internal val RoleCustomerAccentLight = Color(0xFFF3CBA5)
internal val RoleProviderAccent = Color(0xFF9FD2A8)
internal val RoleProviderAccentLight = Color(0xFFCFE3D3)
internal val RoleValidatorAccent = Color(0xFF8FB8A6)
internal val RoleValidatorAccentLight = Color(0xFFB8D3C6)
internal val RoleInvestorAccent = Color(0xFFC98B5C)
internal val RoleInvestorAccentLight = Color(0xFFE8B88C)
internal val RoleAdvertiserAccent = Color(0xFFFF6B35)
internal val RoleAdvertiserAccentLight = Color(0xFFFF8F65)
internal val RoleAgentAccent = Color(0xFF8FB8A6)
internal val RoleAgentAccentLight = Color(0xFFB8D3C6)

/**
 * TextPrimary equals PNTextPrimaryDark and TextPrimaryLight equals PNTextPrimaryLight2; they are
 * kept as separate constants.
 */
internal val TextPrimary = Color(0xFFF6F1EA)
internal val TextSecondary = Color(0xFFC9D6D1)
internal val TextTertiary = Color(0xFF5A5A68)
internal val TextPrimaryLight = Color(0xFF1D1914)
internal val TextSecondaryLight = Color(0xFF463F36)

internal val PNBackgroundDeepDark = Color(0xFF000000)
internal val PNBackgroundAltDark = Color(0xFF0A0A0A)
internal val PNSurfaceLevel1Dark = Color(0xFF0E3128)
internal val PNSurfaceLevel2Dark = Color(0xFF1E4A3E)
internal val PNSurfaceLevel3Dark = Color(0xFF222222)
/**
 * Alpha 0xF2, 242/255 or about 95%, leaves the dark card nearly opaque, while the 0x0F border,
 * about 6%, is only a faint white edge.
 */
internal val PNCardBgDark = Color(0xF2141414)
internal val PNCardBorderDark = Color(0x0FFFFFFF)
internal val PNTextPrimaryDark = Color(0xFFF6F1EA)
internal val PNTextSecondaryDark2 = Color(0xFF888888)
internal val PNAccentGlowDark = Color(0x268FB8A6)

internal val PNBackgroundDeepLight = Color(0xFFF4EEE3)
internal val PNBackgroundAltLight = Color(0xFFEFE7D9)
internal val PNSurfaceLevel1Light = Color(0xFFFBF7F0)
internal val PNSurfaceLevel2Light = Color(0xFFF3ECE0)
/**
 * Alpha 0x52 is 82/255, about 32%, so the light card's final color depends much more on what is
 * drawn behind it than the dark card's does.
 */
internal val PNCardBgLight = Color(0x52FBF7F0)
internal val PNCardBorderLight = Color(0x08000000)
internal val PNTextPrimaryLight2 = Color(0xFF1D1914)
internal val PNTextSecondaryLight2 = Color(0xFF463F36)

internal val MeshGrayBlue = Color(0xFFC9BBA6)
internal val MeshGray = Color(0xFFE4DCCD)

internal val PNStatusActive = Color(0xFF4CAF50)
internal val PNStatusWarning = Color(0xFFFF9500)
internal val PNStatusConnecting = Color(0xFFFFA726)
internal val PNStatusError = Color(0xFFF44336)
internal val PNStatusUrgent = Color(0xFFD32F2F)
internal val PNStatusHighPriority = Color(0xFFE65100)
internal val PNStatusInfo = Color(0xFF4A5D57)
internal val PNStatusInactive = Color(0xFFBDBDBD)

internal val PNChartEmerald = Color(0xFF3F7F5C)
internal val PNChartPurple = Color(0xFFB67C4E)
internal val PNChartGold = Color(0xFFFFD700)

/**
 * Vignette strength: 0x05, about 2%, in light mode against 0x4D, 77/255 or about 30%, in dark
 * mode.
 */
internal val VignetteLight = Color(0x05000000)
internal val VignetteDark = Color(0x4D000000)

/**
 * Each usage tier pairs a solid color with a glow of the same RGB at lower alpha: 0x59, about 35%,
 * for low and medium here.
 */
internal val ResourceLowDark = Color(0xFF9FD2A8)
internal val ResourceLowGlowDark = Color(0x599FD2A8)
internal val ResourceMediumDark = Color(0xFFFFC107)
internal val ResourceMediumGlowDark = Color(0x59FFC107)

/**
 * The high tier's dark glow uses alpha 0x66, 102/255 or 40%, slightly stronger than the low and
 * medium glows.
 */
internal val ResourceHighDark = Color(0xFFFF5252)
internal val ResourceHighGlowDark = Color(0x66FF5252)
internal val ResourceTrackDark = Color(0xFF1A1A1A)

internal val ResourceLowLight = Color(0xFF3F5F2E)
/**
 * Light-mode glows are fainter: 0x1F, about 12%, for low and medium, and 0x26, about 15%, for
 * high.
 */
internal val ResourceLowGlowLight = Color(0x1F3F5F2E)
internal val ResourceMediumLight = Color(0xFFFFC107)
internal val ResourceMediumGlowLight = Color(0x1FFFC107)

internal val ResourceHighLight = Color(0xFFEF5350)
internal val ResourceHighGlowLight = Color(0x26EF5350)
internal val ResourceTrackLight = Color(0xFFCECECE)

/**
 * The text tiers repeat the bar colors except ResourceTextMediumLight and ResourceTextHighLight,
 * which use their own values. ResourceTextMediumLight shares its literal with
 * PNStatusHighPriority.
 */
internal val ResourceTextLowDark = Color(0xFF9FD2A8)
internal val ResourceTextMediumDark = Color(0xFFFFC107)
internal val ResourceTextHighDark = Color(0xFFFF5252)
internal val ResourceTextLowLight = Color(0xFF3F5F2E)
internal val ResourceTextMediumLight = Color(0xFFE65100)
internal val ResourceTextHighLight = Color(0xFFC62828)
