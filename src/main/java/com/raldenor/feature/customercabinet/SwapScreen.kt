package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.data.repository.SWAP_IDEMPOTENCY_KEY_CONFLICT_ERROR
import com.raldenor.core.data.repository.SwapExecutionResult
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.data.repository.ExternalMarketComparison
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.delay

/** Swap screen: the form, a one-second clock for quote expiry, and the confirm dialog. */
@Composable
fun SwapScreen(
    onBack: () -> Unit,
    viewModel: SwapViewModel = hiltViewModel(),
) {
    val colors = PNSemanticTheme.colors
    val state = viewModel.state.collectAsStateWithLifecycle()
    val nowSec = produceState(System.currentTimeMillis() / 1000) {
        while (true) {
            delay(1_000)
            value = System.currentTimeMillis() / 1000
        }
    }
    LaunchedEffect(viewModel) { viewModel.onResume() }
    val reason = swapBlockReason(state.value, nowSec.value)
    PNRedesignScaffold(
        topBar = { PNTopBar(title = stringResource(R.string.swap_title), onBackClick = onBack) },
    ) { padding ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
            SwapScreenBoxContent(colors, viewModel, reason, nowSec, state)
        }
    }
    if (state.value.confirmVisible) {
        SwapConfirmDialog(state.value, nowSec.value, viewModel)
    }
}

@Composable
private fun SwapConfirmDialog(s: SwapState, nowSec: Long, viewModel: SwapViewModel) {
    val highImpact = swapPriceImpactHigh(s.quotePriceImpactBps)
    PNRedesignDialog(
        onDismissRequest = viewModel::dismissConfirm,
        title = { Text(stringResource(R.string.swap_confirm_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("${stringResource(R.string.swap_confirm_pay)}: ${s.amountText.formatSwapAmount()} ${s.direction.fromLabel}")
                Text("${stringResource(R.string.swap_confirm_receive_min)}: ${s.quoteToAmount.formatSwapAmount()} ${s.direction.toLabel}")
                if (s.quoteExpiry in 1..nowSec) Text(stringResource(R.string.swap_confirm_quote_expired), color = PNSemanticTheme.colors.error)
                if (highImpact) {
                    Text(stringResource(R.string.swap_confirm_high_impact), color = PNSemanticTheme.colors.warning)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = s.highImpactAcknowledged, onCheckedChange = viewModel::setHighImpactAcknowledged)
                        Text(stringResource(R.string.swap_confirm_high_impact_ack), style = PNRedesignTypography.hint)
                    }
                }
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.swap_execute_button),
                onClick = { viewModel.confirmSwap(nowSec) },
                enabled = !highImpact || s.highImpactAcknowledged,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.action_cancel),
                onClick = viewModel::dismissConfirm,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}

internal fun getSwapAssetCodes(): List<String> = SwapAssetCodes

/** One chip per asset; the asset on the other side of the swap is disabled. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AssetSelectorGrid(
    assets: List<String>,
    selected: String,
    other: String,
    onSelect: (String) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        assets.forEach { asset ->
            PNRedesignChip(text = asset, selected = asset == selected, enabled = asset != other, onClick = { onSelect(asset) })
        }
    }
}

/** Available balance of the source asset; tapping MAX fills the amount. */
@Composable
internal fun SwapAvailableRow(state: SwapState, onAvailableClick: () -> Unit) {
    val account = (state.balances as? SwapWalletBalances.Ready)?.accounts?.get(state.direction.fromAsset)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = if (account != null) {
                "${stringResource(R.string.swap_available_label)}: ${account.available.stripTrailingZeros().toPlainString()} ${state.direction.fromLabel}"
            } else {
                stringResource(R.string.swap_available_unknown)
            },
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        PNRedesignButton(
            text = stringResource(R.string.swap_max_button),
            onClick = onAvailableClick,
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
            enabled = swapMaxAmount(state) != null,
        )
    }
}

@Composable
internal fun ExecutionModeSelector(mode: SwapExecutionMode, onSelect: (SwapExecutionMode) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.swap_execution_mode_title), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SwapExecutionMode.entries.forEach { entry ->
                PNRedesignChip(text = executionModeLabel(entry.apiValue), selected = entry == mode, onClick = { onSelect(entry) })
            }
        }
    }
}

