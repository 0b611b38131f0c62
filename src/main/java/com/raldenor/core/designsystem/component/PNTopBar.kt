/*
 * Builds the app's top bars on Material3's CenterAlignedTopAppBar, with titles that either shrink
 * to fit one line or are painted with a horizontal gradient. Both bars resolve gradient colours
 * the same way, fall back to a back arrow that plays a haptic click before calling the caller's
 * callback, and place caller actions before the global controls. Title fitting is a feedback loop:
 * onTextLayout reports overflow, the stored style drops by 1sp, and the new state triggers
 * recomposition and another layout. This repeats until the text fits or reaches 14sp. The standard
 * bar can also show a subtitle and a tap-to-copy user ID chip.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.LocalHapticEnabled
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.GradientCyanEnd
import kotlinx.coroutines.delay

/**
 * RaldeNor top navigation bar with an optional gradient title.
 * Delegates semantic surface/text colors to the central theme semantic colors.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PNTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    selfUserId: String? = null,
    onBackClick: (() -> Unit)? = null,
    useGradientTitle: Boolean = false,
    gradientColors: List<Color> = emptyList(),
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    showGlobalControls: Boolean = true,
    transparentBackground: Boolean = false,
) {
    val pnColors = LocalPNRedesignColors.current
    // An empty list falls back to the two-stop default, so the list is never empty and the first()
    // call for the back icon tint cannot throw.
    val semanticGradientColors = if (gradientColors.isEmpty()) {
        listOf(pnColors.primaryCyan, GradientCyanEnd)
    } else {
        gradientColors
    }
    val semanticColors = PNSemanticTheme.colors
    val view = LocalView.current
    val haptic = LocalHapticFeedback.current
    // The haptic flag is read during composition and captured by the click lambda, so a tap uses
    // the value from the last recomposition.
    val hapticEnabled = LocalHapticEnabled.current

    CenterAlignedTopAppBar(
        modifier = modifier,
        title = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Only the non-gradient branch uses AutoSizeTitle, but GradientText repeats the
                // same shrink loop with a fixed 14sp floor.
                if (useGradientTitle) {
                    GradientText(
                        text = title,
                        style = MaterialTheme.typography.titleLarge,
                        gradientColors = semanticGradientColors,
                    )
                } else {
                    AutoSizeTitle(
                        text = title,
                        baseStyle = MaterialTheme.typography.titleLarge,
                        color = semanticColors.textPrimary,
                    )
                }
                // The subtitle never shrinks; long text is cut to one line with an ellipsis.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = PNRedesignTypography.label,
                        color = semanticColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                    )
                }
                // The ID chip is stacked under the title and any subtitle inside the same centred
                // column.
                if (selfUserId != null) {
                    UserIdHint(selfUserId)
                }
            }
        },
        navigationIcon = {
            when {
                // A custom navigation icon takes precedence over onBackClick. When both are null
                // the slot is left empty.
                navigationIcon != null -> navigationIcon()
                // The haptic click plays before the callback runs, and sizeIn keeps the touch
                // target at least 48dp square.
                onBackClick != null -> IconButton(
                    onClick = {
                        if (hapticEnabled) HapticUtils.performClick(view, haptic)
                        onBackClick()
                    },
                    modifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.action_back),
                        tint = if (useGradientTitle) {
                            // With a gradient title, the arrow takes the gradient's first stop so
                            // it matches the start of the title.
                            semanticGradientColors.first()
                        } else {
                            semanticColors.textPrimary
                        },
                    )
                }
            }
        },
        actions = {
            actions()
            if (showGlobalControls) {
                // Global controls always come after the caller's actions and can be turned off per
                // screen.
                PNGlobalTopControlsActions()
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = if (transparentBackground) Color.Transparent else semanticColors.canvas,
            navigationIconContentColor = semanticColors.textPrimary,
            titleContentColor = semanticColors.textPrimary,
            actionIconContentColor = semanticColors.textPrimary,
        ),
    )
}

/**
 * Tap-to-copy hint showing the first 8 chars of the user ID.
 * Tapping copies the full ID to the clipboard and briefly shows a
 * "Copied!" confirmation.
 */
