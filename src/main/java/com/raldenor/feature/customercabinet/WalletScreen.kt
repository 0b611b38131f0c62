package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Wallet: portfolio total, one card per asset (transfer, history, swap), other accounts, the AMM
 * liquidity panel and the transfer dialog.
 */
@Composable
fun WalletScreen(
    onSwap: () -> Unit,
    onQuickSwap: (String) -> Unit,
    onBuyPnode: () -> Unit,
    onGetBnb: () -> Unit,
    onHistory: (String) -> Unit,
    viewModel: WalletViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val colors = PNSemanticTheme.colors
    val swapAssets = walletSwapAssets(state.ammLiquidityPairs)

    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is WalletEffect.ShowMessage -> snackbarHostState.showSnackbar(context.getString(effect.messageRes))
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.wallet_portfolio_label),
                actions = {
                    PNRedesignButton(
                        text = stringResource(R.string.wallet_refresh),
                        onClick = viewModel::refresh,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                PNRedesignBlock(title = stringResource(R.string.wallet_portfolio_label)) {
                    if (state.isLoading) {
                        PNRedesignLoadingIndicator()
                    } else {
                        Text("$${state.totalPortfolioUsd}", style = PNRedesignTypography.blockName)
                        if (state.portfolioPartial) {
                            Text(stringResource(R.string.wallet_portfolio_partial), color = colors.textSecondary, style = PNRedesignTypography.hint)
                        }
                    }
                    state.error?.let {
                        Text(stringResource(R.string.wallet_error_title), color = colors.error, style = PNRedesignTypography.hint)
                        Text(it, color = colors.textSecondary, style = PNRedesignTypography.hint)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PNRedesignButton(text = stringResource(R.string.swap_execute_button), onClick = onSwap, size = PNRedesignButtonSize.Sm)
                        PNRedesignButton(
                            text = stringResource(R.string.wallet_buy_pnode_cta),
                            onClick = onBuyPnode,
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }
            }
            if (!state.isLoading && state.assets.isEmpty() && state.error == null) {
                item {
                    Text(stringResource(R.string.wallet_empty_title), style = PNRedesignTypography.blockName)
                    Text(stringResource(R.string.wallet_empty_subtitle), color = colors.textSecondary, style = PNRedesignTypography.hint)
                }
            }
            items(state.assets, key = { it.assetType }) { asset ->
                PNRedesignBlock(title = asset.assetType) {
                    Text("${stringResource(R.string.wallet_available_label)}: ${asset.available}", style = PNRedesignTypography.infoNote)
                    if (asset.usdPrice.isNotBlank()) {
                        Text("${stringResource(R.string.wallet_price_label)}: $${asset.usdPrice} · $${asset.usdValue}", color = colors.textSecondary, style = PNRedesignTypography.hint)
                    }
                    AssetCardTransferButtons(
                        asset = asset,
                        swapEnabled = asset.isSwapSupported(swapAssets),
                        onTransfer = { viewModel.showTransfer(asset.assetType) },
                        onSwap = { onQuickSwap(asset.assetType) },
                        onHistory = { onHistory(asset.assetType) },
                    )
                    if (asset.needsGasCta) {
                        PNRedesignButton(
                            text = "BNB",
                            onClick = onGetBnb,
                            variant = PNRedesignButtonVariant.Ghost,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }
            }
            if (state.otherAccounts.isNotEmpty()) {
                item {
                    PNRedesignBlock(title = stringResource(R.string.wallet_other_accounts_title)) {
                        state.otherAccounts.forEach { account ->
                            val label = when (account.kind) {
                                "investor" -> stringResource(R.string.wallet_account_investor)
                                "credits" -> stringResource(R.string.wallet_account_credits)
                                "referral" -> stringResource(R.string.wallet_account_referral)
                                else -> account.kind
                            }
                            Text("$label: ${account.available} ${account.currency}", style = PNRedesignTypography.hint)
                        }
                        Text(stringResource(R.string.wallet_other_accounts_note), color = colors.textSecondary, style = PNRedesignTypography.hint)
                    }
                }
            }
            item { WalletAmmPanel(state, viewModel) }
        }
    }

    if (state.showTransferDialog) {
        TransferDialog(
            targetDiff = state.transferTarget,
            amount = state.transferAmount,
            password = state.transferPassword,
            isLoading = state.transferInProgress,
            isRecipientValid = state.isRecipientValid,
            showSuccess = state.showSuccessAnimation,
            selectedAsset = state.selectedTransferAsset,
            feeRate = state.transferFeeRate,
            feeAmount = state.transferFeeAmount,
            netAmount = state.transferNetAmount,
            isLoadingFeePreview = state.isLoadingFeePreview,
            assetBalances = state.transferAssetBalances,
            dailyUsed = state.transferDailyUsed,
            dailyLimit = state.transferDailyLimit,
            weeklyUsed = state.transferWeeklyUsed,
            weeklyLimit = state.transferWeeklyLimit,
            monthlyUsed = state.transferMonthlyUsed,
            monthlyLimit = state.transferMonthlyLimit,
            recentRecipients = state.recentRecipients,
            isLoadingRecipients = state.isLoadingRecipients,
            isSubmitting = state.isTransferSubmitting,
            showConfirmWarning = state.showTransferConfirmWarning,
            recipientSearchResults = state.recipientSearchResults,
            onTargetChange = viewModel::updateTransferTarget,
            onSelectSearchResult = viewModel::selectSearchResult,
            onAmountChange = viewModel::updateTransferAmount,
            onPasswordChange = viewModel::updateTransferPassword,
            onPercentageClick = viewModel::setTransferAmountPercentage,
            onAssetSelect = viewModel::selectTransferAsset,
            onTransfer = viewModel::submitTransfer,
            onDismiss = viewModel::hideTransfer,
            onDismissConfirmWarning = viewModel::dismissTransferConfirmWarning,
            onConfirmDespiteWarning = viewModel::confirmTransferDespiteWarning,
            onSelectRecipient = viewModel::selectRecentRecipient,
        )
    }
}

/** AMM liquidity: pair picker, the loaded figures, preview inputs and the guarded executions. */
@Composable
private fun WalletAmmPanel(state: WalletState, viewModel: WalletViewModel) {
    val amm = state.ammLiquidity
    val colors = PNSemanticTheme.colors
    val lpBaseAmount = remember { mutableStateOf("") }
    val lpQuoteAmount = remember { mutableStateOf("") }
    val lpShareAmount = remember { mutableStateOf("") }
    PNRedesignBlock(title = stringResource(R.string.wallet_amm_liquidity_title)) {
        Text(stringResource(R.string.wallet_amm_liquidity_subtitle), color = colors.textSecondary, style = PNRedesignTypography.hint)
        if (state.ammLiquidityPairs.size > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                state.ammLiquidityPairs.forEach { pair ->
                    PNRedesignChip(text = pair.pairLabel, selected = pair.pairId == state.selectedAmmPairId, onClick = { viewModel.selectAmmPair(pair.pairId) })
                }
            }
        }
        if (amm.isLoading) PNRedesignLoadingIndicator()
        amm.error?.let { Text(it, color = colors.error, style = PNRedesignTypography.hint) }
        AmmRow(stringResource(R.string.wallet_amm_pair_label), "${amm.pairLabel} (${amm.pairStatus})")
        AmmRow(stringResource(R.string.wallet_amm_reserves_label), amm.reserves)
        AmmRow(stringResource(R.string.wallet_amm_position_label), amm.position)
        AmmRow(stringResource(R.string.wallet_amm_share_label), amm.poolShare)
        AmmRow(stringResource(R.string.wallet_amm_earnings_label), amm.earnings)
        AmmRow(stringResource(R.string.wallet_amm_route_label), amm.route)
        AmmRow(stringResource(R.string.wallet_amm_source_label), amm.source)
        AmmRow(stringResource(R.string.wallet_amm_fee_label), amm.fee)
        AmmRow(stringResource(R.string.wallet_amm_proof_window_label), amm.proofWindow)
        AmmRow(stringResource(R.string.wallet_amm_freshness_label), amm.freshness)
        AmmRow(stringResource(R.string.wallet_amm_price_impact_label), amm.priceImpact)
        AmmRow(stringResource(R.string.wallet_amm_slippage_label), amm.slippage)
        AmmRow(stringResource(R.string.wallet_amm_pnode_gas_label), amm.pnodeGas)
        AmmRow(stringResource(R.string.wallet_amm_ttl_label), amm.ttl)
        AmmRow(stringResource(R.string.wallet_amm_quote_state_label), amm.quoteState)
        AmmRow(stringResource(R.string.wallet_amm_add_status_label), amm.addAction)
        AmmRow(stringResource(R.string.wallet_amm_remove_status_label), amm.removeAction)
        AmmRow(stringResource(R.string.wallet_amm_claim_status_label), amm.claimAction)
        Text(stringResource(R.string.wallet_amm_preview_inputs_title), style = PNRedesignTypography.infoNote)
        PNRedesignTextField(
            value = lpBaseAmount.value,
            onValueChange = { lpBaseAmount.value = it },
            label = stringResource(R.string.wallet_amm_base_amount_input_label),
            placeholder = stringResource(R.string.wallet_amm_base_amount_placeholder),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        PNRedesignTextField(
            value = lpQuoteAmount.value,
            onValueChange = { lpQuoteAmount.value = it },
            label = stringResource(R.string.wallet_amm_quote_amount_input_label),
            placeholder = stringResource(R.string.wallet_amm_quote_amount_placeholder),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        PNRedesignTextField(
            value = lpShareAmount.value,
            onValueChange = { lpShareAmount.value = it },
            label = stringResource(R.string.wallet_amm_lp_share_input_label),
            placeholder = stringResource(R.string.wallet_amm_lp_share_placeholder),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignButton(
                text = stringResource(R.string.wallet_amm_add_button),
                onClick = { viewModel.previewAmmAdd(lpBaseAmount.value, lpQuoteAmount.value) },
                enabled = amm.addPreviewEnabled && !amm.operationInProgress,
                size = PNRedesignButtonSize.Sm,
            )
            PNRedesignButton(
                text = stringResource(R.string.wallet_amm_remove_button),
                onClick = { viewModel.previewAmmRemove(lpShareAmount.value) },
                enabled = amm.removePreviewEnabled && !amm.operationInProgress,
                size = PNRedesignButtonSize.Sm,
            )
            PNRedesignButton(
                text = stringResource(R.string.wallet_amm_claim_button),
                onClick = viewModel::previewAmmClaim,
                enabled = amm.claimPreviewEnabled && !amm.operationInProgress,
                size = PNRedesignButtonSize.Sm,
            )
        }
        Text(stringResource(R.string.wallet_amm_execution_gate_note), color = colors.textSecondary, style = PNRedesignTypography.hint)
        AmmLiquidityGuardButtons(
            lpBaseAmount = lpBaseAmount,
            lpQuoteAmount = lpQuoteAmount,
            canExecuteAdd = amm.addExecutionEnabled && !amm.operationInProgress,
            onExecuteAdd = viewModel::executeAmmAdd,
            lpShareAmount = lpShareAmount,
            canExecuteRemove = amm.removeExecutionEnabled && !amm.operationInProgress,
            onExecuteRemove = viewModel::executeAmmRemove,
            canExecuteClaim = amm.claimExecutionEnabled && !amm.operationInProgress,
            onExecuteClaim = viewModel::executeAmmClaim,
        )
        AmmRow(stringResource(R.string.wallet_amm_operation_status_label), amm.operationStatus)
    }
}

@Composable
private fun AmmRow(label: String, value: String) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
        Text(value, style = PNRedesignTypography.infoNote)
    }
}