/** Quote details plus the outcome of the last execution. */
@Composable
internal fun ColumnScope.SwapStateCard(state: SwapState, nowSec: Long) {
    val colors = PNSemanticTheme.colors
    SwapQuoteColumn(colors, rememberUpdatedState(state), rememberUpdatedState(nowSec))
    state.executeError?.let { Text(stringResource(swapErrorMessageRes(it)), color = colors.error, style = PNRedesignTypography.hint) }
    if (state.success) Text(stringResource(R.string.swap_success), color = colors.success, style = PNRedesignTypography.hint)
}

/** Current micro-arbitrage opportunity with refresh and claim. */
@Composable
internal fun MicroArbitrageBlock(state: SwapState, onRefresh: () -> Unit, onClaim: () -> Unit) {
    val colors = PNSemanticTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.swap_execution_mode_manual_arbitrage), style = PNRedesignTypography.blockName)
        val opportunity = state.microOpportunity
        if (opportunity != null) {
            QuoteDetailRow(stringResource(R.string.swap_route_label), opportunity.route.joinToString(" -> "))
            QuoteDetailRow(stringResource(R.string.swap_you_receive), "${opportunity.netCaptureBase.formatSwapAmount()} ${opportunity.toAssetCode}")
            QuoteDetailRow(stringResource(R.string.swap_pnode_gas_label), opportunity.pnodeGasAmountBase.formatSwapAmount())
        } else if (!state.isMicroOpportunityLoading) {
            Text(stringResource(R.string.swap_not_available), style = PNRedesignTypography.hint, color = colors.textMuted)
        }
        state.microClaim?.let { QuoteDetailRow(stringResource(R.string.swap_status_label), it.status) }
        state.microError?.let { Text(stringResource(swapErrorMessageRes(it)), color = colors.error, style = PNRedesignTypography.hint) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignButton(
                text = stringResource(R.string.swap_refresh_quote),
                onClick = onRefresh,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
                enabled = !state.isMicroOpportunityLoading,
            )
            PNRedesignButton(
                text = stringResource(R.string.swap_execute_button),
                onClick = onClaim,
                size = PNRedesignButtonSize.Sm,
                enabled = opportunity != null && !state.isMicroClaiming,
                isLoading = state.isMicroClaiming,
            )
        }
    }
}

/** Identifiers of a recorded swap: status, transaction, envelope and proof digest. */
@Composable
internal fun ExecutionProofBlock(result: SwapExecutionResult) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.swap_execution_result_title), style = PNRedesignTypography.blockName)
        QuoteDetailRow(stringResource(R.string.swap_status_label), result.status.ifBlank { stringResource(R.string.swap_status_recorded) })
        QuoteDetailRow(stringResource(R.string.swap_transaction_label), result.transactionId)
        QuoteDetailRow(stringResource(R.string.swap_envelope_label), result.operationEnvelopeId)
        QuoteDetailRow(stringResource(R.string.swap_proof_digest_label), result.proofDigest)
    }
}

@Composable
internal fun QuoteDetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
        Text(value, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
    }
}

/** Text for a block reason; null when the swap may go ahead or only waits for a quote. */
@Composable
internal fun swapBlockReasonText(reason: SwapBlockReason, state: SwapState): String? = when (reason) {
    SwapBlockReason.INVALID_AMOUNT -> stringResource(R.string.swap_block_invalid_amount)
    SwapBlockReason.BALANCE_UNAVAILABLE -> stringResource(R.string.swap_block_balance_unavailable)
    SwapBlockReason.INSUFFICIENT_BALANCE -> stringResource(R.string.swap_block_insufficient_balance)
    SwapBlockReason.TOO_MANY_DECIMALS -> stringResource(R.string.swap_block_too_many_decimals)
    SwapBlockReason.QUOTE_EXPIRED -> stringResource(R.string.swap_block_quote_expired)
    SwapBlockReason.INSUFFICIENT_GAS -> stringResource(R.string.swap_block_insufficient_gas)
    SwapBlockReason.GAS_EXCEEDS_OUTPUT -> stringResource(R.string.swap_block_gas_exceeds_output)
    SwapBlockReason.NONE, SwapBlockReason.BUSY, SwapBlockReason.ENTER_AMOUNT,
    SwapBlockReason.BALANCE_LOADING, SwapBlockReason.QUOTE_PENDING -> null
}