@Composable
fun UserIdHint(userId: String) {
    val clipboard = LocalClipboardManager.current
    val semanticColors = PNSemanticTheme.colors
    // take(8) returns the whole string when the ID is shorter. For example, "abc" shows as "ID
    // abc…", still with the ellipsis.
    val shortId = remember(userId) { userId.take(8) }
    var copiedFlash by remember { mutableStateOf(false) }
    // The effect is keyed on the flag. Setting it to true starts a 1500ms timer that clears it,
    // and clearing it relaunches the effect, which then does nothing. A second tap while the flag
    // is already true leaves the key unchanged, so the timer is not restarted.
    LaunchedEffect(copiedFlash) {
        if (copiedFlash) {
            delay(1500)
            copiedFlash = false
        }
    }
    // While the flash is on, the short ID is replaced by the confirmation text in the accent
    // colour.
    Text(
        text = if (copiedFlash) "Copied!" else "ID\u2009$shortId\u2026",
        style = PNRedesignTypography.hint.copy(
            fontFamily = PNFonts.mono,
            fontSize = 11.sp,
        ),
        color = if (copiedFlash) semanticColors.accent else semanticColors.textSecondary,
        maxLines = 1,
        softWrap = false,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .clickable {
                // The full ID is copied, not the eight-character preview.
                clipboard.setText(AnnotatedString(userId))
                copiedFlash = true
            }
            .background(semanticColors.surface)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/**
 * This variant uses the larger headlineMedium style and shows a gradient title by default. It has
 * no subtitle, ID chip or custom navigation icon slot. Only the container colour is overridden, so
 * icon and title content colours come from Material defaults.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PNLargeTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBackClick: (() -> Unit)? = null,
    useGradientTitle: Boolean = true,
    gradientColors: List<Color> = emptyList(),
    actions: @Composable RowScope.() -> Unit = {},
    showGlobalControls: Boolean = true,
    transparentBackground: Boolean = false,
) {
    val pnColors = LocalPNRedesignColors.current
    // This uses the same non-empty fallback as PNTopBar, which keeps the first() call for the tint
    // safe.
    val semanticGradientColors = if (gradientColors.isEmpty()) {
        listOf(pnColors.primaryCyan, GradientCyanEnd)
    } else {
        gradientColors
    }
    val semanticColors = PNSemanticTheme.colors
    val view = LocalView.current
    val haptic = LocalHapticFeedback.current
    val hapticEnabled = LocalHapticEnabled.current

    CenterAlignedTopAppBar(
        modifier = modifier,
        title = {
            if (useGradientTitle) {
                GradientText(
                    text = title,
                    style = MaterialTheme.typography.headlineMedium,
                    gradientColors = semanticGradientColors,
                )
            } else {
                AutoSizeTitle(
                    text = title,
                    baseStyle = MaterialTheme.typography.headlineMedium,
                    color = semanticColors.textPrimary,
                )
            }
        },
        navigationIcon = {
            if (onBackClick != null) {
                // The back button appears only when onBackClick is given. Otherwise the navigation
                // slot is empty.
                IconButton(
                    onClick = {
                        if (hapticEnabled) HapticUtils.performClick(view, haptic)
                        onBackClick()
                    },
                    modifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.action_back),
                        tint = if (useGradientTitle) {
                            semanticGradientColors.first()
                        } else {
                            semanticColors.textPrimary
                        },
                    )
                }
            }
        },
        actions = {
            actions()
            if (showGlobalControls) {
                PNGlobalTopControlsActions()
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = if (transparentBackground) Color.Transparent else semanticColors.canvas,
        ),
    )
}

/**
 * Fits a title into a single line. Starts from a caller-provided base style.
 */
@Composable
private fun AutoSizeTitle(
    text: String,
    baseStyle: TextStyle,
    color: Color,
    minFontSize: Float = 14f,
) {
    // The style state is keyed on text, so a new title restarts from the full base size. A new
    // baseStyle with the same text keeps the shrunken style.
    var currentStyle by remember(text) { mutableStateOf(baseStyle) }

    // For example, with a 22sp base that overflows, layouts run at 22, 21, 20 and so on, each
    // after a recomposition, until one fits or the size reaches minFontSize. If fontSize is
    // unspecified its value is NaN, the comparison is false, and no shrinking happens.
    Text(
        text = text,
        style = currentStyle,
        color = color,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { result: TextLayoutResult ->
            if (result.hasVisualOverflow && currentStyle.fontSize.value > minFontSize) {
                // coerceAtLeast handles fractional sizes: 14.5sp minus 1 gives 13.5, which is
                // clamped to 14, and the loop then stops because 14 is not greater than 14.
                val next = (currentStyle.fontSize.value - 1f).coerceAtLeast(minFontSize)
                // Copying from baseStyle rather than currentStyle means only the size changes, and
                // every other attribute comes from the base.
                currentStyle = baseStyle.copy(fontSize = next.sp)
            }
        },
    )
}

/**
 * Same fit logic as [AutoSizeTitle], but paints with a horizontal [Brush] gradient.
 */
@Composable
private fun GradientText(
    text: String,
    style: TextStyle,
    gradientColors: List<Color>,
) {
    // The stored style holds no brush. The gradient is added at each composition, so changed
    // gradient colours apply without resetting the fitted size.
    var currentStyle by remember(text) { mutableStateOf(style) }

    Text(
        text = text,
        style = currentStyle.copy(
            brush = Brush.horizontalGradient(gradientColors),
        ),
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { result: TextLayoutResult ->
            if (result.hasVisualOverflow && currentStyle.fontSize.value > 14f) {
                // The floor is fixed at 14sp here, unlike AutoSizeTitle's minFontSize parameter.
                val next = (currentStyle.fontSize.value - 1f).coerceAtLeast(14f)
                currentStyle = style.copy(fontSize = next.sp)
            }
        },
    )
}
