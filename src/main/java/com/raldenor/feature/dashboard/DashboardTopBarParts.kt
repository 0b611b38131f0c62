package com.raldenor.feature.dashboard

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.designsystem.component.redesign.PNRedesignBadge
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/** Node status dot and label in the top bar; a tap refreshes the dashboard. */
@Composable
internal fun DashboardTopBarStatus(
    state: DashboardState,
    viewModel: DashboardViewModel,
    colors: PNRedesignColorScheme,
) {
    val (label, dotColor) = when (state.nodeStatus) {
        NodeStatus.RUNNING -> stringResource(if (state.isMining) R.string.node_status_mining else R.string.node_status_running) to colors.success
        NodeStatus.STARTING -> stringResource(R.string.node_status_starting) to colors.warning
        NodeStatus.STOPPING -> stringResource(R.string.node_status_stopping) to colors.warning
        NodeStatus.ERROR -> stringResource(R.string.node_status_error) to colors.error
        NodeStatus.IDLE -> stringResource(R.string.node_status_idle) to colors.textNote
    }
    Row(
        modifier = Modifier
            .padding(start = 12.dp)
            .hapticClickable { viewModel.onIntent(DashboardIntent.Refresh) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(modifier = Modifier.size(8.dp).background(dotColor, CircleShape))
        Text(text = label, style = PNRedesignTypography.label, color = colors.textNote)
    }
}

/** Top-bar actions: notifications with the unread badge, settings and the profile avatar. */
@Composable
internal fun RowScope.DashboardTopBarActions(
    onNavigateToSettings: () -> Unit,
    viewModel: DashboardViewModel,
    state: DashboardState,
    colors: PNRedesignColorScheme,
) {
    val stateDelegate = rememberUpdatedState(state)
    val actions = remember(onNavigateToSettings, viewModel, colors) {
        DashboardScreenTopBarActions(onNavigateToSettings, viewModel, stateDelegate, colors)
    }
    with(actions) { invoke() }
}

/** Unread inbox and notification count; nothing is drawn when there is none. */
@Composable
internal fun BoxScope.DashboardSettingsBadge(stateDelegate: State<DashboardState>) {
    val unread = stateDelegate.value.unreadInboxCount + stateDelegate.value.notifUnreadCount
    if (unread > 0) {
        PNRedesignBadge(count = unread, modifier = Modifier.align(Alignment.TopEnd))
    }
}

/** The notifications button under the badge; opens the notification centre. */
@Composable
internal fun BoxScope.DashboardSettingsBadgeContent(
    view: View,
    hapticFeedback: HapticFeedback,
    viewModel: DashboardViewModel,
    colors: PNRedesignColorScheme,
    stateDelegate: State<DashboardState>,
) {
    IconButton(
        onClick = {
            HapticUtils.performClick(view, hapticFeedback)
            viewModel.onIntent(DashboardIntent.NavigateToNotificationCenter)
        },
    ) {
        Icon(
            imageVector = Icons.Outlined.Notifications,
            contentDescription = stringResource(R.string.dashboard_action_messenger),
            tint = if (stateDelegate.value.notifUnreadCount > 0) colors.primaryCyan else colors.textPrimary,
        )
    }
}

@Composable
internal fun SettingsIcon(colors: PNRedesignColorScheme) {
    Icon(
        imageVector = Icons.Outlined.Settings,
        contentDescription = stringResource(R.string.dashboard_action_settings),
        tint = colors.textPrimary,
    )
}
