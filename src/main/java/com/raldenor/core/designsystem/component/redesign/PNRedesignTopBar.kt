/*
 * Builds a transparent, center-aligned top bar whose title switches to a shorter variant on narrow
 * screens and shrinks its font until it fits on one line. PNRedesignTopBar picks the title string
 * from the screen width and passes it to AutoSizeTopBarTitle. When a self user id is given, the
 * title is stacked above UserIdHint. A back arrow appears only when a click handler is supplied,
 * and caller actions come before the global controls. AutoSizeTopBarTitle keeps the current style
 * in remembered state and rewrites it from each layout result.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.raldenor.core.designsystem.component.PNGlobalTopControlsActions
import com.raldenor.core.designsystem.component.UserIdHint
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Center-aligned Redesign top bar with a transparent background.
 * Shows [compactTitle] instead of [title] when the screen is at most [compactTitleMaxWidthDp] wide.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PNRedesignTopBar(
    title: String,
    modifier: Modifier = Modifier,
    compactTitle: String? = null,
    compactTitleMaxWidthDp: Int = 380,
    selfUserId: String? = null,
    onBackClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    showGlobalControls: Boolean = true,
) {
    val colors = LocalPNRedesignColors.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The width check is inclusive: with the default limit of 380, a 380dp screen shows
    // compactTitle and a 381dp screen shows title. Without a compactTitle, title is always used.
    val displayTitle = if (compactTitle != null && screenWidthDp <= compactTitleMaxWidthDp) compactTitle else title

    // Both the resting and scrolled container colors are transparent, so the bar never gains a
    // fill when content scrolls under it.
    CenterAlignedTopAppBar(
        title = {
            if (selfUserId != null) {
                // The Column centers the title and the hint on the same axis so the hint lines up
                // under the title.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AutoSizeTopBarTitle(
                        text = displayTitle,
                        baseStyle = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                    )
                    UserIdHint(selfUserId)
                }
            } else {
                AutoSizeTopBarTitle(
                    text = displayTitle,
                    baseStyle = PNRedesignTypography.blockName,
                    color = colors.textPrimary,
                )
            }
        },
        modifier = modifier,
        navigationIcon = {
            if (onBackClick != null) {
                IconButton(onClick = onBackClick) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = colors.textPrimary,
                    )
                }
            }
        },
        actions = {
            actions()
            if (showGlobalControls) {
                // These controls are added after the caller's actions, so they always appear at
                // the trailing end. Setting showGlobalControls to false leaves only the caller's
                // actions.
                PNGlobalTopControlsActions()
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            scrolledContainerColor = Color.Transparent,
        ),
    )
}

/**
 * Single-line title that shrinks its font by 1sp per layout pass while the text overflows,
 * down to [minFontSize].
 */
@Composable
fun AutoSizeTopBarTitle(
    text: String,
    baseStyle: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    minFontSize: Float = 14f,
) {
    val baseSize = baseStyle.fontSize.value
    // Keying on text resets the style to baseStyle whenever the title string changes, for example
    // when the compact title is swapped in, so a new title starts shrinking again from full size.
    val fontSize = remember(text) { mutableStateOf(baseStyle) }
    Text(
        text = text,
        modifier = modifier,
        style = fontSize.value,
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        onTextLayout = remember(fontSize, baseStyle, minFontSize) {
            { result: TextLayoutResult ->
                if (result.hasVisualOverflow && fontSize.value.fontSize.value > minFontSize) {
                    // The font drops by one sp per overflowing layout but never goes below the
                    // minimum. For example, with a 20sp base and the default minimum of 14, it
                    // steps through 19, 18, and so on, stopping at the first size that fits or at
                    // 14. A 14.5sp size becomes 14.
                    val next = (fontSize.value.fontSize.value - 1f).coerceAtLeast(minFontSize)
                    // The size is copied onto baseStyle so every other style attribute is kept.
                    // Writing to the state recomposes the Text, which triggers another layout and
                    // another check.
                    fontSize.value = baseStyle.copy(fontSize = next.sp)
                }
            }
        },
    )
}

/**
 * The preview shows the back arrow with no extra actions passed in.
 */
@Preview
@Composable
private fun PreviewPNRedesignTopBarWithBack() {
    MaterialTheme {
        PNRedesignTopBar(
            title = "Settings",
            onBackClick = {},
        )
    }
}

/**
 * The preview passes an empty actions block, so only the global controls appear in the actions
 * area.
 */
@Preview
@Composable
private fun PreviewPNRedesignTopBarWithActions() {
    MaterialTheme {
        PNRedesignTopBar(
            title = "Pulse",
            actions = {},
        )
    }
}
