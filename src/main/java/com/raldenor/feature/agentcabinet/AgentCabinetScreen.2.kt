package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNGlobalTopControlsActions
import com.raldenor.core.designsystem.component.UserIdHint
import com.raldenor.core.designsystem.component.redesign.AutoSizeTopBarTitle
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.agentcabinet.R as AgentR

// This file holds part of the agent cabinet screen: the top bar composable, with its back,
// agent, inbox, support, notification, role switch, profile and settings controls.

@Composable
private fun AgentTopBar(
    t: Palette,
    canNavigateBack: Boolean = false,
    onBack: () -> Unit,
    onRoleSelection: () -> Unit,
    onInbox: () -> Unit,
    onNotificationCenter: () -> Unit = {},
    onProfile: () -> Unit,
    onSettings: () -> Unit,
    onSupport: () -> Unit,
    selfUserId: String? = null,
) {
    // Widths up to and including 430 dp count as compact, which tightens the vertical padding and
    // shrinks the agent tile. For example, a 411 dp-wide screen is compact and a 600 dp one is
    // not.
    val compact = LocalConfiguration.current.screenWidthDp <= 430
    Column(Modifier.fillMaxWidth().background(t.bgAccent)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = if (compact) 8.dp else 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Without back navigation, the row starts directly with the agent tile.
            if (canNavigateBack) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.action_back), tint = t.text)
                }
            }
            // The outer slot is held at the minimum interactive size, while the drawn tile inside
            // it is 30 or 36 dp.
            Box(
                Modifier
                    .minimumInteractiveComponentSize()
                    .size(if (compact) 30.dp else 36.dp)
                    .clip(RoundedCornerShape(PNRedesignRadius.small))
                    .background(Brush.linearGradient(listOf(t.accent, t.accentLight))),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is tinted with the background colour so it stands out against the
                // accent-to-accentLight gradient.
                Icon(Icons.Default.SmartToy, stringResource(AgentR.string.cd_agent_icon), Modifier.size(20.dp), t.bg)
            }
            Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
            // The weighted column takes whatever width the fixed action buttons leave, so the
            // titles get less room as controls are added.
            Column(Modifier.weight(1f)) {
                AutoSizeTopBarTitle(
                    stringResource(AgentR.string.agent_cabinet_title),
                    PNRedesignTypography.blockName,
                    t.text,
                )
                AutoSizeTopBarTitle(
                    stringResource(AgentR.string.agent_cabinet_subtitle),
                    PNRedesignTypography.hint,
                    t.textMuted,
                    minimumFontSize = 10f,
                )
            }
            IconButton(onClick = onInbox) {
                Icon(Icons.Default.Email, stringResource(R.string.cd_inbox), tint = t.text)
            }
            IconButton(onClick = onSupport) {
                Icon(Icons.Default.SupportAgent, stringResource(R.string.cd_support), tint = t.text)
            }
            // With the default no-op callback, this button still appears but does nothing when
            // tapped.
            IconButton(onClick = onNotificationCenter) {
                Icon(Icons.Outlined.Notifications, stringResource(R.string.cd_notifications), tint = t.text)
            }
            IconButton(onClick = onRoleSelection) {
                Icon(Icons.Default.SwapHoriz, stringResource(R.string.cd_role_switch), tint = t.text)
            }
            // The shared global controls sit between role switch and profile. Moving calls here
            // reorders the visible buttons.
            PNGlobalTopControlsActions(accentColor = t.text)
            IconButton(onClick = onProfile) {
                Icon(Icons.Default.Person, stringResource(R.string.cd_profile), tint = t.text)
            }
            IconButton(onClick = onSettings) {
                Icon(Icons.Default.Settings, stringResource(R.string.cd_settings), tint = t.text)
            }
        }
        // The hint row appears for any non-null id, including an empty string. Only null hides it.
        if (selfUserId != null) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                UserIdHint(selfUserId)
            }
        }
    }
}
