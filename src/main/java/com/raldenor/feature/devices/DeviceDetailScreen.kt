package com.raldenor.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.network.api.DeviceNetworkSettingsDto
import java.util.Locale

/**
 * One device: controls (pause, resume, restart, rename, delete), resources, earnings stats, its
 * current tasks and its network settings. Leaves after the device is deleted.
 */
@Composable
fun DeviceDetailScreen(
    deviceId: String,
    onNavigateBack: () -> Unit,
    viewModel: DevicesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    var showDeleteDialog by remember { mutableStateOf(false) }

    LaunchedEffect(deviceId) {
        viewModel.onIntent(DevicesIntent.LoadDeviceDetail(deviceId))
        viewModel.onIntent(DevicesIntent.LoadDeviceWorkload(deviceId))
        viewModel.onIntent(DevicesIntent.LoadDeviceStats(deviceId, state.selectedStatsPeriod))
        viewModel.onIntent(DevicesIntent.LoadNetworkSettings(deviceId))
    }
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is DevicesEffect.DeviceRemoved -> onNavigateBack()
                is DevicesEffect.ShowError ->
                    snackbarHostState.showSnackbar(context.getString(R.string.device_detail_error))
                is DevicesEffect.ShowNetworkNotification -> snackbarHostState.showSnackbar(effect.message)
                is DevicesEffect.PairingSuccess -> Unit
            }
        }
    }

    val device = state.selectedDevice?.takeIf { it.id == deviceId }
        ?: state.devices.firstOrNull { it.id == deviceId }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = device?.name?.ifBlank { null } ?: stringResource(R.string.device_fallback_name),
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        if (device == null) {
            Box(
                modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center,
            ) {
                if (state.isDetailLoading) {
                    CircularProgressIndicator(color = colors.primaryCyan)
                } else {
                    Text(text = stringResource(R.string.device_detail_error), color = colors.textNote)
                }
            }
            return@PNRedesignScaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PNRedesignSpacing.blockPaddingSides, vertical = PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            // Status and controls
            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    DeviceValueRow(
                        label = device.model,
                        value = stringResource(deviceStatusLabel(device.status)),
                        colors = colors,
                    )
                    DeviceValueRow(
                        label = stringResource(R.string.device_total_earned),
                        value = String.format(Locale.US, "%.4f", device.totalEarnedPnodes),
                        colors = colors,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                        if (device.status == NodeStatus.RUNNING || device.status == NodeStatus.STARTING) {
                            PNRedesignButton(
                                text = stringResource(R.string.device_action_pause),
                                onClick = { viewModel.onIntent(DevicesIntent.PauseDevice(deviceId)) },
                                variant = PNRedesignButtonVariant.Text,
                            )
                        } else {
                            PNRedesignButton(
                                text = stringResource(R.string.device_action_resume),
                                onClick = { viewModel.onIntent(DevicesIntent.ResumeDevice(deviceId)) },
                                variant = PNRedesignButtonVariant.Text,
                            )
                        }
                        PNRedesignButton(
                            text = stringResource(R.string.device_action_restart),
                            onClick = { viewModel.onIntent(DevicesIntent.RestartDevice(deviceId)) },
                            variant = PNRedesignButtonVariant.Text,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                        PNRedesignButton(
                            text = stringResource(R.string.device_action_rename),
                            onClick = { viewModel.onIntent(DevicesIntent.ShowRenameDialog(deviceId, device.name)) },
                            variant = PNRedesignButtonVariant.Text,
                        )
                        PNRedesignButton(
                            text = stringResource(R.string.device_action_delete),
                            onClick = { showDeleteDialog = true },
                            variant = PNRedesignButtonVariant.Text,
                        )
                    }
                }
            }

            // Resources
            PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.device_section_resources)) {
                Column(
                    modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    DeviceValueRow(label = "CPU", value = "${device.cpuUsage}%", colors = colors)
                    DeviceValueRow(label = "RAM", value = "${device.ramUsagePercent}%", colors = colors)
                    DeviceValueRow(
                        label = stringResource(R.string.device_resource_network),
                        value = String.format(Locale.US, "%.1f Mbps", device.networkUsageMbps),
                        colors = colors,
                    )
                    DeviceValueRow(
                        label = stringResource(
                            if (device.isCharging) R.string.device_resource_battery_charging
                            else R.string.device_resource_battery,
                        ),
                        value = "${device.batteryPercent}%",
                        colors = colors,
                    )
                    DeviceValueRow(
                        label = stringResource(R.string.device_cpu_temp),
                        value = String.format(Locale.US, "%.1f°C", device.cpuTemp),
                        colors = colors,
                    )
                }
            }

            // Earnings stats
            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                val stats = DeviceDetailStatsContent(
                    colors = colors,
                    isDeviceStatsLoading = state.isDeviceStatsLoading,
                    deviceStats = state.deviceStats,
                    selectedStatsPeriod = state.selectedStatsPeriod,
                    onSelectPeriod = { viewModel.onIntent(DevicesIntent.SelectStatsPeriod(deviceId, it)) },
                )
                with(stats) { BlockContent() }
            }

            // Tasks running on the device
            PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.device_section_tasks)) {
                Column(
                    modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    val workloads = state.deviceWorkload?.workloads.orEmpty()
                    when {
                        state.isWorkloadLoading -> CircularProgressIndicator(color = colors.primaryCyan)
                        workloads.isEmpty() -> Text(
                            text = state.workloadError?.let { stringResource(R.string.device_detail_error) }
                                ?: stringResource(R.string.device_no_active_tasks),
                            style = PNRedesignTypography.hint,
                            color = colors.textNote,
                        )
                        else -> workloads.forEach { item ->
                            DeviceValueRow(
                                label = "${item.providerName} · ${item.taskType}",
                                value = "${item.percentage}%",
                                colors = colors,
                            )
                        }
                    }
                }
            }

            // Network settings
            NetworkSettingsBlock(
                settings = state.networkSettings,
                isLoading = state.isNetworkSettingsLoading,
                isSaving = state.isSavingNetworkSettings,
                onSave = { viewModel.onIntent(DevicesIntent.SaveNetworkSettings(deviceId, it)) },
            )
        }
    }

    if (state.renameDialogDeviceId != null) {
        AlertDialog(
            onDismissRequest = { viewModel.onIntent(DevicesIntent.HideRenameDialog) },
            title = { Text(stringResource(R.string.device_rename_title)) },
            text = {
                OutlinedTextField(
                    value = state.renameText,
                    onValueChange = { viewModel.onIntent(DevicesIntent.UpdateRenameText(it)) },
                    label = { Text(stringResource(R.string.device_rename_label)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.onIntent(DevicesIntent.ConfirmRename) },
                    enabled = !state.isRenaming && state.renameText.isNotBlank(),
                ) { Text(stringResource(R.string.device_rename_save)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onIntent(DevicesIntent.HideRenameDialog) }) {
                    Text(stringResource(R.string.device_cancel))
                }
            },
        )
    }

    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.device_delete_title)) },
            text = { Text(stringResource(R.string.device_delete_text)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.onIntent(DevicesIntent.RemoveDevice(deviceId))
                }) { Text(stringResource(R.string.device_delete_confirm), color = colors.error) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.device_cancel)) }
            },
        )
    }
}

