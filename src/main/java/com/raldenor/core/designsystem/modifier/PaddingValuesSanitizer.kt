/*
 * Rebuilds a PaddingValues with every side checked, turning NaN or infinite values into 0.dp so
 * layout gets finite padding. Start and end are resolved against the current layout direction,
 * which is why this must run in composition.
 */
package com.raldenor.core.designsystem.modifier

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 将 PaddingValues 中的 Infinity / NaN 值替换为 0.dp，防止 Compose 布局崩溃。
 */
@Composable
fun PaddingValues.sanitizedPaddingValues(): PaddingValues {
    val layoutDirection = LocalLayoutDirection.current
    return PaddingValues(
        start = sanitizeDp(calculateStartPadding(layoutDirection)),
        top = sanitizeDp(calculateTopPadding()),
        end = sanitizeDp(calculateEndPadding(layoutDirection)),
        bottom = sanitizeDp(calculateBottomPadding()),
    )
}

private fun sanitizeDp(dp: Dp): Dp {
    val value = dp.value
    // For example, Infinity.dp becomes 0.dp, while 8.dp is returned unchanged.
    return if (value.isNaN() || value.isInfinite()) 0.dp else dp
}
