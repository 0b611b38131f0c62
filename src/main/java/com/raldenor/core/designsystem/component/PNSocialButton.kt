/*
 * Draws a full-width, 52 dp social sign-in button for one SocialProvider, with a spinner in place
 * of its content while loading. A single interaction source feeds both the click handling and the
 * press state, and the press state drives a scale animation. Colors come from the provider when
 * enabled and from a gray palette otherwise. The click path first optionally fires haptics, then
 * calls the caller's onClick.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.animation.PNScaleAnimation
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.LocalHapticEnabled
import com.raldenor.core.designsystem.theme.PNGrayDisabled
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Кнопка входа через социальные сети (Google, Yandex, GitHub).
 *
 * Свойства:
 * - Анимация нажатия (Scale Down) с физикой [PNScaleAnimation].
 * - Цвета берутся из [SocialProvider] (каждый провайдер содержит
 *   свои цвета фона и текста). При `enabled = false` цвета переезжают на нейтральную
 *   серую палитру ([PNGrayDisabled]) с приглушённым фоном.
 * - Поддержка состояний isLoading (индикатор прогресса), enabled (блокировка) и тактильная отдача.
 * - Опциональная обводка ([SocialProvider.borderColor]).
 */
@Composable
fun PNSocialButton(
    provider: SocialProvider,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false
) {
    // Remembered so the same source survives recomposition; clickable writes press interactions
    // into it and collectIsPressedAsState reads them back, so both must share this one instance.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    
    // Composition locals are read here because the onClick lambda below is not composable and
    // cannot read them itself.
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val hapticEnabled = LocalHapticEnabled.current
    
    // Используем общую анимацию нажатия
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1.0f,
        animationSpec = PNScaleAnimation.animSpec,
        label = "socialButtonScale"
    )

    val baseBackgroundColor = provider.backgroundColor
    val baseContentColor = provider.contentColor

    // Disabled example: the background becomes PNGrayDisabled at alpha 0.5 and the content uses
    // full PNGrayDisabled; isLoading alone does not change these colors.
    val actualBackgroundColor = if (enabled) baseBackgroundColor else PNGrayDisabled.copy(alpha = 0.5f)
    val actualContentColor = if (enabled) baseContentColor else PNGrayDisabled

    // Modifier order matters: scale comes first so the clipped background and border shrink
    // together (pressed, 0.96 × 52 dp ≈ 49.9 dp tall); clip precedes background so the fill gets
    // the rounded corners, and the border is drawn over the background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .scale(scale)
            .clip(RoundedCornerShape(PNRedesignRadius.block))
            .background(actualBackgroundColor)
            .then(
                // Обводка только у включённой кнопки, если у провайдера задан её цвет
                provider.borderColor?.let { borderColor ->
                    if (enabled) Modifier.border(1.dp, borderColor, RoundedCornerShape(PNRedesignRadius.block))
                    else Modifier
                } ?: Modifier
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null, // Кастомная анимация scale
                enabled = enabled && !isLoading,
                onClick = {
                    if (hapticEnabled) HapticUtils.performClick(view, hapticFeedback)
                    onClick()
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Clicks are already blocked while loading through enabled && !isLoading, so the spinner
        // state cannot trigger onClick again.
        if (isLoading) {
            // Uses actualContentColor, so the spinner turns gray when the button is also disabled.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = actualContentColor,
                strokeWidth = 2.dp
            )
        } else {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // As a when expression without else, this compiles only while it covers every
                // provider, so a new provider needs an icon entry here and a string entry in the
                // second when below.
                val iconRes = when (provider) {
                    SocialProvider.Google -> R.drawable.ic_google
                    SocialProvider.Yandex -> R.drawable.ic_yandex
                    SocialProvider.GitHub -> R.drawable.ic_github
                }
                // The Color.Unspecified tint keeps the logo's own colors, so the logo is not
                // grayed when disabled; only the text and spinner change color.
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = "${provider.displayName} logo",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Unspecified
                )

                // This fixed 12 dp gap separates the 20 dp icon from the label, and the whole Row
                // is centered inside the Box.
                Spacer(modifier = Modifier.width(12.dp))

                val textRes = when (provider) {
                    // Labels come from the core.common module's resources, not from the
                    // designsystem R used for the icons.
                    SocialProvider.Google -> com.raldenor.core.common.R.string.login_continue_with_google
                    SocialProvider.Yandex -> com.raldenor.core.common.R.string.login_continue_with_yandex
                    SocialProvider.GitHub -> com.raldenor.core.common.R.string.login_continue_with_github
                }

                // The label uses actualContentColor, so it switches to PNGrayDisabled together
                // with the background when enabled is false.
                Text(
                    text = stringResource(id = textRes),
                    color = actualContentColor,
                    style = PNRedesignTypography.label
                )
            }
        }
    }
}