/** Per-device network rules: Wi-Fi only, mobile data and its limit, trusted networks. */
@Composable
private fun NetworkSettingsBlock(
    settings: DeviceNetworkSettingsDto?,
    isLoading: Boolean,
    isSaving: Boolean,
    onSave: (DeviceNetworkSettingsDto) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    var newSsid by remember { mutableStateOf("") }
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.device_section_network_settings)) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            if (settings == null) {
                if (isLoading) {
                    CircularProgressIndicator(color = colors.primaryCyan)
                } else {
                    Text(
                        text = stringResource(R.string.device_network_load_failed),
                        style = PNRedesignTypography.hint,
                        color = colors.textNote,
                    )
                }
                return@Column
            }
            SettingSwitchRow(
                label = stringResource(R.string.device_network_wifi_only),
                checked = settings.wifiOnly,
                enabled = !isSaving,
            ) { onSave(settings.copy(wifiOnly = it, allowMobileData = if (it) false else settings.allowMobileData)) }
            SettingSwitchRow(
                label = stringResource(R.string.device_network_mobile_data),
                checked = settings.allowMobileData,
                enabled = !isSaving && !settings.wifiOnly,
            ) { onSave(settings.copy(allowMobileData = it)) }
            DeviceValueRow(
                label = stringResource(R.string.device_network_data_limit),
                value = if (settings.allowMobileData) "${settings.mobileDataLimitMb} MB"
                else stringResource(R.string.device_network_no_mobile),
                colors = colors,
            )
            Text(
                text = stringResource(R.string.device_network_trusted),
                style = PNRedesignTypography.hint,
                color = colors.textNote,
            )
            settings.trustedNetworks.forEach { ssid ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = ssid, style = PNRedesignTypography.hint, color = colors.textPrimary)
                    TextButton(
                        onClick = { onSave(settings.copy(trustedNetworks = settings.trustedNetworks - ssid)) },
                        enabled = !isSaving,
                    ) { Text(stringResource(R.string.device_action_delete)) }
                }
            }
            OutlinedTextField(
                value = newSsid,
                onValueChange = { newSsid = it },
                label = { Text(stringResource(R.string.device_network_ssid_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            TextButton(
                onClick = {
                    val ssid = newSsid.trim()
                    if (ssid.isNotEmpty() && ssid !in settings.trustedNetworks) {
                        onSave(settings.copy(trustedNetworks = settings.trustedNetworks + ssid))
                    }
                    newSsid = ""
                },
                enabled = !isSaving && newSsid.isNotBlank(),
            ) { Text(stringResource(R.string.device_network_add)) }
        }
    }
}

@Composable
private fun SettingSwitchRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, style = PNRedesignTypography.hint, color = colors.textPrimary)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