/** Maps a server or client error code to its message; unknown codes get the generic text. */
internal fun swapErrorMessageRes(code: String?): Int {
    val c = code.orEmpty()
    return when {
        "already_applied" in c || SWAP_IDEMPOTENCY_KEY_CONFLICT_ERROR in c -> R.string.swap_error_already_applied
        "amm_quote_unavailable" in c -> R.string.swap_error_amm_quote_unavailable
        "amount_too_small" in c -> R.string.swap_error_amount_too_small
        "insufficient_balance" in c -> R.string.swap_error_insufficient_balance
        "manual_condition_unsupported" in c -> R.string.swap_error_manual_condition_unsupported
        "pair_unavailable" in c -> R.string.swap_error_pair_unavailable
        "pool_unavailable" in c -> R.string.swap_error_pool_unavailable
        "price_unavailable" in c -> R.string.swap_error_price_unavailable
        "quote_expired" in c -> R.string.swap_error_quote_expired
        "outcome_unknown" in c || "result_unknown" in c -> R.string.swap_error_result_unknown
        "slippage" in c -> R.string.swap_error_slippage
        "swap_disabled" in c || "trading_paused" in c -> R.string.swap_error_swap_disabled
        else -> R.string.swap_error_generic
    }
}

@Composable
internal fun executionModeLabel(apiValue: String): String = when (apiValue) {
    SwapExecutionMode.MANUAL_MARKET.apiValue -> stringResource(R.string.swap_execution_mode_market)
    SwapExecutionMode.MANUAL_ARBITRAGE.apiValue -> stringResource(R.string.swap_execution_mode_manual_arbitrage)
    "limit" -> stringResource(R.string.swap_execution_mode_limit_gated)
    "stop" -> stringResource(R.string.swap_execution_mode_stop_gated)
    else -> apiValue
}

@Composable
internal fun conditionLabel(conditionType: String): String =
    if (conditionType.isBlank() || conditionType == "market") stringResource(R.string.swap_condition_market) else conditionType

@Composable
internal fun conditionalSupportLabel(support: String): String =
    if (support.isBlank() || support == "market_only") stringResource(R.string.swap_conditional_support_market_only) else support

internal fun externalMarketStatusLabel(status: String): String = status.replace('_', ' ')

internal fun externalMarketSources(comparison: ExternalMarketComparison): String =
    listOf(comparison.fromPriceSource, comparison.toPriceSource).filter { it.isNotBlank() }.distinct().joinToString(" / ")

internal fun externalMarketSpread(comparison: ExternalMarketComparison): String =
    "${comparison.spreadPct.ifBlank { "0" }}% (${formatSwapBps(comparison.spreadBps)})"

/** Basis points as a percentage, e.g. "125" gives "1.25%"; unparseable input is shown as is. */
internal fun formatSwapBps(bps: String): String =
    bps.toBigDecimalOrNull()?.divide(BigDecimal(100))?.setScale(2, RoundingMode.HALF_UP)?.toPlainString()?.let { "$it%" } ?: bps

/** Up to 8 decimals without trailing zeros; unparseable text is returned unchanged. */
internal fun String.formatSwapAmount(): String =
    toBigDecimalOrNull()?.setScale(8, RoundingMode.DOWN)?.stripTrailingZeros()?.toPlainString() ?: this

internal fun String.formatSwapRate(): String = formatSwapAmount()

internal fun formatSwapExpiry(
    expiry: Long,
    nowSec: Long,
    liveRequired: String,
    expired: String,
    freshSeconds: String,
): String = when {
    expiry <= 0L -> liveRequired
    expiry <= nowSec -> expired
    else -> "$freshSeconds ${expiry - nowSec}s"
}
