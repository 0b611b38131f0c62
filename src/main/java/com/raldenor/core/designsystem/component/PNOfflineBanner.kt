/*
 * Renders connectivity and sync status as Compose UI: a full-width banner driven by a nullable
 * OfflineBannerType, and a compact icon indicator driven by an offline flag and a pending count.
 * Both pick colours the same way: they test the background luminance to choose dark or light, take
 * container colours from theme constants, and take content colours from LocalPNRedesignColors in
 * dark mode or from fixed PN constants in light mode. The banner maps each status case to a colour
 * pair, an icon and a title/subtitle pair, then lays these out in a Row. Both fade in and out
 * through AnimatedVisibility, so callers hide them by passing null or false rather than dropping
 * the call.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SignalCellularConnectedNoInternet0Bar
import androidx.compose.material.icons.filled.SyncProblem
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.theme.ErrorContainerDark
import com.raldenor.core.designsystem.theme.ErrorContainerLight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNError
import com.raldenor.core.designsystem.theme.PNWarning
import com.raldenor.core.designsystem.theme.WarningContainerDark
import com.raldenor.core.designsystem.theme.WarningContainerLight

/**
 * Offline status banner.
 *
 * Shows different states:
 * - Disconnected: error-colored banner
 * - Unstable connection: warning-colored banner
 * - Syncing: warning-colored banner with progress
 * - Pending operations: warning-colored banner
 * - Sync failed: error-colored banner with retry button
 */
