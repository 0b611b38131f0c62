/*
 * Renders a status card for the user's own server node inside a redesign block. The card has a
 * header with an icon, a title, an optional device model and a status badge. Below the header it
 * shows either the credential rows with a start/stop button, or, when there are no credentials, a
 * prompt to generate them. Running state comes from two sources, state.isServerRunning and
 * nodeStatus RUNNING, which feed the border and the badge. Every action is a forwarded callback.
 * The only local state is the expand flag of the collapsible credentials section.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.common.model.MyServerState
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.GradientCyanEnd
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.PNStatusActive

/**
 * Карточка собственного сервера: Dns-значок, бейдж статуса,
 * блок ID/ключ/адрес и кнопки управления узлом.
 */
@Composable
fun PNMyServerCard(
    state: MyServerState,
    modifier: Modifier = Modifier,
    nodeStatus: NodeStatus = NodeStatus.IDLE,
    deviceModel: String? = null,
    showActions: Boolean = true,
    showExpandableCredentials: Boolean = false,
    onGenerateCredentials: () -> Unit = {},
    onStartServer: () -> Unit = {},
    onStopServer: () -> Unit = {},
    onCopyNodeId: () -> Unit = {},
    onCopyApiKey: () -> Unit = {},
    onCopyServerAddress: () -> Unit = {},
) {
    val rd = LocalPNRedesignColors.current
    val stroke = LocalPNRedesignStrokes.current
    val sem = PNSemanticTheme.colors
    // The node counts as running if either source says so. For example, isServerRunning false with
    // nodeStatus RUNNING still gives true, so the card gets the bright border.
    val isRunning = state.isServerRunning || nodeStatus == NodeStatus.RUNNING

    // The bright stroke marks a running node. Any other state, including STARTING or ERROR, keeps
    // the basic stroke.
    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = if (isRunning) stroke.bright else stroke.basic,
    ) {
        // Заголовок: значок + название + модель + бейдж статуса
        Row(
            modifier = Modifier.padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Draws a 40dp circle filled with a horizontal cyan gradient, with a white 24dp Dns
            // icon centred on it.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(rd.primaryCyan, GradientCyanEnd),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Dns,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the title column all width left over after the icon and spacer,
            // which pushes the badge to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.provider_my_node),
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold,
                    color = sem.textPrimary,
                )
                // The model line is left out entirely when deviceModel is null, so the title
                // centres alone against the icon.
                if (deviceModel != null) {
                    Text(
                        text = deviceModel,
                        style = PNRedesignTypography.hint,
                        color = sem.textSecondary,
                    )
                }
            }
            // The badge gets the raw status and flag and works out its own running value with the
            // same rule as isRunning above.
            NodeStatusBadge(nodeStatus = nodeStatus, isServerRunning = state.isServerRunning)
        }

        // Whether credentials exist decides the whole lower part: the credential rows plus an
        // optional action button, or the no-credentials branch.
        if (state.hasCredentials) {
            // The expandable variant hides the same CredentialsInfo rows behind a toggle that
            // starts collapsed. The plain variant shows them all the time.
            if (showExpandableCredentials) {
                ExpandableCredentials(
                    state = state,
                    onCopyNodeId = onCopyNodeId,
                    onCopyApiKey = onCopyApiKey,
                    onCopyServerAddress = onCopyServerAddress,
                )
            } else {
                CredentialsInfo(
                    state = state,
                    onCopyNodeId = onCopyNodeId,
                    onCopyApiKey = onCopyApiKey,
                    onCopyServerAddress = onCopyServerAddress,
                )
            }

            // With showActions false, the credentials are shown with no start or stop button at
            // all.
            if (showActions) {
                Spacer(modifier = Modifier.height(16.dp))
                when {
                    // This branch is checked first, so a transition always shows a loading button
                    // with a no-op click, whatever else the state says. The label follows
                    // isServerRunning: if the server is still running, the transition is read as
                    // stopping; otherwise it is read as starting.
                    state.isStartingOrStopping -> PNRedesignButton(
                        text = if (state.isServerRunning) stringResource(R.string.my_server_stopping)
                        else stringResource(R.string.my_server_starting),
                        onClick = {},
                        loading = true,
                    )
                    // The stop button depends only on state.isServerRunning, not on the combined
                    // isRunning value. It uses the Danger variant, and the start button below uses
                    // the default one.
                    state.isServerRunning -> PNRedesignButton(
                        text = stringResource(R.string.my_server_stop),
                        onClick = onStopServer,
                        variant = PNRedesignButtonVariant.Danger,
                    )
                    else -> PNRedesignButton(
                        text = stringResource(R.string.my_server_start),
                        onClick = onStartServer,
                    )
                }
            }
        } else {
            // With no credentials, showActions chooses between the generate prompt with its button
            // and a plain muted hint with no action.
            if (showActions) {
                NoCredentialsPlaceholder(
                    isGenerating = state.isGenerating,
                    onGenerate = onGenerateCredentials,
                )
            } else {
                Text(
                    text = stringResource(R.string.provider_node_inactive_hint),
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = PNRedesignTypography.hint,
                    color = sem.textMuted,
                )
            }
        }
    }
}

