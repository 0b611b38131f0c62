package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.WithdrawViewModel

/** Withdraw: balance and currency, amount and address, preview, confirm, and the history. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WithdrawScreen(
    onBack: () -> Unit,
    onChangeWallet: () -> Unit,
    viewModel: WithdrawViewModel = hiltViewModel(),
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val s = state.value
    val semantic = PNSemanticTheme.colors
    PNRedesignScaffold(
        topBar = { PNTopBar(title = stringResource(R.string.investor_withdraw), onBackClick = onBack) },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (s.isLoading) PNRedesignLoadingIndicator()
            s.selectedBalance?.let { balance ->
                PNRedesignBlock { WithdrawBalanceRowContent(balance, isSelected = true, semantic = semantic) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { WithdrawBalanceChips(state, viewModel) }
            PNRedesignTextField(
                value = s.amountText,
                onValueChange = viewModel::setAmount,
                label = stringResource(R.string.investor_withdraw_funds),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                trailingIcon = { WithdrawMaxButton(viewModel) },
                modifier = Modifier.fillMaxWidth(),
            )
            PNRedesignTextField(
                value = s.addressText,
                onValueChange = viewModel::setAddress,
                label = stringResource(R.string.investor_wallet),
                placeholder = "0x…",
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            with(WithdrawScreenColumnContent(onChangeWallet, state, semantic)) { Content() }
            when {
                s.isPreviewLoading -> Text(stringResource(R.string.investor_withdraw_preview_loading), style = PNRedesignTypography.hint)
                s.previewError != null -> Text(stringResource(R.string.investor_withdraw_preview_unavailable), color = semantic.error, style = PNRedesignTypography.hint)
                s.hasCurrentPreview -> s.preview?.let { p ->
                    Text("${p.amount} ${p.currency} − ${p.feeAmount} (${p.feePercent}%) = ${p.netAmount}", style = PNRedesignTypography.infoNote)
                }
            }
            s.error?.let { Text(it, color = semantic.error, style = PNRedesignTypography.hint) }
            if (s.withdrawSuccess) Text(stringResource(R.string.investor_withdrawal_success), color = semantic.success, style = PNRedesignTypography.hint)
            PNRedesignButton(
                text = stringResource(R.string.investor_withdraw),
                onClick = viewModel::showConfirm,
                enabled = s.isValid,
                isLoading = s.isWithdrawing,
                modifier = Modifier.fillMaxWidth(),
            )
            PNRedesignBlock(title = stringResource(R.string.investor_withdrawal_history)) {
                s.withdrawalHistoryError?.let { Text(it, color = semantic.error, style = PNRedesignTypography.hint) }
                if (s.withdrawals.isEmpty()) {
                    Text(stringResource(R.string.investor_withdrawal_history_empty), color = semantic.textSecondary, style = PNRedesignTypography.hint)
                }
                s.withdrawals.forEach { w ->
                    Text(
                        "${w.createdAt.orEmpty().take(10)}  ${w.amount} ${w.safeCurrency} · ${withdrawStatusLabel(w.safeStatus)}",
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
    if (s.showConfirmDialog) {
        PNRedesignDialog(
            onDismissRequest = viewModel::dismissConfirm,
            title = stringResource(R.string.investor_confirm_withdrawal),
            text = "${s.amountText} ${s.selectedCurrency} → ${s.addressText}",
            confirmText = stringResource(R.string.investor_confirm),
            onConfirm = viewModel::confirmWithdraw,
            dismissText = stringResource(android.R.string.cancel),
            onDismiss = viewModel::dismissConfirm,
            isConfirmLoading = s.isWithdrawing,
        )
    }
}

@Composable
private fun withdrawStatusLabel(status: String): String = when (status) {
    "confirmed", "completed" -> stringResource(R.string.investor_withdraw_status_confirmed)
    "broadcasting", "broadcast" -> stringResource(R.string.investor_withdraw_status_broadcasting)
    "failed", "rejected" -> stringResource(R.string.investor_withdraw_status_failed)
    else -> stringResource(R.string.investor_withdraw_status_pending)
}
