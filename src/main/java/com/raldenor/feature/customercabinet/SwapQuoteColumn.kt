/*
 * Shows the quote part of a swap screen and picks one of three views from the current SwapState: a
 * spinner while a quote loads, a full quote breakdown once a received amount exists, or a prompt
 * to enter an amount. The breakdown reads each field from state.value. When a quote field is blank
 * it falls back to the direction's asset labels, the user's own selections or fixed strings.
 * Values then pass through shared formatting helpers before display. nowSec is read only in the
 * expiry row, so a ticking clock recomposes this column while a quote is shown.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors

@Composable
internal fun ColumnScope.SwapQuoteColumn(
    semantic: PNSemanticColors,
    state: State<SwapState>,
    nowSec: State<Long>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The order of these checks matters. Loading is tested first, so a reload shows the
        // spinner even when an older quoteToAmount is still set. For example, isQuoteLoading true
        // with quoteToAmount "12.5" shows only the spinner.
        when {
            state.value.isQuoteLoading -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = semantic.accent,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // isNotBlank treats an empty or whitespace-only amount as no quote, so that case falls
            // through to the prompt in the else branch.
            state.value.quoteToAmount.isNotBlank() -> {
                Text(
                    text = stringResource(R.string.swap_you_receive),
                    style = PNRedesignTypography.hint,
                    color = semantic.textSecondary,
                )
                // The received amount is labelled with the target asset, direction.toLabel. The
                // fee and rate rows below use fromLabel instead.
                Text(
                    text = "${state.value.quoteToAmount.formatSwapAmount()} ${state.value.direction.toLabel}",
                    style = PNRedesignTypography.number,
                    color = semantic.accent,
                    fontWeight = FontWeight.Bold,
                )
                // Fee row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = stringResource(R.string.swap_fee_label),
                        style = PNRedesignTypography.hint,
                        color = semantic.textMuted,
                    )
                    // The fee row always appears once a quote exists. If the server sent no fee
                    // asset, the fee is labelled with the source asset. For example, a blank
                    // quoteFeeAsset with fromLabel "X" gives "<fee> X".
                    Text(
                        text = "${state.value.quoteFeeAmount.formatSwapAmount()} ${state.value.quoteFeeAsset.ifBlank { state.value.direction.fromLabel }}",
                        style = PNRedesignTypography.hint,
                        color = semantic.textMuted,
                    )
                }
                // Unlike the fee row, the rate row is left out entirely when quoteRate is blank,
                // so no half-filled "1 A = B" line appears.
                if (state.value.quoteRate.isNotBlank()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = stringResource(R.string.swap_rate_label),
                            style = PNRedesignTypography.hint,
                            color = semantic.textMuted,
                        )
                        Text(
                            text = "1 ${state.value.direction.fromLabel} = ${state.value.quoteRate.formatSwapRate()} ${state.value.direction.toLabel}",
                            style = PNRedesignTypography.hint,
                            color = semantic.textMuted,
                        )
                    }
                }
                // If no route is given, it is shown as a direct hop from the source asset to the
                // target asset.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_route_label),
                    value = state.value.quoteRoute.ifBlank { "${state.value.direction.fromLabel} -> ${state.value.direction.toLabel}" },
                )
                // ifBlank is inline, so calling the composable stringResource inside its lambda is
                // allowed here.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_source_label),
                    value = state.value.quoteSource.ifBlank { stringResource(R.string.swap_server_quote) },
                )
                // The whole external-market block appears only when a comparison is present.
                // Inside it, the hint is optional, but the boundary text always follows the three
                // detail rows.
                state.value.quoteExternalMarketComparison?.let { comparison ->
                    QuoteDetailRow(
                        label = stringResource(R.string.swap_external_market_status_label),
                        value = externalMarketStatusLabel(comparison.status),
                    )
                    QuoteDetailRow(
                        label = stringResource(R.string.swap_external_market_sources_label),
                        value = externalMarketSources(comparison),
                    )
                    QuoteDetailRow(
                        label = stringResource(R.string.swap_external_market_spread_label),
                        value = externalMarketSpread(comparison),
                    )
                    if (comparison.hint.isNotBlank()) {
                        Text(
                            text = comparison.hint,
                            style = PNRedesignTypography.hint,
                            color = semantic.textMuted,
                        )
                    }
                    Text(
                        text = stringResource(R.string.swap_external_market_boundary),
                        style = PNRedesignTypography.hint,
                        color = semantic.textMuted,
                    )
                }
                // The mode the quote reports is preferred. If it is blank, the row shows the
                // user's chosen executionMode by its apiValue, so both values go through the same
                // executionModeLabel mapping.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_execution_label),
                    value = executionModeLabel(state.value.quoteExecutionMode.ifBlank { state.value.executionMode.apiValue }),
                )
                // Same fallback as execution: the quoted condition type, or else the condition the
                // user picked in the state.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_condition_label),
                    value = conditionLabel(state.value.quoteConditionType.ifBlank { state.value.conditionType }),
                )
                QuoteDetailRow(
                    label = stringResource(R.string.swap_conditional_support_label),
                    value = conditionalSupportLabel(state.value.quoteConditionalSupport),
                )
                // Price impact and slippage are both given in basis points and formatted by
                // formatSwapBps.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_price_impact_label),
                    value = formatSwapBps(state.value.quotePriceImpactBps),
                )
                QuoteDetailRow(
                    label = stringResource(R.string.swap_slippage_label),
                    value = formatSwapBps(state.value.quoteSlippageBps),
                )
                // When gas is enabled, the row reads as amount, asset and chain, with "PNODE" and
                // "BSC" used for a blank asset or chain. When it is disabled, the amount fields
                // are ignored and the not-required text is shown.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_pnode_gas_label),
                    value = if (state.value.quotePnodeGasEnabled) {
                        "${state.value.quotePnodeGasAmount.formatSwapAmount()} ${state.value.quotePnodeGasAsset.ifBlank { "PNODE" }} ${state.value.quotePnodeGasChain.ifBlank { "BSC" }}"
                    } else {
                        stringResource(R.string.swap_not_required)
                    },
                )
                // The three localized texts are resolved here, in composition, and passed in as
                // plain strings together with the expiry and the current second from nowSec.
                // Reading nowSec.value here is what ties this row to the clock.
                QuoteDetailRow(
                    label = stringResource(R.string.swap_quote_ttl_label),
                    value = formatSwapExpiry(
                        state.value.quoteExpiry,
                        nowSec.value,
                        liveRequired = stringResource(R.string.swap_quote_live_required),
                        expired = stringResource(R.string.swap_quote_expired),
                        freshSeconds = stringResource(R.string.swap_quote_fresh_seconds),
                    ),
                )
            }
            else -> {
                // This prompt shows whenever no quote is loading and the received amount is blank,
                // including before the user has entered anything.
                Text(
                    text = stringResource(R.string.swap_enter_amount_hint),
                    style = PNRedesignTypography.hint,
                    color = semantic.textMuted,
                )
            }
        }
    }
}
