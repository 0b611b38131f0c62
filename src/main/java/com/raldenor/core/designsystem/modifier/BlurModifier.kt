/*
 * Builds frosted-glass style modifier chains, and each one picks its drawing path by API level
 * when the modifier is composed. On Android 12 (API 31) and later, the chain blurs the node with
 * Compose blur and lays a flat tint over it. Below that, it draws a two-stop vertical gradient
 * instead, because Compose blur is ignored on older versions. The three variants differ only in
 * their colors and in whether a hairline border is added.
 */
package com.raldenor.core.designsystem.modifier

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 液态玻璃效果 — 基于本机 Android 版本选择最优实现
 *
 * Android 12（API 31）及以上：使用 RenderEffect 模糊
 * Android 12 以下：使用半透明渐变叠加
 */
fun Modifier.glassEffect(
    blurRadius: Dp = 16.dp,
    tint: Color = Color.White.copy(alpha = 0.1f),
    borderColor: Color = Color.White.copy(alpha = 0.2f),
): Modifier = composed {
    // The border comes before blur in the chain, so the hairline edge stays sharp while the tint
    // and the content are drawn inside the blurred layer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android 12+ 使用 Compose blur modifier
        this
            .border(Dp.Hairline, borderColor)
            .blur(blurRadius)
            .background(tint)
    } else {
        // Android 12 以下使用渐变叠加
        this.border(Dp.Hairline, borderColor).background(
            Brush.verticalGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.15f),
                    Color.White.copy(alpha = 0.05f),
                )
            )
        )
    }
}

/**
 * 深色模式液态玻璃
 */
fun Modifier.glassEffectDark(
    blurRadius: Dp = 16.dp,
    tint: Color = Color.Black.copy(alpha = 0.15f),
): Modifier = composed {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        this
            .blur(blurRadius)
            .background(tint)
    } else {
        // This path draws a fixed black gradient from 0.2 to 0.1 alpha and does not read
        // blurRadius or tint.
        this.background(
            Brush.verticalGradient(
                colors = listOf(
                    Color.Black.copy(alpha = 0.2f),
                    Color.Black.copy(alpha = 0.1f),
                )
            )
        )
    }
}

/**
 * 强调色玻璃效果
 */
fun Modifier.glassEffectAccent(
    blurRadius: Dp = 16.dp,
    accentColor: Color,
    accentAlpha: Float = 0.1f,
): Modifier = composed {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        this
            .blur(blurRadius)
            .background(accentColor.copy(alpha = accentAlpha))
    } else {
        // The gradient brackets accentAlpha: with the default 0.1 it runs from 0.15 at the top to
        // 0.05 at the bottom, averaging the flat tint used on API 31+.
        this.background(
            Brush.verticalGradient(
                colors = listOf(
                    accentColor.copy(alpha = accentAlpha * 1.5f),
                    accentColor.copy(alpha = accentAlpha * 0.5f),
                )
            )
        )
    }
}
