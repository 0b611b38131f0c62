package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

object PNRedesignSpacing {
    val screenPaddingVertical = 72.dp
    val screenPaddingHorizontal = 32.dp

    /**
     * Gap sizes run strictly descending from 48 to 2 dp; keep that order when adding a step.
     */
    val gapXLarge = 48.dp
    val gapLarge = 32.dp
    val gapMedium = 24.dp
    val gapSmall = 16.dp
    val gapDefault = 14.dp
    val gapCompact = 12.dp
    val gapXSmall = 8.dp
    val gapMini = 6.dp
    val gapTiny = 4.dp
    val gapMicro = 2.dp

    val blockPaddingVertical = 32.dp
    val blockPaddingSides = 24.dp

    val buttonPaddingHorizontal = 24.dp
    val buttonPaddingVertical = 16.dp
    val buttonOuterPad = 8.dp

    val iconSizeSm = 16.dp
    val iconSizeMd = 20.dp
    val iconSizeLg = 24.dp
    val chartHeightSm = 88.dp

    val iconGroupGap = 24.dp
    val iconGroupPadding = 24.dp

    val inputPaddingHorizontal = 16.dp
    val inputPaddingVertical = 14.dp

    val chipPaddingHorizontal = 8.dp
    val chipPaddingVertical = 6.dp

    val tabIndicatorHeight = 3.dp

    val dialogMaxWidth = 560.dp

    val minScreenWidth = 390.dp
    val maxContentWidth = 576.dp

    // Responsive breakpoints (width in dp).
    val tabletBreakpointWidthDp = 600
    /**
     * Both breakpoints are plain Ints, not Dp. At 600, a 200 dp nav panel leaves 400 dp, still
     * above minScreenWidth.
     */
    val expandedBreakpointWidthDp = 840

    // Fixed nav-panel width on tablet/expanded.
    val tabletNavPanelWidth = 200.dp
}