@Composable
private fun NodeStatusBadge(
    nodeStatus: NodeStatus,
    isServerRunning: Boolean,
) {
    val sem = PNSemanticTheme.colors
    // This is the same running rule as the card uses, so the badge and the border agree on the
    // running state.
    val running = isServerRunning || nodeStatus == NodeStatus.RUNNING
    // Precedence matters: running beats any other status. For example, isServerRunning true with
    // nodeStatus STOPPING gives the active colour. IDLE, and any status not listed here, falls
    // through to the muted colour.
    val color = when {
        running -> PNStatusActive
        nodeStatus == NodeStatus.STARTING || nodeStatus == NodeStatus.STOPPING -> sem.warning
        nodeStatus == NodeStatus.ERROR -> sem.error
        else -> sem.textMuted
    }
    // The label uses the same order of checks as the colour, so the dot and the text always
    // describe the same case.
    val label = when {
        running -> stringResource(R.string.my_server_status_running)
        nodeStatus == NodeStatus.STARTING -> stringResource(R.string.node_status_starting)
        nodeStatus == NodeStatus.STOPPING -> stringResource(R.string.node_status_stopping)
        nodeStatus == NodeStatus.ERROR -> stringResource(R.string.node_status_error)
        else -> stringResource(R.string.my_server_status_stopped)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An 8dp circular dot in the status colour, placed before the label, which uses that
        // colour too.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(color),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = color,
        )
    }
}

@Composable
private fun ExpandableCredentials(
    state: MyServerState,
    onCopyNodeId: () -> Unit,
    onCopyApiKey: () -> Unit,
    onCopyServerAddress: () -> Unit,
) {
    val sem = PNSemanticTheme.colors
    // rememberSaveable keeps the expanded or collapsed choice across configuration changes and
    // saved-state restores. It starts collapsed.
    var isExpanded by rememberSaveable { mutableStateOf(false) }

    // The whole header row is the click target, and each tap flips the flag.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { isExpanded = !isExpanded }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.my_node_tech_details),
            style = PNRedesignTypography.label,
            fontWeight = FontWeight.SemiBold,
            color = sem.textSecondary,
        )
        // The chevron points up while expanded and down while collapsed, following the flag.
        Icon(
            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = sem.textSecondary,
        )
    }

    // Enter and exit each combine a vertical size change with a fade, so the rows below slide in
    // or out instead of jumping.
    AnimatedVisibility(
        visible = isExpanded,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        CredentialsInfo(
            state = state,
            onCopyNodeId = onCopyNodeId,
            onCopyApiKey = onCopyApiKey,
            onCopyServerAddress = onCopyServerAddress,
        )
    }
}

@Composable
private fun CredentialsInfo(
    state: MyServerState,
    onCopyNodeId: () -> Unit,
    onCopyApiKey: () -> Unit,
    onCopyServerAddress: () -> Unit,
) {
    // The three rows are stacked with 4dp gaps and aligned to the start edge.
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The copy callback is passed only when nodeId is present; otherwise null is passed and
        // the row gets the loading placeholder.
        PNCopyableInfoRow(
            label = stringResource(R.string.my_server_node_id),
            value = state.nodeId,
            placeholder = stringResource(R.string.common_loading),
            onCopy = if (state.nodeId != null) onCopyNodeId else null,
        )
        // The shown value is maskedApiKey, but copy availability is checked against the raw
        // apiKey. What gets copied is left to the caller's onCopyApiKey.
        PNCopyableInfoRow(
            label = stringResource(R.string.my_server_api_key),
            value = state.maskedApiKey,
            placeholder = stringResource(R.string.common_loading),
            onCopy = if (state.apiKey != null) onCopyApiKey else null,
        )
        // A missing address uses an "unavailable" placeholder rather than "loading", unlike the
        // two rows above.
        PNCopyableInfoRow(
            label = stringResource(R.string.my_server_address),
            value = state.fullServerAddress,
            placeholder = stringResource(R.string.my_server_address_unavailable),
            onCopy = if (state.fullServerAddress != null) onCopyServerAddress else null,
        )
    }
}

@Composable
private fun NoCredentialsPlaceholder(
    isGenerating: Boolean,
    onGenerate: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // An explanatory note, with vertical padding, placed above the generate button.
        Text(
            text = stringResource(R.string.my_server_no_credentials),
            modifier = Modifier.padding(vertical = 16.dp),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
        )
        // While isGenerating is true, the label switches to the generating text and the button is
        // put in its loading state. onGenerate is passed in both cases.
        PNRedesignButton(
            text = if (isGenerating) stringResource(R.string.my_server_generating)
            else stringResource(R.string.my_server_generate),
            onClick = onGenerate,
            loading = isGenerating,
        )
    }
}
