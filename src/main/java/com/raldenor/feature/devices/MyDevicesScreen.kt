package com.raldenor.feature.devices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.devices.model.UserDevice
import java.util.Locale

/**
 * The user's devices with the fleet summary. Live statuses come over the devices WebSocket while
 * the screen is started; the list reloads on every start.
 */
@Composable
fun MyDevicesScreen(
    onNavigateBack: () -> Unit,
    onNavigateToDevice: (String) -> Unit,
    onNavigateToPairing: () -> Unit,
    viewModel: DevicesViewModel = hiltViewModel(),
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    viewModel.onIntent(DevicesIntent.LoadDevices)
                    viewModel.onIntent(DevicesIntent.ConnectWebSocket)
                }
                Lifecycle.Event.ON_STOP -> viewModel.onIntent(DevicesIntent.DisconnectWebSocket)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        MyDevicesDisposable(lifecycleOwner, observer, viewModel)
    }

    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is DevicesEffect.ShowError ->
                    snackbarHostState.showSnackbar(context.getString(R.string.devices_error_generic))
                is DevicesEffect.DeviceRemoved ->
                    snackbarHostState.showSnackbar(context.getString(R.string.devices_removed))
                is DevicesEffect.ShowNetworkNotification -> snackbarHostState.showSnackbar(effect.message)
                is DevicesEffect.PairingSuccess -> Unit
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.devices_my_title),
                onBackClick = onNavigateBack,
                actions = {
                    IconButton(onClick = onNavigateToPairing) {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = stringResource(R.string.devices_add_action),
                            tint = colors.primaryCyan,
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier) {
            MyDevicesScreenBody(
                padding = padding,
                state = state,
                onNavigateToPairing = onNavigateToPairing,
                viewModel = viewModel,
                onNavigateToDeviceDetail = onNavigateToDevice,
                colors = colors,
            )
        }
    }
}

/** Shown when the account has no devices yet; offers pairing. */
@Composable
internal fun EmptyDevicesPlaceholder(modifier: Modifier, onNavigateToPairing: () -> Unit) {
    val colors = LocalPNRedesignColors.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.blockPaddingSides),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Text(
                text = stringResource(R.string.devices_empty_title),
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.devices_empty_subtitle),
                style = PNRedesignTypography.hint,
                color = colors.textNote,
                textAlign = TextAlign.Center,
            )
            PNRedesignButton(
                text = stringResource(R.string.devices_empty_cta),
                onClick = onNavigateToPairing,
            )
        }
    }
}

/** Online/total count, fleet earnings per hour, uptime and the top earner. */
@Composable
internal fun FleetSummary(state: State<DevicesState>) {
    val colors = LocalPNRedesignColors.current
    val devicesState = state.value
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.fleet_overview)) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            Text(
                text = "${devicesState.fleetOnline} / ${devicesState.fleetTotal}",
                style = PNRedesignTypography.number,
                color = colors.primaryCyan,
            )
            DeviceValueRow(
                label = stringResource(R.string.devices_all_earnings),
                value = String.format(Locale.US, "%.4f", devicesState.fleetEarningsPerHour),
                colors = colors,
            )
            DeviceValueRow(label = stringResource(com.raldenor.core.common.R.string.server_uptime), value = String.format(Locale.US, "%.1f%%", devicesState.fleetUptimePct), colors = colors)
            if (devicesState.topDeviceName.isNotBlank()) {
                DeviceValueRow(label = stringResource(R.string.fleet_top_device), value = devicesState.topDeviceName, colors = colors)
            }
        }
    }
}

@Composable
internal fun FleetAlerts(state: State<DevicesState>) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.fleet_alerts_title)) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            state.value.fleetAlerts.forEach { alert ->
                Text(
                    text = "${alert.deviceName}: ${alert.message}",
                    style = PNRedesignTypography.hint,
                    color = if (alert.type == "error") colors.error else colors.warning,
                )
            }
        }
    }
}

@Composable
internal fun DevicesHeader(state: State<DevicesState>) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.devices_title),
            style = PNRedesignTypography.blockName,
            color = colors.textPrimary,
        )
        Text(
            text = state.value.devices.size.toString(),
            style = PNRedesignTypography.hint,
            color = colors.textNote,
        )
    }
}

/** One device card; a tap opens its details. */
@Composable
internal fun DeviceItemContent(
    state: State<DevicesState>,
    viewModel: DevicesViewModel,
    onNavigateToDeviceDetail: (String) -> Unit,
    device: UserDevice,
) {
    val colors = LocalPNRedesignColors.current
    val autoPaused = device.id in state.value.autoPausedDeviceIds
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                viewModel.onIntent(DevicesIntent.LoadDeviceDetail(device.id))
                onNavigateToDeviceDetail(device.id)
            },
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapTiny),
        ) {
            Text(
                text = device.name.ifBlank { stringResource(R.string.device_fallback_name) },
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
            )
            if (device.isCurrentDevice) {
                Text(
                    text = stringResource(R.string.devices_this_device),
                    style = PNRedesignTypography.label,
                    color = colors.primaryCyan,
                )
            }
            Text(text = device.model, style = PNRedesignTypography.hint, color = colors.textNote)
            DeviceValueRow(
                label = stringResource(deviceStatusLabel(device.status)),
                value = String.format(Locale.US, "%.4f/h", device.earningsPerHour),
                colors = colors,
            )
            if (autoPaused) {
                Text(
                    text = stringResource(R.string.devices_waiting),
                    style = PNRedesignTypography.label,
                    color = colors.warning,
                )
            }
        }
    }
}

@Composable
internal fun DeviceValueRow(label: String, value: String, colors: PNRedesignColorScheme) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = PNRedesignTypography.hint, color = colors.textNote)
        Text(text = value, style = PNRedesignTypography.hint, color = colors.textPrimary)
    }
}

internal fun deviceStatusLabel(status: NodeStatus): Int = when (status) {
    NodeStatus.IDLE -> R.string.device_status_idle
    NodeStatus.STARTING -> R.string.device_status_starting
    NodeStatus.RUNNING -> R.string.device_status_running
    NodeStatus.STOPPING -> R.string.device_status_stopping
    NodeStatus.ERROR -> R.string.device_status_error
}
