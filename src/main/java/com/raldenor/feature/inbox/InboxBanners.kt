/*
 * Three Compose banners for the inbox screen: a context banner for offline, stale or
 * recommended-action state, a realtime connection status line, and a typing indicator. They share
 * no state and are independent of each other. Each reads only its parameters and either emits
 * nothing through an early return or draws one full-width row. Colors come from PNSemanticTheme,
 * and spacing and typography come from the PNRedesign theme objects.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/** Context awareness banner for the suggestions strip */
@Composable
fun InboxContextSuggestionBanner(
    contextState: InboxContextState,
    modifier: Modifier = Modifier,
) {
    // If the state is neither stale nor offline and has no recommended actions, nothing is
    // emitted, so the caller reserves no space.
    if (contextState.isStale.not() && contextState.isOffline.not() && contextState.recommendedActions.isEmpty()) {
        return
    }
    
    // Branch order sets priority: offline beats stale, and stale beats a recommendation. If
    // isOffline and isStale are both true, the WifiOff banner on the surface color is shown. The
    // else branch is needed because a `when` without a subject that is used as a value must be
    // exhaustive, but the guard above has already returned for that case.
    val (bgColor, icon, label) = when {
        contextState.isOffline -> Triple(
            PNSemanticTheme.colors.surface,
            Icons.Outlined.WifiOff,
            stringResource(R.string.inbox_context_offline),
        )
        contextState.isStale -> Triple(
            PNSemanticTheme.colors.error.copy(alpha = 0.15f),
            Icons.Outlined.AccessTime,
            stringResource(R.string.inbox_context_stale),
        )
        // Only the first recommended action is used as the label text; any others are not
        // displayed.
        contextState.recommendedActions.isNotEmpty() -> Triple(
            PNSemanticTheme.colors.accent.copy(alpha = 0.12f),
            Icons.Outlined.AutoAwesome,
            contextState.recommendedActions.first(),
        )
        else -> return
    }
    
    // The outer padding sits outside the Surface's shape, so it acts as a margin around the tinted
    // background.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.medium,
        color = bgColor,
        tonalElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Banner",
                modifier = Modifier.size(16.dp),
            )
            // Long labels, such as a long recommendation, are cut to two lines and end with an
            // ellipsis.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Realtime update status indicator */
@Composable
fun RealtimeStatusBanner(
    state: RealtimeState,
    onReconnectClick: (() -> Unit)? = null,
) {
    // A connected state draws nothing.
    if (state == RealtimeState.CONNECTED) return

    // The CONNECTED branch exists only to make this `when` over the enum exhaustive, since that
    // state has already returned above.
    val text = when (state) {
        RealtimeState.CONNECTING -> stringResource(R.string.inbox_realtime_connecting)
        RealtimeState.RECONNECTING -> stringResource(R.string.inbox_realtime_reconnecting)
        RealtimeState.DISCONNECTED -> stringResource(R.string.inbox_realtime_disconnected)
        RealtimeState.CONNECTED -> ""
    }

    // This also returns if a resolved string resource happens to be blank.
    if (text.isBlank()) return

    val isDisconnected = state == RealtimeState.DISCONNECTED

    // Modifier order matters here: the first padding is a margin outside the rounded background.
    // The clickable comes after the background, so the tap area matches the visible box. The last
    // padding insets the text inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall)
            .background(PNSemanticTheme.colors.surface, RoundedCornerShape(8.dp))
            .then(
                if (isDisconnected && onReconnectClick != null) Modifier.clickable(onClick = onReconnectClick)
                else Modifier
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // This uses the same condition as the clickable, so the retry hint appears only when a tap
        // actually reconnects. For example, DISCONNECTED with a callback renders the disconnected
        // text, then a bullet, then the retry text.
        val fullText = if (isDisconnected && onReconnectClick != null) {
            "$text  •  ${stringResource(R.string.inbox_realtime_tap_retry)}"
        } else {
            text
        }
        Text(
            text = fullText,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
    }
}

/** Typing indicator shown when other participants are typing */
@Composable
fun InboxTypingIndicator(typingUsers: Map<String, String>) {
    val colors = LocalPNRedesignColors.current
    // Only the map's values (display names) are used, in the map's iteration order. The keys are
    // ignored.
    val names = typingUsers.values.toList()

    // One or two typers are named. Any other count, including an empty map (count 0) or three
    // users (count 3), uses the count-only string.
    val label = when (names.size) {
        1 -> stringResource(R.string.inbox_typing_one, names[0])
        2 -> stringResource(R.string.inbox_typing_two, names[0], names[1])
        else -> stringResource(R.string.inbox_typing_many, names.size)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label is drawn as an italic secondary-color hint.
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
            fontStyle = FontStyle.Italic,
        )
    }
}
