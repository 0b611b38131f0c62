package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
private fun ArbitrageSessionPanel(state: ArbitrageUiState, isWide: Boolean) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(accent = strokes.light) {
        Text(stringResource(R.string.arbitrage_session_title), style = PNRedesignTypography.blockName, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        // Wide layouts use three columns and narrow ones two. Income lists every per-asset total
        // joined by " · " and shows "—" when there are none. Gas shows the literal "0 PNODE" while
        // the session's PNODE asset is unknown.
        ArbitrageInstrumentGrid(
            columns = if (isWide) 3 else 2,
            metrics = listOf(
                ArbitrageDashboardMetric(stringResource(R.string.arbitrage_session_claims), state.sessionCommittedClaims.toString()),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_session_income),
                    state.sessionActualTotals.joinToString(" · ") { delta -> formatArbitrageSignedAtomic(delta.deltaAtomic, delta.asset) }.ifBlank { "—" },
                ),
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_session_gas),
                    state.sessionPNodeAsset?.let { formatArbitrageAtomic(state.sessionPNodeGasAtomic, it) } ?: "0 PNODE",
                ),
            ),
        )
    }
}

@Composable
fun ArbitrageSuccessPanel(state: ArbitrageUiState) {
    // Renders nothing at all until a claim has been committed, since the composable returns before
    // drawing the block.
    val result = state.lastCommittedClaim ?: return
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(accent = strokes.accent) {
        Text(stringResource(R.string.arbitrage_success_title), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = colors.success)
        Text(
            stringResource(R.string.arbitrage_success_summary, formatArbitrageAtomic(result.netAtomic, result.sourceAsset)),
            style = PNRedesignTypography.hint,
            color = colors.textPrimary,
        )
        ArbitrageMetric(stringResource(R.string.arbitrage_actual_principal), "${formatArbitrageAtomic(result.inputAtomic, result.sourceAsset)} → ${formatArbitrageAtomic(result.outputAtomic, result.sourceAsset)}")
        // Gas is shown in the session's PNODE asset when known, otherwise in the claim's source asset.
        ArbitrageMetric(stringResource(R.string.arbitrage_actual_gas), formatArbitrageAtomic(result.pnodeGasAtomic, state.sessionPNodeAsset ?: result.sourceAsset))
        // Adds one row per changed asset, formatted as before → after with the signed change, for
        // example "10 → 12 (+2)".
        result.balanceDeltas.forEach { delta ->
            ArbitrageMetric(
                delta.asset.label,
                "${formatArbitrageAtomic(delta.beforeAtomic, delta.asset)} → ${formatArbitrageAtomic(delta.afterAtomic, delta.asset)} (${formatArbitrageSignedAtomic(delta.deltaAtomic, delta.asset)})",
            )
        }
        ArbitrageMetric(stringResource(R.string.arbitrage_operation_id), result.operationId)
        // The proof route embeds the operation id as given, so operation "abc" gives
        // "arbitrage.html?operation_id=abc".
        ArbitrageMetric(stringResource(R.string.arbitrage_proof_route), "arbitrage.html?operation_id=${result.operationId}")
        ArbitrageMetric(stringResource(R.string.arbitrage_transaction_id), result.transactionId)
        // Only the exact string "proof_ready" counts as ready; any other proofState, including an
        // unknown or empty one, shows as preparing and adds the pending note below.
        ArbitrageMetric(stringResource(R.string.arbitrage_proof_state), stringResource(if (result.proofState == "proof_ready") R.string.arbitrage_proof_ready else R.string.arbitrage_proof_preparing))
        if (result.proofState != "proof_ready") Text(stringResource(R.string.arbitrage_proof_pending_note), style = PNRedesignTypography.hint, color = colors.textNote)
    }
}
