package com.raldenor.feature.personalserver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.common.util.BatteryOptimizationHelper
import com.raldenor.core.designsystem.component.PNMyServerCard
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.p2p.model.P2PStatus

/**
 * Runs the local server on this phone: start/stop, its address and credentials, and live relay
 * and peer status.
 */
@Composable
fun PersonalServerScreen(
    onBack: () -> Unit,
    viewModel: PersonalServerViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is PersonalServerEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)
                is PersonalServerEffect.ShowSuccess -> snackbarHostState.showSnackbar(effect.message)
                is PersonalServerEffect.CopyToClipboard -> clipboard.setText(AnnotatedString(effect.text))
                is PersonalServerEffect.RequestDisableBatteryOptimization -> runCatching {
                    context.startActivity(
                        BatteryOptimizationHelper.buildRequestIgnoreBatteryOptimizationsIntent(context),
                    )
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.server_title),
                onBackClick = onBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        ) {
            PNMyServerCard(
                state = state.myServerState,
                showExpandableCredentials = true,
                onGenerateCredentials = { viewModel.onIntent(PersonalServerIntent.GenerateServerCredentials) },
                onStartServer = { viewModel.onIntent(PersonalServerIntent.ToggleServer) },
                onStopServer = { viewModel.onIntent(PersonalServerIntent.ToggleServer) },
                onCopyNodeId = { viewModel.onIntent(PersonalServerIntent.CopyNodeId) },
                onCopyApiKey = { viewModel.onIntent(PersonalServerIntent.CopyApiKey) },
                onCopyServerAddress = { viewModel.onIntent(PersonalServerIntent.CopyServerAddress) },
            )

            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    ServerStatRow(
                        label = stringResource(R.string.server_status_card_title),
                        value = stringResource(
                            if (state.isServerRunning) R.string.server_running
                            else R.string.server_stopped,
                        ),
                    )
                    if (state.localAddress.isNotBlank()) {
                        ServerStatRow(
                            label = stringResource(R.string.server_address),
                            value = "${state.localAddress}:${state.port}",
                        )
                    }
                    ServerStatRow(
                        label = stringResource(R.string.server_uptime),
                        value = formatUptime(state.uptimeSeconds),
                    )
                    ServerStatRow(
                        label = stringResource(R.string.server_data_transferred),
                        value = "${state.bytesTransferred / 1024} KB",
                    )
                    ServerStatRow(
                        label = stringResource(R.string.server_active_peers),
                        value = state.activePeers.toString(),
                    )
                    ServerStatRow(
                        label = stringResource(R.string.server_p2p_card_title),
                        value = stringResource(
                            when (state.p2pStatus) {
                                is P2PStatus.Connected -> R.string.server_p2p_connected
                                is P2PStatus.Connecting -> R.string.server_p2p_connecting
                                is P2PStatus.Error -> R.string.server_p2p_error
                                is P2PStatus.Disconnected -> R.string.server_p2p_disconnected
                            },
                        ),
                    )
                    ServerStatRow(
                        label = stringResource(R.string.personal_server_relay),
                        value = stringResource(
                            if (state.wsRelayConnected) R.string.server_p2p_connected else R.string.server_p2p_disconnected,
                        ),
                    )
                    state.lastReceivedTaskId?.let { ServerStatRow(label = stringResource(R.string.personal_server_last_task), value = it) }
                    state.error?.let { error ->
                        Text(
                            text = error,
                            style = PNRedesignTypography.hint,
                            color = LocalPNRedesignColors.current.error,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ServerStatRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = label, style = PNRedesignTypography.hint, color = colors.textNote)
        Text(text = value, style = PNRedesignTypography.hint, color = colors.textPrimary)
    }
}

private fun formatUptime(seconds: Long): String =
    "%02d:%02d:%02d".format(seconds / 3600, (seconds % 3600) / 60, seconds % 60)
