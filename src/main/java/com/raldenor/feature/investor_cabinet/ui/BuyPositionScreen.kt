package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.BuyPositionState
import com.raldenor.feature.investor_cabinet.BuyPositionViewModel
import com.raldenor.feature.investor_cabinet.R

/** Buy a position: term, share, currency, server preview, then confirm. */
@Composable
fun BuyPositionScreen(
    onBack: () -> Unit,
    viewModel: BuyPositionViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    PNRedesignScaffold(
        topBar = { PNTopBar(title = stringResource(R.string.investor_buy_share), onBackClick = onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            BuyPositionScreen(
                state = state,
                onYearsChange = BuyPositionSetYears(viewModel),
                onSharePercentChange = BuyPositionSetSharePercent(viewModel),
                onAmountChange = BuyPositionSetAmountUsd(viewModel),
                onCurrencyChange = BuyPositionSetCurrency(viewModel),
                onRefreshPreview = BuyPositionRefreshPreview(viewModel),
                onShowConfirm = BuyPositionShowConfirm(viewModel),
                onRetry = BuyPositionRetry(viewModel),
            )
        }
    }
    val preview = state.preview
    if (state.showConfirmDialog && preview != null) {
        PNRedesignDialog(
            onDismissRequest = BuyPositionDismissConfirm(viewModel),
            title = stringResource(R.string.investor_confirm_purchase),
            text = "${stringResource(R.string.investor_share_confirm)}: ${preview.sharePercent}% · ${preview.durationYears}y\n" +
                "${stringResource(R.string.investor_confirm_payment)}: ${preview.paymentAmount} ${preview.paymentCurrency}" +
                if (preview.gasEnabled) "\n${stringResource(R.string.investor_confirm_gas)}: ${preview.gasAmount} ${preview.gasAssetCode}" else "",
            confirmText = stringResource(R.string.investor_confirm),
            onConfirm = BuyPositionConfirmPurchase(viewModel),
            dismissText = stringResource(android.R.string.cancel),
            onDismiss = BuyPositionDismissConfirm(viewModel),
            isConfirmLoading = state.isPurchasing,
        )
    }
    if (state.showUnconfirmedRetryDialog) {
        UnconfirmedRetryDialog(
            isChecking = state.isCheckingUnconfirmed,
            onRetry = BuyPositionConfirmUnconfirmedRetry(viewModel),
            onDismiss = BuyPositionDismissUnconfirmedRetry(viewModel),
        )
    }
}

@Composable
internal fun BuyPositionScreen(
    state: BuyPositionState,
    onYearsChange: (Int) -> Unit,
    onSharePercentChange: (String) -> Unit,
    onAmountChange: (Double) -> Unit,
    onCurrencyChange: (String) -> Unit,
    onRefreshPreview: () -> Unit,
    onShowConfirm: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.investor_buy_explanation), color = colors.textSecondary, style = PNRedesignTypography.hint)
        if (state.isLoading) PNRedesignLoadingIndicator()
        state.error?.let {
            Text(it, color = colors.error, style = PNRedesignTypography.hint)
            PNRedesignButton(text = stringResource(com.raldenor.core.common.R.string.common_retry), onClick = onRetry, size = PNRedesignButtonSize.Sm)
        }
        val pricing = state.pricing
        if (pricing != null) {
            PNRedesignBlock(title = stringResource(R.string.investor_years)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    pricing.safeMultipliers.forEach { m ->
                        PNRedesignChip(text = "${m.years}y ×${m.multiplier}", selected = m.years == state.selectedYears, onClick = { onYearsChange(m.years) })
                    }
                }
            }
            PNRedesignBlock(title = stringResource(R.string.investor_share_label)) {
                PNRedesignTextField(
                    value = state.sharePercentText,
                    onValueChange = onSharePercentChange,
                    placeholder = stringResource(R.string.investor_share_percent_hint),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(pricing.minInvestmentUsd, pricing.minInvestmentUsd * 5, pricing.minInvestmentUsd * 10).forEach { usd ->
                        PNRedesignChip(text = "$${usd.toLong()}", selected = state.inputAmountUsd == usd, onClick = { onAmountChange(usd) })
                    }
                }
                Text("≈ $${"%.2f".format(state.calculatedCostUsd)}", style = PNRedesignTypography.infoNote)
            }
            PNRedesignBlock(title = stringResource(R.string.investor_currency)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    pricing.safeCurrencies.forEach { c ->
                        PNRedesignChip(text = c, selected = c == state.selectedCurrency, onClick = { onCurrencyChange(c) })
                    }
                }
                if (!state.isLoadingBalances) {
                    Text("${stringResource(R.string.investor_buy_available)}: ${state.selectedCurrencyBalance} ${state.selectedCurrency}", style = PNRedesignTypography.hint)
                }
            }
        }
        PNRedesignBlock {
            val preview = state.preview
            when {
                state.isPreviewing -> Text(stringResource(R.string.investor_buy_preview_loading), style = PNRedesignTypography.hint)
                state.previewError != null -> Text(stringResource(R.string.investor_buy_preview_failed), color = colors.error, style = PNRedesignTypography.hint)
                preview == null -> Text(stringResource(R.string.investor_buy_preview_required), style = PNRedesignTypography.hint)
                else -> {
                    Text("${stringResource(R.string.investor_buy_payment_label)}: ${preview.paymentAmount} ${preview.paymentCurrency}", style = PNRedesignTypography.infoNote)
                    if (preview.gasEnabled) {
                        Text("${stringResource(R.string.investor_buy_gas_label)}: ${preview.gasAmount} ${preview.gasAssetCode}", style = PNRedesignTypography.hint)
                    }
                    buyBlockingText(preview.blockingReason)?.let { Text(it, color = colors.error, style = PNRedesignTypography.hint) }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignButton(
                    text = stringResource(R.string.investor_buy_preview_required),
                    onClick = onRefreshPreview,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                    enabled = !state.isPreviewing,
                )
                PNRedesignButton(
                    text = stringResource(R.string.investor_confirm_purchase),
                    onClick = onShowConfirm,
                    size = PNRedesignButtonSize.Sm,
                    enabled = state.canPurchase,
                    isLoading = state.isPurchasing,
                )
            }
        }
        state.receipt?.takeIf { state.purchaseSuccess }?.let { receipt ->
            Text(
                "${stringResource(R.string.investor_purchase_success)}: ${receipt.paymentAmount} ${receipt.paymentCurrency}",
                color = colors.success,
                style = PNRedesignTypography.infoNote,
            )
        }
    }
}

@Composable
private fun buyBlockingText(reason: String): String? = when (reason) {
    "" -> null
    "allocation_exceeded" -> stringResource(R.string.investor_buy_block_allocation_exceeded)
    "below_minimum" -> stringResource(R.string.investor_buy_block_below_minimum)
    "insufficient_balance" -> stringResource(R.string.investor_buy_block_insufficient_balance)
    "insufficient_gas" -> stringResource(R.string.investor_buy_block_insufficient_gas)
    "unpriced" -> stringResource(R.string.investor_buy_block_unpriced)
    else -> stringResource(R.string.investor_buy_unavailable)
}
