/*
 * Shows a one-shot direct-message banner that slides down from the top, stays for a fixed time,
 * then slides back up and reports dismissal. A keyed coroutine drives a local `visible` flag.
 * AnimatedVisibility turns that flag into enter and exit slides. The caller's `onDismiss` runs
 * only after the exit slide has had time to finish. A tap hides the card at once and calls
 * `onClick`.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.delay

/**
 * The on-screen time, counted from when the enter slide starts; `onDismiss` fires about 4,350 ms
 * after launch because of the 350 ms exit wait.
 */
private const val AUTO_DISMISS_MS = 4_000L

/**
 * In-app floating banner shown at the top of the screen for an incoming direct message.
 */
@Composable
fun DmBannerOverlay(
    senderName: String,
    previewText: String,
    onDismiss: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors

    // Drive visibility locally so the banner can animate-out before auto-dismissing.
    var visible by remember { mutableStateOf(false) }

    // Keying on both strings restarts the timer when either one changes, so a new message gets a
    // full 4 seconds. If the caller removes this composable first, the coroutine is cancelled and
    // `onDismiss` is never called.
    LaunchedEffect(senderName, previewText) {
        // Animate in
        visible = true
        delay(AUTO_DISMISS_MS)
        // Animate out then remove
        visible = false
        // 350 ms covers the 280 ms exit tween with 70 ms to spare; if the tween is lengthened past
        // this, the card would be removed mid-slide.
        delay(350) // allow exit animation to complete before removing from tree
        // A tap does not cancel this coroutine, so `onDismiss` still runs here unless the caller
        // has already taken the banner out of composition.
        onDismiss()
    }

    // The two top paddings add up, placing the card 72 dp below the status bar inset.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 64.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // `visible` starts false, so the first frame is hidden and the effect's switch to true
        // plays the enter slide; the `-it` offset starts the card one full height above its place.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(tween(300)) { -it },
            exit = slideOutVertically(tween(280)) { -it },
        ) {
            // Shadow comes before clip so it isn't cut off. Clip comes before clickable so the
            // ripple keeps the rounded corners. Clickable comes before padding so the padded area
            // is tappable too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(8.dp, RoundedCornerShape(14.dp))
                    .clip(RoundedCornerShape(14.dp))
                    .background(colors.surface)
                    .clickable {
                        visible = false
                        onClick()
                    }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Avatar initial
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(colors.borderFocus),
                    contentAlignment = Alignment.Center,
                ) {
                    // `take(1)` gives an empty string for an empty name, leaving the circle blank
                    // rather than throwing.
                    Text(
                        text = senderName.take(1).uppercase(),
                        color = colors.canvas,
                        style = PNRedesignTypography.infoNote,
                    )
                }

                Spacer(Modifier.width(12.dp))

                // The weight gives the text column only the width left after the avatar, which
                // lets the ellipsis cut long names and previews.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = senderName,
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = PNRedesignTypography.infoNote,
                    )
                    // A blank preview drops the second line, and the Row centres the name alone
                    // beside the avatar.
                    if (previewText.isNotBlank()) {
                        Text(
                            text = previewText,
                            color = colors.textSecondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
            }
        }
    }
}
