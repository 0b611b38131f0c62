package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

object PNRedesignSpacing {
    val ScreenPaddingVertical = 72.dp
    val ScreenPaddingHorizontal = 32.dp

    /**
     * Gap sizes run strictly descending from 48 to 2 dp; keep that order when adding a step.
     */
    val GapXLarge = 48.dp
    val GapLarge = 32.dp
    val GapMedium = 24.dp
    val GapSmall = 16.dp
    val GapDefault = 14.dp
    val GapCompact = 12.dp
    val GapXSmall = 8.dp
    val GapMini = 6.dp
    val GapTiny = 4.dp
    val Micro = 2.dp

    val BlockPaddingVertical = 32.dp
    val BlockPaddingSides = 24.dp

    val ButtonPaddingHorizontal = 24.dp
    val ButtonPaddingVertical = 16.dp
    val ButtonOuterPad = 8.dp

    val IconSizeSm = 16.dp
    val IconSizeMd = 20.dp
    val IconSizeLg = 24.dp
    val ChartHeightSm = 88.dp

    val IconGroupGap = 24.dp
    val IconGroupPadding = 24.dp

    val InputPaddingHorizontal = 16.dp
    val InputPaddingVertical = 14.dp

    val ChipPaddingHorizontal = 8.dp
    val ChipPaddingVertical = 6.dp

    val TabIndicatorHeight = 3.dp

    val DialogMaxWidth = 560.dp

    val MinScreenWidth = 390.dp
    val MaxContentWidth = 576.dp

    // Responsive breakpoints (width in dp).
    val TabletBreakpointWidthDp = 600
    /**
     * Both breakpoints are plain Ints, not Dp. At 600, a 200 dp nav panel leaves 400 dp, still
     * above MinScreenWidth.
     */
    val ExpandedBreakpointWidthDp = 840

    // Fixed nav-panel width on tablet/expanded.
    val TabletNavPanelWidth = 200.dp
}
