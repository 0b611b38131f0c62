/*
 * Shows one transient banner that slides down from the top of the screen, below the status bar,
 * with its color and icon chosen by the banner's style. It leaves the screen when its timer runs
 * out, on an upward swipe, or on a tap. A local visible flag drives AnimatedVisibility. A
 * LaunchedEffect keyed on the banner id sets that flag to true and, when the duration is positive,
 * sets it back to false before reporting the dismissal. The card's gesture handlers also clear the
 * flag and then call onDismiss or onTap, so the caller decides when the item is actually removed.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.messaging.BannerItem
import com.raldenor.core.common.messaging.BannerStyle
import com.raldenor.core.designsystem.theme.PNRedesignTheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import kotlinx.coroutines.delay

/**
 * Slide-down in-app notification banner rendered over any screen.
 *
 * @param item The banner to display.
 * @param onDismiss Called when the banner is swiped up or time elapses.
 * @param onTap Called when the user taps the banner. Receives the banner's
 *              deep link so the caller can navigate.
 */
@Composable
fun InAppBannerOverlay(
    item: BannerItem,
    onDismiss: () -> Unit,
    onTap: (deepLink: String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors
    val redesign = PNRedesignTheme.colors
    // Starts false so the first composition draws nothing, and the later switch to true in the
    // effect plays the enter slide instead of showing the card at once.
    var visible by remember { mutableStateOf(false) }

    // The accent tints the badge content, fills the badge background at 15% alpha and colors the
    // right-hand bar. Info and Message share the same color.
    val accentColor = when (item.style) {
        BannerStyle.Success -> redesign.success
        BannerStyle.Warning -> redesign.warning
        BannerStyle.Error -> redesign.error
        BannerStyle.Info -> redesign.primaryCyan
        BannerStyle.Celebration -> redesign.xpGold
        BannerStyle.Message -> redesign.primaryCyan
    }
    // Used only when the item has no iconLetter.
    val defaultIcon = when (item.style) {
        BannerStyle.Success -> Icons.Default.CheckCircle
        BannerStyle.Warning -> Icons.Default.Warning
        BannerStyle.Error -> Icons.Default.Campaign
        BannerStyle.Info -> Icons.Default.Info
        BannerStyle.Celebration -> Icons.Default.EmojiEvents
        BannerStyle.Message -> Icons.Default.Info
    }

    // Keyed on item.id, so passing in a new banner cancels the old coroutine and restarts the
    // timer, while recomposing with the same id leaves it running. A durationMs of zero or less
    // keeps the banner up until it is swiped or tapped.
    LaunchedEffect(item.id) {
        visible = true
        if (item.durationMs > 0) {
            // For example, a durationMs of 4000 keeps the banner on screen for 4000 ms. The 280 ms
            // exit slide follows, and onDismiss fires about 4350 ms after the start.
            delay(item.durationMs)
            visible = false
            // Waits a little longer than the 280 ms exit animation so the exit slide can finish
            // before the caller is told to dismiss.
            delay(350)
            onDismiss()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 64.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(animationSpec = tween(300)) { -it },
            exit = slideOutVertically(animationSpec = tween(280)) { -it },
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(elevation = 8.dp, shape = RoundedCornerShape(14.dp))
                    .clip(RoundedCornerShape(14.dp))
                    .background(colors.surface)
                    .pointerInput(item.id) {
                        detectVerticalDragGestures { _, dragAmount ->
                            if (dragAmount < -20f) {
                                visible = false
                                onDismiss()
                            }
                        }
                    }
                    .clickable {
                        // Hides the card and passes the deep link, which may be null, to the
                        // caller, who handles any navigation.
                        visible = false
                        onTap(item.deepLink)
                    }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Icon / initial badge
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(accentColor.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    val letter = item.iconLetter
                    if (letter != null) {
                        Text(
                            text = letter.take(1).uppercase(),
                            color = accentColor,
                            style = PNRedesignTypography.infoNote,
                        )
                    } else {
                        Icon(
                            imageVector = defaultIcon,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = accentColor,
                        )
                    }
                }

                Spacer(modifier = Modifier.width(12.dp))

                // A weight of 1 lets the text take the width left between the badge and the accent
                // bar, so long text is ellipsized rather than pushing the bar out.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.title,
                        color = colors.textPrimary,
                        style = PNRedesignTypography.infoNote,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank body is left out, so a banner with only a title stays one line tall.
                    if (item.body.isNotBlank()) {
                        Text(
                            text = item.body,
                            color = colors.textSecondary,
                            style = PNRedesignTypography.hint,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                Spacer(modifier = Modifier.width(8.dp))

                // Accent bar on the right
                Box(
                    modifier = Modifier
                        .size(width = 3.dp, height = 32.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(accentColor),
                )
            }
        }
    }
}
