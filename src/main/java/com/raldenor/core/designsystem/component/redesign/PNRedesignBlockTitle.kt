/*
 * Draws a full-width block title: a rounded, clipped -17° gradient of three theme tints under two
 * inner shadows at opposite offsets, with the text inset inside. Every color is read from
 * LocalPNRedesignColors and chosen by its isDark flag, so one call covers both light and dark
 * themes.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.modifier.innerShadow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.gradientMinus17

/**
 * 블록 제목 컨테이너로 사용하는 인덴티드 배경.
 * linearGradient -17° 계열 배경에,
 * 4dp rounded surface 안쪽으로 두 겹의 inner shadow를 적용한다.
 */
@Composable
fun PNRedesignBlockTitle(
    title: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
) {
    val colors = LocalPNRedesignColors.current
    val shape = RoundedCornerShape(4.dp)
    // Dark mode lowers the tint alphas from 0.35–0.45 to 0.20–0.30.
    val gradientBrush = if (!colors.isDark) {
        gradientMinus17(
            listOf(
                colors.tintAqua.copy(alpha = 0.35f),
                colors.tintMint.copy(alpha = 0.45f),
                colors.tintBright.copy(alpha = 0.40f),
            ),
        )
    } else {
        gradientMinus17(
            listOf(
                colors.tintAqua.copy(alpha = 0.30f),
                colors.tintMint.copy(alpha = 0.20f),
                colors.tintBright.copy(alpha = 0.25f),
            ),
        )
    }
    // The first shadow is a white highlight in light mode and an aqua tint in dark mode; the
    // second is always tintDeep, with its alpha rising from 0.32 to 0.40.
    val innerShadow1Color = if (!colors.isDark) {
        colors.tintWhite.copy(alpha = 0.56f)
    } else {
        colors.tintAqua.copy(alpha = 0.20f)
    }
    val innerShadow2Color = if (!colors.isDark) {
        colors.tintDeep.copy(alpha = 0.32f)
    } else {
        colors.tintDeep.copy(alpha = 0.40f)
    }

    // Order matters: clip comes before background so the gradient follows the 4dp corners, and
    // padding comes last so the fill and shadows span the whole box while only the text is inset.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(brush = gradientBrush)
            .innerShadow(
                shape = shape,
                color = innerShadow1Color,
                blur = 4.dp,
                offsetX = 2.dp,
                offsetY = 2.dp,
            )
            .innerShadow(
                shape = shape,
                color = innerShadow2Color,
                blur = 4.dp,
                offsetX = (-2).dp,
                offsetY = (-2).dp,
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Text beyond maxLines ends in an ellipsis; Compose requires maxLines to be at least 1.
        Text(
            text = title,
            color = colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = PNRedesignTypography.blockName,
        )
    }
}
