package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Draws the opportunity panel: the route and timer header, the balance panel, and the metric grids.
@Composable
private fun ArbitrageOpportunityPanel(state: ArbitrageUiState, isWide: Boolean) {
    // The whole panel is skipped unless both the opportunity and its overlay are present.
    val opportunity = state.opportunity ?: return
    val overlay = state.overlay ?: return
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // Wide layouts put all four primary metrics in one row, and narrow layouts use two rows of
    // two.
    val primaryColumns = if (isWide) 4 else 2
    // Wide layouts fit the five detail metrics into two rows of three slots, and narrow layouts
    // use three rows of two.
    val detailColumns = if (isWide) 3 else 2
    // The key joins epoch and opportunity id, as in "7:42". A claim committed for the same
    // opportunity id in another epoch does not match it.
    val currentOpportunityTarget = "${opportunity.epochId}:${overlay.opportunityId}"
    // The last committed claim only counts when it was made for the opportunity shown now.
    val committedClaim = state.lastCommittedClaim
        ?.takeIf { state.committedOpportunityTarget == currentOpportunityTarget }
    // The asset must match on both code and chain, because the same code on another chain is a
    // different asset. This is null when there is no current claim or when the claim has no delta
    // for the source asset.
    val sourceBalanceDelta = committedClaim?.balanceDeltas?.firstOrNull {
        it.asset.code == overlay.sourceAsset.code && it.asset.chain == overlay.sourceAsset.chain
    }
    PNRedesignBlock(strokeOverride = strokes.accent) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.arbitrage_route_now), color = colors.textNote, style = PNRedesignTypography.label)
                Text(
                    opportunity.route.joinToString(" → ") { it.code },
                    color = colors.textPrimary,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(stringResource(R.string.arbitrage_time_left), color = colors.textNote, style = PNRedesignTypography.label)
                Text(
                    formatArbitrageTimer(state.remainingSeconds),
                    color = colors.primaryCyan,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        // Without a matching delta, the balance falls back to the overlay's available source
        // amount and no realized proceeds are shown.
        ArbitrageBalancePanel(
            ArbitrageBalancePresentation(
                operationId = committedClaim?.operationId.orEmpty(),
                currentAtomic = sourceBalanceDelta?.afterAtomic ?: overlay.availableSourceAtomic,
                realizedProceedsAtomic = sourceBalanceDelta?.deltaAtomic,
                asset = overlay.sourceAsset,
            ),
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        ArbitrageInstrumentGrid(
            listOf(
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_estimated_net),
                    formatArbitrageAtomic(overlay.estimatedNetReferenceAtomic, overlay.estimatedNetReferenceAsset),
                    emphasized = true,
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_principal),
                    formatArbitrageAtomic(overlay.maxDeployableInputAtomic, overlay.sourceAsset),
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_capital_return),
                    formatArbitrageAtomic(overlay.maxDeployableInputAtomic, overlay.sourceAsset),
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_your_share),
                    formatArbitrageShare(overlay.shareRatioNumerator, overlay.shareRatioDenominator),
                ),
            ),
            columns = primaryColumns,
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        ArbitrageInstrumentGrid(
            listOf(
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_pnode_gas),
                    if (overlay.pnodeGasRequired) {
                        "${formatArbitrageAtomic(overlay.pnodeGasAtomic, overlay.pnodeAsset)} / ${formatArbitrageAtomic(overlay.pnodeAvailableAtomic, overlay.pnodeAsset)}"
                    } else {
                        stringResource(R.string.arbitrage_gas_not_required)
                    },
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_route_fees),
                    opportunity.legFeeBps.mapIndexed { index, fee -> "${index + 1}: ${formatArbitrageBps(fee, false)}" }
                        .joinToString(separator = " · ")
                        .ifBlank { "—" },
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_slippage_boundary),
                    formatArbitrageBps(opportunity.maxInputReserveBps),
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_global_pool),
                    formatArbitrageAtomic(opportunity.totalInputPoolAtomic, opportunity.sourceAsset),
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_total_income_pool),
                    formatArbitrageAtomic(opportunity.totalNetReferenceAtomic, opportunity.referenceAsset),
                ),
            ),
            columns = detailColumns,
        )
        // Only "asset_missing" and "gas_missing" show a notice. Any other reason, or null, shows
        // nothing here.
        when (overlay.blockedReason) {
            "asset_missing" -> ArbitrageSupportNotice(
                stringResource(R.string.arbitrage_asset_missing_named, overlay.sourceAsset.code),
            )
            "gas_missing" -> ArbitrageSupportNotice(
                stringResource(R.string.arbitrage_gas_missing),
            )
            else -> Unit
        }
        Text(
            stringResource(R.string.arbitrage_estimate_disclaimer),
            color = colors.textNote,
            style = PNRedesignTypography.hint,
        )
    }
}
