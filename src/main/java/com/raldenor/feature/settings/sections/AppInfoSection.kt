/*
 * Renders the settings block that shows app and local server details, as a stateless composable
 * that draws everything from its parameters and reports user actions only through the three
 * callbacks it is given. A heading sits above a block holding the version row, two copyable rows
 * for the node ID and the server address, a server status row and a check-for-updates button. A
 * missing node ID or a missing IP address switches its row to a placeholder and withholds the copy
 * callback. The caller owns all state, so every change arrives as a recomposition with new
 * arguments.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.settings.components.CopyableInfoRow
import com.raldenor.feature.settings.components.InfoRow

/**
 * Null nodeId and null localIpAddress are the two "not available" cases, and each one is handled
 * inside its own row. The three callbacks are only passed on and are never called here.
 */
@Composable
fun AppInfoSection(
    appVersion: String,
    nodeId: String?,
    localIpAddress: String?,
    serverPort: Int,
    isServerRunning: Boolean,
    isCheckingUpdate: Boolean,
    onCheckForUpdates: () -> Unit,
    onCopyNodeId: () -> Unit,
    onCopyServerAddress: () -> Unit,
) {
    Text(
        text = stringResource(R.string.settings_section_app_info),
        color = LocalPNRedesignColors.current.textPrimary,
        style = PNRedesignTypography.blockName,
    )
    Spacer(Modifier.height(12.dp))

    PNRedesignBlock {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            InfoRow(stringResource(R.string.settings_version), appVersion)
            Spacer(Modifier.height(12.dp))
            // The copy callback is passed only when there is a value. Otherwise CopyableInfoRow
            // receives null for onCopy, and the row has nothing to copy.
            CopyableInfoRow(
                label = stringResource(R.string.settings_node_id),
                value = nodeId,
                placeholder = stringResource(R.string.network_not_available),
                onCopy = if (nodeId != null) onCopyNodeId else null,
            )
            // The hint appears only while the node ID is missing, directly under that row and
            // spaced by the 8 dp top padding.
            if (nodeId == null) {
                Text(
                    text = stringResource(R.string.node_id_hint),
                    modifier = Modifier.padding(top = 8.dp),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            Spacer(Modifier.height(12.dp))
            val serverAddress = localIpAddress?.let { "https://$it:$serverPort" }
            // The copy callback follows serverAddress, not isServerRunning. Copying can therefore
            // be offered while the status row reads stopped, as long as an IP is present.
            CopyableInfoRow(
                label = stringResource(R.string.settings_server_address),
                value = serverAddress,
                placeholder = stringResource(R.string.settings_server_stopped),
                onCopy = if (serverAddress != null) onCopyServerAddress else null,
            )
            Spacer(Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    stringResource(R.string.settings_server_status),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                Spacer(Modifier.width(8.dp))
                // The dot carries no text, so its colour is the visual signal: accent while
                // running and borderDefault while stopped. The semantics block adds a content
                // description on top of the icon's own.
                Icon(
                    imageVector = Icons.Filled.Circle,
                    contentDescription = "Status",
                    modifier = Modifier
                        .size(12.dp)
                        .semantics { contentDescription = "Connection status" },
                    tint = if (isServerRunning) {
                        PNSemanticTheme.colors.accent
                    } else {
                        PNSemanticTheme.colors.borderDefault
                    },
                )
                Spacer(Modifier.width(4.dp))
                // The label and its colour follow the same isServerRunning flag as the dot, using
                // accent versus textSecondary, so the two always agree.
                Text(
                    text = if (isServerRunning) {
                        stringResource(R.string.settings_server_running)
                    } else {
                        stringResource(R.string.settings_server_stopped)
                    },
                    color = if (isServerRunning) {
                        PNSemanticTheme.colors.accent
                    } else {
                        PNSemanticTheme.colors.textSecondary
                    },
                    style = PNRedesignTypography.infoNote,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The button's loading state is driven entirely by isCheckingUpdate from the caller.
            // Nothing here sets that flag back after onCheckForUpdates runs.
            PNRedesignButton(
                onClick = onCheckForUpdates,
                label = stringResource(R.string.settings_check_updates),
                loading = isCheckingUpdate,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
