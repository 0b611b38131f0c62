package com.raldenor.feature.customercabinet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.ServerHealth
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.ServerLogEntry
import com.raldenor.domain.marketplace.model.ServerStatus

/**
 * Servers tab: the rented server list, or the detail of the selected server with its actions and
 * logs. The footer is the last list item in both views.
 */
@Composable
internal fun ServersTab(
    servers: List<ServerInstance>,
    selectedServer: ServerInstance?,
    selectedServerHealth: ServerHealth?,
    isHealthLoading: Boolean,
    selectedServerLogs: List<ServerLogEntry>,
    isLogsLoading: Boolean,
    actionInProgress: Boolean,
    onSelectServer: (ServerInstance) -> Unit,
    onCloseServerDetail: () -> Unit,
    onStartServer: (String) -> Unit,
    onStopServer: (String) -> Unit,
    onRestartServer: (String) -> Unit,
    onRefreshLogs: (String) -> Unit,
    onDeployToServer: (String) -> Unit,
    onOpenTerminal: (String) -> Unit,
    onBrowseMarketplace: () -> Unit,
    onNavigateToPrivateVms: (() -> Unit)?,
    footerSections: @Composable () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (selectedServer != null) {
            item {
                PNRedesignBlock(title = selectedServer.displayName) {
                    Text(serverStatusLabel(selectedServer.status), color = colors.textSecondary, style = PNRedesignTypography.hint)
                    Text(
                        stringResource(R.string.cabinet_server_ram_format, selectedServer.config.ramMb) + " · " +
                            stringResource(R.string.cabinet_server_storage_format, selectedServer.config.storageGb),
                        color = colors.textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                    if (isHealthLoading) PNRedesignLoadingIndicator()
                    selectedServerHealth?.message?.let { Text(it, style = PNRedesignTypography.hint) }
                    selectedServer.errorMessage?.let { Text(it, color = colors.error, style = PNRedesignTypography.hint) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (selectedServer.canStart) {
                            PNRedesignButton(
                                text = stringResource(R.string.cabinet_start_button),
                                onClick = { onStartServer(selectedServer.id) },
                                size = PNRedesignButtonSize.Sm,
                                enabled = !actionInProgress,
                            )
                        }
                        if (selectedServer.canStop) {
                            PNRedesignButton(
                                text = stringResource(R.string.cabinet_stop_button),
                                onClick = { onStopServer(selectedServer.id) },
                                size = PNRedesignButtonSize.Sm,
                                enabled = !actionInProgress,
                            )
                        }
                        if (selectedServer.canRestart) {
                            PNRedesignButton(
                                text = stringResource(R.string.cabinet_restart_button),
                                onClick = { onRestartServer(selectedServer.id) },
                                size = PNRedesignButtonSize.Sm,
                                enabled = !actionInProgress,
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_deploy_button),
                            onClick = { onDeployToServer(selectedServer.id) },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_terminal_button),
                            onClick = { onOpenTerminal(selectedServer.id) },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_logs_button),
                            onClick = { onRefreshLogs(selectedServer.id) },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                    PNRedesignButton(
                        text = stringResource(R.string.cabinet_deploy_cancel),
                        onClick = onCloseServerDetail,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
            item {
                PNRedesignBlock(title = stringResource(R.string.cabinet_logs_title)) {
                    if (isLogsLoading) Text(stringResource(R.string.cabinet_logs_loading), style = PNRedesignTypography.hint)
                    selectedServerLogs.forEach { log ->
                        Text("[${log.level}] ${log.message}", style = PNRedesignTypography.hint, color = colors.textSecondary)
                    }
                }
            }
        } else if (servers.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.cabinet_no_servers_title), style = PNRedesignTypography.blockName)
                        Text(stringResource(R.string.cabinet_no_servers_subtitle), color = colors.textSecondary, style = PNRedesignTypography.hint)
                        PNRedesignButton(text = stringResource(R.string.cabinet_browse_servers_button), onClick = onBrowseMarketplace)
                    }
                }
            }
        } else {
            items(servers, key = { it.id }) { server ->
                PNRedesignBlock(modifier = Modifier.clickable { onSelectServer(server) }, title = server.displayName) {
                    Text(serverStatusLabel(server.status), color = colors.textSecondary, style = PNRedesignTypography.hint)
                }
            }
        }
        if (onNavigateToPrivateVms != null) {
            item { PNRedesignChip(text = stringResource(R.string.cabinet_private_vm_title), selected = false, onClick = onNavigateToPrivateVms) }
        }
        item { footerSections() }
    }
}

@Composable
private fun serverStatusLabel(status: ServerStatus): String = stringResource(
    when (status) {
        ServerStatus.STARTING -> R.string.cabinet_server_starting
        ServerStatus.RUNNING -> R.string.cabinet_server_running
        ServerStatus.STOPPED -> R.string.cabinet_server_stopped
        ServerStatus.ERROR -> R.string.cabinet_server_error
        ServerStatus.MIGRATING -> R.string.cabinet_server_migrating
    },
)

/** Deploy form for one server: code, mode (functions or vm) and language. */
@Composable
internal fun DeployDialog(
    code: String,
    mode: String,
    language: String,
    isInProgress: Boolean,
    onCodeChange: (String) -> Unit,
    onModeChange: (String) -> Unit,
    onLanguageChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.cabinet_deploy_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.cabinet_deploy_mode_label), style = PNRedesignTypography.hint)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PNRedesignChip(text = stringResource(R.string.cabinet_deploy_mode_functions), selected = mode == "functions", onClick = { onModeChange("functions") })
                    PNRedesignChip(text = stringResource(R.string.cabinet_deploy_mode_vm), selected = mode == "vm", onClick = { onModeChange("vm") })
                }
                Text(stringResource(R.string.cabinet_deploy_language_label), style = PNRedesignTypography.hint)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("nodejs", "python").forEach { lang ->
                        PNRedesignChip(text = lang, selected = language == lang, onClick = { onLanguageChange(lang) })
                    }
                }
                PNRedesignTextField(
                    value = code,
                    onValueChange = onCodeChange,
                    placeholder = stringResource(R.string.cabinet_deploy_code_hint),
                    singleLine = false,
                    minLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_submit),
                onClick = onSubmit,
                enabled = code.isNotBlank() && !isInProgress,
                isLoading = isInProgress,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}