@Composable
fun PNOfflineBanner(
    bannerType: OfflineBannerType?,
    onRetryClick: (() -> Unit)? = null,
    onBannerClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = bannerType != null,
        modifier = modifier,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        // The content lambda reads bannerType again and skips it with let, so nothing is drawn for
        // a null type.
        bannerType?.let { type ->
            val redesignColors = LocalPNRedesignColors.current
            // Dark mode is inferred from the colour scheme's background rather than the system
            // setting. A black background has luminance 0 and counts as dark, a white one has 1
            // and counts as light.
            val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

            val errorContainerColor = if (isDarkTheme) ErrorContainerDark else ErrorContainerLight
            val warningContainerColor = if (isDarkTheme) WarningContainerDark else WarningContainerLight
            // Only the content colours switch palettes. Dark mode uses the redesign palette from
            // the composition local, and light mode uses the fixed PNError and PNWarning
            // constants.
            val errorColor = if (isDarkTheme) redesignColors.error else PNError
            val warningColor = if (isDarkTheme) redesignColors.warning else PNWarning

            // Disconnected and SyncFailed get the error pair, and the other three cases get the
            // warning pair. This when is an expression with no else branch, so it must be
            // exhaustive; adding a new OfflineBannerType subtype requires a branch here and in the
            // two whens below.
            val (backgroundColor, contentColor) = when (type) {
                is OfflineBannerType.Disconnected -> errorContainerColor to errorColor
                is OfflineBannerType.Unstable -> warningContainerColor to warningColor
                is OfflineBannerType.Syncing -> warningContainerColor to warningColor
                is OfflineBannerType.PendingOperations -> warningContainerColor to warningColor
                is OfflineBannerType.SyncFailed -> errorContainerColor to errorColor
            }

            // The icon chosen for Syncing is never drawn, because that case shows a progress
            // indicator in its place further down.
            val icon = when (type) {
                is OfflineBannerType.Disconnected -> Icons.Filled.WifiOff
                is OfflineBannerType.Unstable -> Icons.Filled.SignalCellularConnectedNoInternet0Bar
                is OfflineBannerType.Syncing -> Icons.Filled.CloudOff
                is OfflineBannerType.PendingOperations -> Icons.Filled.CloudOff
                is OfflineBannerType.SyncFailed -> Icons.Filled.SyncProblem
            }

            // stringResource is composable, so each branch resolves its strings during
            // composition. Most subtitles take format arguments from the type. For example,
            // Syncing passes current and total, such as 3 and 10, in that order.
            val (title, subtitle) = when (type) {
                is OfflineBannerType.Disconnected -> {
                    val t = stringResource(R.string.offline_banner_disconnected_title)
                    val s = stringResource(R.string.offline_banner_disconnected_subtitle)
                    t to s
                }
                is OfflineBannerType.Unstable -> {
                    val t = stringResource(R.string.offline_banner_unstable_title)
                    val s = stringResource(R.string.offline_banner_unstable_subtitle, type.disconnectCount)
                    t to s
                }
                is OfflineBannerType.Syncing -> {
                    val t = stringResource(R.string.offline_banner_syncing_title)
                    val s = stringResource(R.string.offline_banner_syncing_subtitle, type.current, type.total)
                    t to s
                }
                is OfflineBannerType.PendingOperations -> {
                    val t = stringResource(R.string.offline_banner_pending_title)
                    val s = stringResource(R.string.offline_banner_pending_subtitle, type.count)
                    t to s
                }
                is OfflineBannerType.SyncFailed -> {
                    val t = stringResource(R.string.offline_banner_failed_title)
                    val s = stringResource(R.string.offline_banner_failed_subtitle, type.failedCount)
                    t to s
                }
            }

            // Modifier order matters here. The background is applied before padding, so the colour
            // fills the padded area. The clickable is also added before padding, so the whole
            // padded banner is the touch target.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(backgroundColor)
                    .then(
                        if (onBannerClick != null) {
                            // The clickable is attached only when a callback exists, so a banner
                            // without onBannerClick gets no ripple and no click semantics.
                            Modifier.clickable(onClick = onBannerClick)
                        } else Modifier
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Icon with progress for syncing state
                    if (type is OfflineBannerType.Syncing) {
                        // Progress is supplied as a lambda reading type.progress, and the
                        // indicator treats it as a fraction from 0 to 1. The spinner is the same
                        // 24 dp size as the icon, so the row layout stays the same across states.
                        CircularProgressIndicator(
                            progress = { type.progress },
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp,
                            color = contentColor,
                        )
                    } else {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = contentColor,
                        )
                    }

                    // Text content
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        // The enclosing Column has weight 1f, so the text takes whatever width the
                        // icon and the optional retry button leave.
                        Text(
                            text = title,
                            style = MaterialTheme.typography.bodyMedium,
                            color = contentColor,
                        )
                        // The subtitle uses the title colour at 80 percent alpha to rank it below
                        // the title.
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = contentColor.copy(alpha = 0.8f),
                        )
                    }

                    // Retry button for failed sync
                    if (onRetryClick != null && type is OfflineBannerType.SyncFailed) {
                        // The retry button appears only when both conditions hold. Other banner
                        // types ignore onRetryClick, and a SyncFailed banner with no callback
                        // shows no button.
                        IconButton(
                            onClick = onRetryClick,
                        ) {
                            androidx.compose.material3.Icon(
                                imageVector = Icons.Filled.Refresh,
                                contentDescription = stringResource(R.string.offline_banner_retry_cd),
                                tint = contentColor,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Compact offline indicator with the pending operation count.
 */
@Composable
fun PNOfflineIndicator(
    isOffline: Boolean,
    pendingCount: Int = 0,
    modifier: Modifier = Modifier,
) {
    // The colour choice repeats the banner's logic, so changing one without the other makes the
    // two components disagree.
    val redesignColors = LocalPNRedesignColors.current
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val errorColor = if (isDarkTheme) redesignColors.error else PNError
    val warningColor = if (isDarkTheme) redesignColors.warning else PNWarning

    // The indicator is visible when either signal is present. Online with 2 pending shows a
    // warning-tinted icon and the text 2. Offline with 0 pending shows only an error-tinted icon.
    AnimatedVisibility(
        visible = isOffline || pendingCount > 0,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Being offline takes priority for both the tint and the accessibility label. When
            // only pending work exists, the icon is decorative and has a null description.
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = if (isOffline) "Offline" else null,
                modifier = Modifier.size(16.dp),
                tint = if (isOffline) errorColor else warningColor,
            )
            // A count of zero or below adds no text, which leaves only the icon.
            if (pendingCount > 0) {
                Text(
                    text = "$pendingCount",
                    style = MaterialTheme.typography.labelSmall,
                    color = warningColor,
                )
            }
        }
    }
}
