package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/** Web terminal into a rented server: output lines, a command field, send and reconnect. */
@Composable
fun TerminalScreen(
    onBack: () -> Unit,
    viewModel: TerminalViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val colors = PNSemanticTheme.colors
    LaunchedEffect(state.lines.size) {
        if (state.lines.isNotEmpty()) listState.animateScrollToItem(state.lines.lastIndex)
    }
    PNRedesignScaffold(
        topBar = { PNTopBar(title = stringResource(R.string.cabinet_terminal_title), onBackClick = onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = when (state.connectionStatus) {
                        TerminalConnectionStatus.CONNECTING -> stringResource(R.string.cabinet_terminal_connecting)
                        TerminalConnectionStatus.CONNECTED -> stringResource(R.string.cabinet_server_running)
                        TerminalConnectionStatus.DISCONNECTED,
                        TerminalConnectionStatus.ERROR -> stringResource(R.string.cabinet_terminal_disconnected)
                    },
                    style = PNRedesignTypography.hint,
                    color = if (state.connectionStatus == TerminalConnectionStatus.CONNECTED) colors.success else colors.textSecondary,
                )
                if (state.connectionStatus == TerminalConnectionStatus.DISCONNECTED || state.connectionStatus == TerminalConnectionStatus.ERROR) {
                    PNRedesignButton(
                        text = stringResource(R.string.action_retry),
                        onClick = viewModel::reconnect,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(4.dp),
            ) {
                itemsIndexed(state.lines) { _, line ->
                    Text(line, fontFamily = FontFamily.Monospace, style = PNRedesignTypography.hint, color = colors.textPrimary)
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                PNRedesignTextField(
                    value = state.input,
                    onValueChange = viewModel::onInputChange,
                    placeholder = stringResource(R.string.cabinet_terminal_hint),
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_terminal_send),
                    onClick = viewModel::sendCommand,
                    enabled = state.connectionStatus == TerminalConnectionStatus.CONNECTED && state.input.isNotBlank(),
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
    }
}
