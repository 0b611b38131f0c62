/*
 * Draws the arbitrage screens of the customer cabinet with Jetpack Compose and formats the numbers
 * they show. ArbitrageOpportunityPanel reads an ArbitrageUiState, keeps the committed claim only
 * if it matches the opportunity on screen, and feeds a balance panel plus two metric grids built
 * by ArbitrageInstrumentGrid. The session, success, waiting and pair-board panels read the same
 * state or plain lists. The claim orb in ArbitrageActionZone sizes itself from the screen width,
 * fits its label to a circle's chord and stacks engraved text placed by centerAtFraction. Amounts
 * arrive as decimal strings or basis-point integers, and the formatters defined here fall back to
 * a dash when input can't be parsed or is out of range.
 */
package com.raldenor.feature.customercabinet

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.raldenor.core.data.repository.ArbitragePairRate
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast

// Draws the opportunity panel: the route and timer header, the balance panel, and the metric grids.
@Composable
internal fun ArbitrageOpportunityPanel(state: ArbitrageUiState, isWide: Boolean) {
    // Without both an opportunity and its overlay the panel draws nothing, so callers need not
    // check either first.
    val opportunity = state.opportunity ?: return
    val overlay = state.overlay ?: return
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val primaryColumns = if (isWide) 4 else 2
    val detailColumns = if (isWide) 3 else 2
    // Key in the form "epochId:opportunityId"; for example, epoch 7 and opportunity "x" give
    // "7:x". Comparing it with committedOpportunityTarget keeps a claim from an earlier epoch or
    // opportunity from showing its balance here.
    val currentOpportunityTarget = "${opportunity.epochId}:${overlay.opportunityId}"
    // The last committed claim only counts when it was made for the opportunity shown now.
    val committedClaim = state.lastCommittedClaim
        ?.takeIf { state.committedOpportunityTarget == currentOpportunityTarget }
    // Picks the first balance change whose asset code and chain both equal the overlay's source
    // asset. A claim that touched only other assets, or no matching claim at all, leaves this
    // null.
    val sourceBalanceDelta = committedClaim?.balanceDeltas?.firstOrNull {
        it.asset.code == overlay.sourceAsset.code && it.asset.chain == overlay.sourceAsset.chain
    }
    PNRedesignBlock(strokeBrush = strokes.accent) {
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
        // The balance shown is the post-claim balance when a matching delta exists, and the
        // overlay's available source balance otherwise. In that fallback deltaAtomic stays null,
        // so no signed change line appears, and operationId becomes "" when no claim matches.
        ArbitrageBalancePanel(
            ArbitrageBalancePresentation(
                operationId = committedClaim?.operationId.orEmpty(),
                atomic = sourceBalanceDelta?.afterAtomic ?: overlay.availableSourceAtomic,
                deltaAtomic = sourceBalanceDelta?.deltaAtomic,
                asset = overlay.sourceAsset,
            ),
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        // First grid: four headline metrics, in one row when wide and in two rows of two
        // otherwise. Only the estimated net is accented. Principal and capital return both format
        // maxDeployableInputAtomic in the source asset.
        ArbitrageInstrumentGrid(
            listOf(
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_estimated_net),
                    formatArbitrageAtomic(overlay.estimatedNetReferenceAtomic, overlay.estimatedNetReferenceAsset),
                    accent = true,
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
        // Second grid: five detail metrics in three columns when wide and two otherwise, so the
        // last row gets one padding spacer in either layout. Route fees are numbered from 1 and
        // shown without the raw bps value; for example, [30, 5] reads "1: 0.30% · 2: 0.05%". A fee
        // of zero or below shows a dash after its number, and an empty fee list joins to "" and
        // becomes a single dash.
        ArbitrageInstrumentGrid(
            listOf(
                ArbitrageDashboardMetric(
                    stringResource(R.string.arbitrage_pnode_gas),
                    if (overlay.pnodeGasRequired) {
                        "${formatArbitrageAtomic(overlay.pnodeGasAtomic, overlay.pnodeAsset)} / ${formatArbitrageAtomic(overlay.pnodeAvailableAtomic, overlay.pnodeAsset)}"
                    } else {
                        // When gas is needed the cell reads "required / available" in the PNODE
                        // asset; otherwise it shows the fixed not-required text.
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
        // Only these two blocked reasons produce a notice. Null or any other value adds nothing,
        // and the disclaimer below follows in every case.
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

// Private composables that draw the arbitrage waiting panel and the support notice.
@Composable
internal fun ArbitrageWaitingPanel(
    status: String,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    PNRedesignBlock(strokeBrush = strokes.accent) {
        // Any status other than "searching" or "degraded" is shown as loading.
        val title = when (status) {
            "searching" -> stringResource(R.string.arbitrage_searching)
            "degraded" -> stringResource(R.string.arbitrage_degraded)
            else -> stringResource(R.string.arbitrage_loading)
        }
        Text(
            text = title,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName,
        )
        Text(
            text = stringResource(R.string.arbitrage_waiting_desc),
            color = colors.textNote,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * Single line of text in the primary colour; the opportunity panel uses it for its blocked-reason
 * notices.
 */
@Composable
private fun ArbitrageSupportNotice(
    message: String,
) {
    val colors = LocalPNRedesignColors.current

    Text(
        text = message,
        color = colors.textPrimary,
        style = PNRedesignTypography.hint,
    )
}

// Balance panel showing the committed balance and, when present, the signed change below it.
@Composable
private fun ArbitrageBalancePanel(
    presentation: ArbitrageBalancePresentation,
) {
    val colors = LocalPNRedesignColors.current
    val shape = RoundedCornerShape(18.dp)
    // The polite live region lets accessibility services announce a new balance after a claim
    // without cutting off speech already in progress.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        colors.success.copy(alpha = 0.16f),
                        colors.primaryCyan.copy(alpha = 0.10f),
                    ),
                ),
                shape = shape,
            )
            .border(
                border = BorderStroke(1.dp, colors.success.copy(alpha = 0.55f)),
                shape = shape,
            )
            .padding(PNRedesignSpacing.gapSmall)
            .semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        // The animation restarts whenever the presentation no longer equals the previous one. The
        // new balance fades in and grows from 94% over 420 ms, while the old one fades out in 160
        // ms, so the outgoing text is gone well before the incoming one settles.
        AnimatedContent(
            targetState = presentation,
            transitionSpec = {
                (
                    fadeIn(animationSpec = tween(420)) +
                        scaleIn(
                            animationSpec = tween(420),
                            initialScale = 0.94f,
                        )
                    ).togetherWith(fadeOut(animationSpec = tween(160)))
            },
            label = "arbitrageCommittedBalance",
        ) { balance ->
            Column {
                Text(
                    text = stringResource(R.string.arbitrage_available_balance),
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
                Text(
                    text = formatArbitrageAtomic(balance.atomic, balance.asset),
                    style = PNRedesignTypography.blockName,
                    color = colors.success,
                    fontWeight = FontWeight.Bold,
                )
                // The signed change line appears only when deltaAtomic is non-null, that is, only
                // when the committed claim carries a delta for the source asset.
                balance.deltaAtomic?.let { delta ->
                    Text(
                        text = formatArbitrageSignedAtomic(delta, balance.asset),
                        style = PNRedesignTypography.hint,
                        color = colors.success,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Session summary with three cells: the number of committed claims, each session total formatted
 * as a signed amount and joined with " · " (a dash when the list is empty), and the gas spent. Gas
 * falls back to the literal "0 PNODE" whenever sessionPNodeAsset is null, whatever
 * sessionPNodeGasAtomic holds.
 */
@Composable
internal fun ArbitrageSessionPanel(state: ArbitrageUiState, isWide: Boolean) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(strokeBrush = strokes.light) {
        Text(stringResource(R.string.arbitrage_session_title), style = PNRedesignTypography.blockName, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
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

/**
 * Receipt of the last committed claim; it draws nothing when there is none. Unlike the opportunity
 * panel, it does not check which opportunity the claim belongs to. The principal row reads "input
 * → output" in the source asset, and each balance delta becomes a row labelled by its asset,
 * reading "before → after (signed change)".
 */
@Composable
fun ArbitrageSuccessPanel(state: ArbitrageUiState) {
    val result = state.lastCommittedClaim ?: return
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(strokeBrush = strokes.accent) {
        Text(stringResource(R.string.arbitrage_success_title), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = colors.success)
        Text(
            stringResource(R.string.arbitrage_success_summary, formatArbitrageAtomic(result.netAtomic, result.sourceAsset)),
            style = PNRedesignTypography.hint,
            color = colors.textPrimary,
        )
        ArbitrageMetric(stringResource(R.string.arbitrage_actual_principal), "${formatArbitrageAtomic(result.inputAtomic, result.sourceAsset)} → ${formatArbitrageAtomic(result.outputAtomic, result.sourceAsset)}")
        // Gas is shown in the session's PNODE asset when known, otherwise in the claim's source asset.
        ArbitrageMetric(stringResource(R.string.arbitrage_actual_gas), formatArbitrageAtomic(result.pnodeGasAtomic, state.sessionPNodeAsset ?: result.sourceAsset))
        result.balanceDeltas.forEach { delta ->
            ArbitrageMetric(
                delta.asset.label,
                "${formatArbitrageAtomic(delta.beforeAtomic, delta.asset)} → ${formatArbitrageAtomic(delta.afterAtomic, delta.asset)} (${formatArbitrageSignedAtomic(delta.deltaAtomic, delta.asset)})",
            )
        }
        ArbitrageMetric(stringResource(R.string.arbitrage_operation_id), result.operationId)
        // Shown as plain text, not a link: the relative page path with the operation id appended
        // as the query value.
        ArbitrageMetric(stringResource(R.string.arbitrage_proof_route), "arbitrage.html?operation_id=${result.operationId}")
        ArbitrageMetric(stringResource(R.string.arbitrage_transaction_id), result.transactionId)
        // Only the exact string "proof_ready" counts as ready. Any other state, including an
        // unknown one, shows preparing and adds the pending note below.
        ArbitrageMetric(stringResource(R.string.arbitrage_proof_state), stringResource(if (result.proofState == "proof_ready") R.string.arbitrage_proof_ready else R.string.arbitrage_proof_preparing))
        if (result.proofState != "proof_ready") Text(stringResource(R.string.arbitrage_proof_pending_note), style = PNRedesignTypography.hint, color = colors.textNote)
    }
}

/**
 * Grid of pair-rate tiles under a title and last-update header. Rates are normalised and ranked by
 * presentArbitragePair, sorted, then chunked into rows of the column count.
 */
@Composable
internal fun ArbitragePairBoard(
    rates: List<ArbitragePairRate>,
    updatedAt: String,
    unavailable: Boolean,
    stale: Boolean,
) {
    val c = LocalPNRedesignColors.current
    val s = LocalPNRedesignStrokes.current
    val density = LocalConfiguration.current
    // Columns come from the configuration's screen width in dp: 720 or more gives 3, 600 to 719
    // gives 2, and anything narrower gives 1.
    val columns =
        when {
            density.screenWidthDp >= 720 -> 3
            density.screenWidthDp >= 600 -> 2
            else -> 1
        }
    // Sorted by preferred-list position first and then by the "BASE/QUOTE" text. Listed pairs keep
    // the list's order, and unlisted pairs, which all share the largest order value, follow
    // alphabetically.
    val present =
        rates
            .map(::presentArbitragePair)
            .sortedWith(compareBy<PresentedArbitragePair> { it.order }.thenBy { "${it.base}/${it.quote}" })

    PNRedesignBlock(
        strokeBrush = s.light,
    ) {
        // The update time appears only once at least one tile exists; with no rates the header is
        // the title alone.
        val updatedLabel =
            if (present.isNotEmpty()) {
                stringResource(
                    R.string.arbitrage_pair_rates_updated,
                    formatArbitrageUpdatedTime(updatedAt),
                )
            } else {
                null
            }
        // A single column stacks the title above the time, while wider layouts put them on one row
        // at opposite ends.
        if (columns == 1) {
            Column(
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_title),
                    style = PNRedesignTypography.blockName,
                    color = c.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                if (updatedLabel != null) {
                    Text(
                        updatedLabel,
                        style = PNRedesignTypography.hint,
                        color = c.textNote,
                    )
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_title),
                    style = PNRedesignTypography.blockName,
                    color = c.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                if (updatedLabel != null) {
                    Text(
                        updatedLabel,
                        style = PNRedesignTypography.hint,
                        color = c.textNote,
                    )
                }
            }
        }
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        // With no rates, the unavailable flag picks the unavailable text; otherwise the loading
        // text is shown.
        if (present.isEmpty()) {
            Text(
                stringResource(
                    if (unavailable) R.string.arbitrage_pair_rates_unavailable else R.string.arbitrage_pair_rates_loading,
                ),
                style = PNRedesignTypography.hint,
                color = c.textNote,
            )
        } else {
            // Stale rates still render, but a loading line is added above them and every tile
            // shows loading instead of live or paused.
            if (stale) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_loading),
                    style = PNRedesignTypography.hint,
                    color = c.textNote,
                )
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            }
            // Example: 5 pairs with 3 columns chunk into rows of 3 and 2, and the repeat below
            // adds one weighted spacer to the second row.
            present.chunked(columns).forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = PNRedesignSpacing.gapXSmall),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { pair ->
                        ArbitragePairTile(
                            pair = pair,
                            stale = stale,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Pad a short last row so its tiles keep the same width as full rows.
                    repeat(columns - row.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

// Tile that shows one arbitrage pair, its live, paused or loading rate status,
// and its current exchange rate.
@Composable
private fun ArbitragePairTile(
    pair: PresentedArbitragePair,
    stale: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shape = RoundedCornerShape(14.dp)

    Column(
        modifier = modifier
            .background(colors.primaryCyan.copy(alpha = 0.045f), shape)
            .border(BorderStroke(1.dp, strokes.light), shape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "${pair.base} / ${pair.quote}",
                color = colors.textPrimary,
                style = PNRedesignTypography.label,
                fontWeight = FontWeight.Bold,
            )
            // Stale takes precedence over paused, and any status other than "paused" reads as
            // live. Only a live tile gets the success colour; stale and paused tiles use the note
            // colour.
            val status = when {
                stale -> stringResource(R.string.arbitrage_pair_rates_loading)
                pair.status == "paused" -> stringResource(R.string.arbitrage_pair_rate_paused)
                else -> stringResource(R.string.arbitrage_pair_rate_live)
            }
            Text(
                text = status,
                color = if (stale || pair.status == "paused") {
                    colors.textNote
                } else {
                    colors.success
                },
                style = PNRedesignTypography.hint,
            )
        }
        // The rate is quote reserve over base reserve, taken after presentArbitragePair has put
        // both reserves in the displayed order. For example, base reserve "4" and quote reserve
        // "10" read "1 AAA = 2.5 BBB".
        Text(
            text = "1 ${pair.base} = ${formatArbitragePairRate(pair.baseReserve, pair.quoteReserve)} ${pair.quote}",
            color = colors.textPrimary,
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Bottom area holding the claim orb, kept above the navigation bar and given fixed space above and
 * below. Every argument passes straight to ArbitrageClaimOrb.
 */
@Composable
internal fun ArbitrageActionZone(
    label: String,
    value: String,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(top = 36.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ArbitrageClaimOrb(label, value, enabled, isLoading, onClick)
    }
}

/** Нормализует публичный порядок пары без скрытого swap баланса: reserve и rate меняются вместе. */
private fun presentArbitragePair(rate: ArbitragePairRate): PresentedArbitragePair {
    // Codes are upper-cased with Locale.ROOT, so the result is the same whatever the device locale
    // and whatever case the input uses.
    val actualBase = rate.baseAssetCode.uppercase(Locale.ROOT)
    val actualQuote = rate.quoteAssetCode.uppercase(Locale.ROOT)
    // A preferred entry matches in either orientation. indexOfFirst returns -1 when nothing
    // matches; getOrNull(-1) is then null and the pair keeps its own order.
    val preferredIndex = preferredArbitragePairOrder.indexOfFirst { (base, quote) ->
        (actualBase == base && actualQuote == quote) || (actualBase == quote && actualQuote == base)
    }
    val preferred = preferredArbitragePairOrder.getOrNull(preferredIndex)
    val normalized = preferred ?: (actualBase to actualQuote)
    // swapped is true when the displayed base is the rate's quote. In that case the two reserves
    // trade places too, so quote over base still yields the displayed rate. Example: a rate
    // AAA/BBB with the list holding (BBB, AAA) shows BBB/AAA with its reserves exchanged.
    val swapped = actualBase != normalized.first
    // An unmatched pair gets an order equal to the list size, which sorts it after every listed
    // pair.
    return PresentedArbitragePair(
        normalized.first,
        normalized.second,
        if (swapped) rate.quoteReserve else rate.baseReserve,
        if (swapped) rate.baseReserve else rate.quoteReserve,
        rate.status,
        rate.reserveVersion,
        if (preferredIndex >= 0) preferredIndex else preferredArbitragePairOrder.size,
    )
}

/**
 * Divides the quote reserve by the base reserve to 8 decimals, rounding toward zero, and strips
 * trailing zeros. Examples: base "4" and quote "10" give "2.5"; base "3" and quote "1" give
 * "0.33333333". Unparsable, zero or negative reserves give a dash.
 */
fun formatArbitragePairRate(baseReserve: String, quoteReserve: String): String {
    val base = baseReserve.toBigDecimalOrNull() ?: return "—"
    val quote = quoteReserve.toBigDecimalOrNull() ?: return "—"
    if (base <= BigDecimal.ZERO || quote <= BigDecimal.ZERO) return "—"
    val rate = quote.divide(base, 8, RoundingMode.DOWN)
    // compareTo ignores scale, whereas equals would treat 0E-8 and 0 as different. A positive rate
    // below 1e-8, such as quote 1 over base 1000000000, truncates to zero and is shown as
    // "<0.00000001". toPlainString keeps a result such as 10 from printing as 1E+1 after
    // stripTrailingZeros.
    return if (rate.compareTo(BigDecimal.ZERO) == 0) "<0.00000001"
    else rate.stripTrailingZeros().toPlainString()
}

/**
 * Takes the text after the first 'T' and keeps at most 8 characters; with no 'T' the whole text is
 * used. Example: "abcT123456789" gives "12345678". Null, empty text or a blank remainder gives a
 * dash.
 */
fun formatArbitrageUpdatedTime(updatedAt: String?): String =
    (updatedAt ?: "")
        .substringAfter('T', updatedAt ?: "")
        .take(8)
        .ifBlank { "—" }

// Lays out the metrics in rows of `columns` cells; a short last row is padded with spacers.
@Composable
private fun ArbitrageInstrumentGrid(metrics: List<ArbitrageDashboardMetric>, columns: Int = 2) {
    // chunked throws for a size below 1, so zero or negative column counts are raised to 1.
    val safeColumns = columns.coerceAtLeast(1)

    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        metrics.chunked(safeColumns).forEach { rowMetrics ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top
            ) {
                rowMetrics.forEach { metric -> ArbitrageInstrument(metric, Modifier.weight(1f)) }
                repeat(safeColumns - rowMetrics.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

// Draws one metric card with its label and value, styled by the redesign colour and stroke schemes.
// Accented metrics get a lime-to-cyan gradient and the accent stroke.
@Composable
private fun ArbitrageInstrument(
    metric: ArbitrageDashboardMetric,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shape = RoundedCornerShape(16.dp)
    // Each card is at least 128 dp tall, and SpaceBetween puts the label at the top and the value
    // at the bottom of that height. Row weights give every card in a row the same width.
    Column(
        modifier = modifier
            .heightIn(min = 128.dp)
            .background(
                brush = if (metric.accent) {
                    Brush.linearGradient(
                        listOf(
                            colors.secondaryLime.copy(alpha = 0.18f),
                            colors.primaryCyan.copy(alpha = 0.12f),
                        )
                    )
                } else {
                    Brush.linearGradient(
                        listOf(
                            colors.primaryCyan.copy(alpha = 0.06f),
                            colors.primaryCyan.copy(alpha = 0.02f),
                        )
                    )
                },
                shape = shape,
            )
            .border(
                BorderStroke(1.dp, if (metric.accent) strokes.accent else strokes.light),
                shape,
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // Label and value are each capped at four lines, and longer text is cut off.
        Text(
            text = metric.label,
            color = colors.textNote,
            maxLines = 4,
            style = PNRedesignTypography.label,
        )
        Text(
            text = metric.value,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            maxLines = 4,
            style = PNRedesignTypography.hint,
        )
    }
}

// The claim orb: its press animation, its sizes scaled to the screen width, its engraved
// amount and label, and its divider.
@Composable
private fun ArbitrageClaimOrb(
    label: String,
    value: String,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    // The source is remembered so press state survives recomposition. The clickable and the press
    // collector below both use this same instance.
    val interactionSource = remember { MutableInteractionSource() }
    // Disabled and loading both block clicks, the press shift, the dark overlay and the halo, and
    // they dim the engraved text to 0.86 alpha.
    val interactionsAllowed = enabled && !isLoading
    val pressedState = interactionSource.collectIsPressedAsState()
    val pressed by pressedState
    // A press sinks the orb by 6 dp, taking 90 ms going down and 110 ms coming back up.
    val shiftY = if (pressed && interactionsAllowed) 6.dp else 0.dp
    val shiftDuration = if (pressed) 90 else 110
    val shiftAnim = animateDpAsState(
        targetValue = shiftY,
        animationSpec = tween(shiftDuration),
        label = "arbitrageClaimPress",
    )
    // With system animations turned off, areAnimatorsEnabled is false and the offset jumps
    // straight to its target instead of using the animated value.
    val shiftApplied = if (ValueAnimator.areAnimatorsEnabled()) shiftAnim.value else shiftY

    val wDp = LocalConfiguration.current.screenWidthDp

    // Orb diameter by screen width: 1280 dp and up gives 340, 768 and up gives 300, 480 and up
    // gives 260, 360 and up gives 248, and anything narrower gives 224.
    val orb = when {
        wDp >= 1280 -> 340.dp
        wDp >= 768 -> 300.dp
        wDp >= 480 -> 260.dp
        wDp >= 360 -> 248.dp
        else -> 224.dp
    }
    val shadowElevation = when {
        wDp >= 1280 -> 10.dp
        wDp >= 768 -> 8.dp
        else -> 7.dp
    }

    // The amount's font size steps with width, then shrinks for long amounts: more than 20
    // characters lose 4 sp, and 15 to 20 characters lose 2 sp. Example: a 400 dp wide screen
    // starts at 15 sp, and an 18-character amount drops it to 13 sp.
    val statSp: TextUnit = when {
        wDp >= 1280 -> 21f.sp
        wDp >= 768 -> 18f.sp
        wDp >= 480 -> 16f.sp
        wDp >= 360 -> 15f.sp
        else -> 14f.sp
    }.let { base ->
        when {
            value.length > 20 -> (base.value - 4f).sp
            value.length >= 15 -> (base.value - 2f).sp
            else -> base
        }
    }

    // The label is shrunk (to no less than 62%) so that one line of it fits the chord of the
    // stone at the label's height, less padding.
    val headlineBaseSp: Float = when {
        wDp >= 1280 -> 32f
        wDp >= 768 -> 28.5f
        wDp >= 480 -> 25f
        wDp >= 360 -> 23.5f
        else -> 21f
    }
    // Length of the engraved divider between the amount and the label.
    val ruleWidthDp = when {
        wDp >= 1280 -> 41.dp
        wDp >= 768 -> 36.dp
        wDp >= 480 -> 32.dp
        wDp >= 360 -> 30.dp
        else -> 27.dp
    }
    // bandTopDp is the distance from the orb's centre (0.5) to the label's centre (0.60, as placed
    // by centerAtFraction below). vertExtentDp is 2·√(chordDp² − bandTopDp²), the chord of a
    // circle of radius chordDp at that offset. Example for a 248 dp orb: chordDp is about 107,
    // bandTopDp is 24.8, and √(107² − 24.8²) ≈ 104.1, so the extent is about 208 dp and
    // headlineMaxDp about 184 dp. max(0, …) keeps sqrt from a negative argument.
    val chordDp: Dp = orb * 0.43145162f
    val bandTopDp = orb * (0.6f - 0.5f)
    val vertExtentDp = sqrt(max(0f, chordDp.value * chordDp.value - bandTopDp.value * bandTopDp.value)) * 2f
    val headlinePaddingDp = 24.dp
    val headlineMaxDp = (vertExtentDp - headlinePaddingDp.value).dp

    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Keyed on label, base size, max width and density, so the label is remeasured only when one
    // of these changes. The probe measures one unwrapped line at the base size; if it is too wide,
    // the size is scaled by maxWidth/width but never below 0.62. Example: base 23.5 sp with a 230
    // dp probe against 184 dp gives 0.8, so 18.8 sp. A ratio of 0.5 is raised to 0.62, about 14.6
    // sp, and the label may then wrap to its second line.
    val labelSp: TextUnit = remember(label, headlineBaseSp, headlineMaxDp, density) {
        val probe = measurer.measure(
            text = label,
            style = TextStyle(
                fontSize = headlineBaseSp.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = PNFonts.ui,
                letterSpacing = 0.01.em,
            ),
            softWrap = false,
            maxLines = 1,
        )
        val widthPx = probe.size.width
        val maxWidthPx = with(density) { headlineMaxDp.toPx() }
        val chosen =
            if (widthPx <= maxWidthPx) headlineBaseSp else headlineBaseSp * max(maxWidthPx / widthPx, 0.62f)
        chosen.sp
    }

    val stateAlpha = if (interactionsAllowed) 1f else 0.86f
    val palColors = LocalPNRedesignColors.current
    // curvature holds the theme's isDark flag. Dark themes use a black shadow and the dark orb
    // image, and light themes use the light shade colour and the light image. lumen turns the halo
    // on only in a dark theme while interactions are allowed.
    val curvature = palColors.isDark
    val dropdowndrop = if (curvature) Color.Black else ArbitrageClaimLightShade
    val lumen = curvature && interactionsAllowed

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // pressedState is passed as a State and read inside the draw lambda, so the halo reach
        // follows the press when the ring is drawn.
        val decoration: DrawScope.() -> Unit = {
            drawArbitrageClaimOrbRing(lumen, curvature, pressedState)
        }
        // A pressed orb uses 4 dp. Otherwise dark themes use the width-based elevation and light
        // themes add 4 dp to it.
        val elevationM = if (pressed) 4.dp else if (curvature) shadowElevation else shadowElevation + 4.dp
        // offset comes first, so the ring, shadow, semantics and touch area all move with the
        // press. indication = null removes the ripple, leaving the shift, the overlay and the halo
        // as the only press feedback. The semantics give screen readers one button described as
        // "label: value", marked disabled when interactions aren't allowed.
        val orbBody = Modifier
            .offset(x = 0.dp, y = shiftApplied)
            .size(orb)
            .drawBehind(decoration)
            .shadow(
                elevation = elevationM,
                shape = CircleShape,
                clip = false,
                ambientColor = dropdowndrop,
                spotColor = dropdowndrop,
            )
            .semantics {
                role = Role.Button
                contentDescription = "$label: $value"
                if (!interactionsAllowed) disabled()
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = interactionsAllowed,
                onClick = onClick,
            )
        Box(orbBody, contentAlignment = Alignment.Center) {
            // The image is drawn 1% larger than the orb box. Its contentDescription is null
            // because the orb's own semantics already describe the button.
            Image(
                painter = painterResource(if (curvature) R.drawable.arbitrage_claim_orb_dark else R.drawable.arbitrage_claim_orb_light),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .scale(1.01f),
            )
            // Darkens the stone while it is pressed.
            if (pressed && interactionsAllowed) {
                // The overlay circle is chordDp·2 wide, about 214 dp on a 248 dp orb, and is
                // centred by the parent Box.
                Box(
                    Modifier
                        .size(chordDp * 2f)
                        .background(Color.Black.copy(alpha = 0.16f), CircleShape),
                )
            }
            // Inside this full-size Box, each centerAtFraction child gets the orb's full size as
            // max constraints and is centred horizontally at its own height: the amount at 43%,
            // the divider at 51.5% and the label at 60%.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                EngravedArbitrageText(
                    text = value,
                    alpha = stateAlpha,
                    fontSize = statSp,
                    letterSpacing = 0.07.em,
                    maxLines = 1,
                    modifier = Modifier.centerAtFraction(0.43f),
                )
                // The divider is drawn in three bands like the engraved text: a 0.75 dp cut strip
                // just above its 2 dp body, the ink body dimmed by stateAlpha, and a 0.75 dp catch
                // strip just below. Both strips lie outside the box's own bounds. Semantics are
                // cleared so the divider is not announced.
                Box(
                    Modifier
                        .centerAtFraction(0.515f)
                        .size(ruleWidthDp, 2.dp)
                        .drawBehind {
                            drawRect(
                                color = ArbitrageClaimCut,
                                topLeft = Offset(0f, -0.75.dp.toPx()),
                                size = Size(size.width, 0.75.dp.toPx()),
                            )
                            drawRect(color = ArbitrageClaimInk.copy(alpha = stateAlpha))
                            drawRect(
                                color = ArbitrageClaimCatch,
                                topLeft = Offset(0f, size.height),
                                size = Size(size.width, 0.75.dp.toPx()),
                            )
                        }
                        .clearAndSetSemantics {},
                )
                // The label allows two lines but is capped at headlineMaxDp wide, the same width
                // used when labelSp was chosen.
                EngravedArbitrageText(
                    text = label,
                    alpha = stateAlpha,
                    fontSize = labelSp,
                    letterSpacing = 0.01.em,
                    maxLines = 2,
                    modifier = Modifier
                        .centerAtFraction(0.60f)
                        .widthIn(max = headlineMaxDp),
                )
            }
        }
    }
}

/**
 * Colours shared by the engraved layers: ink for the divider body, catch for the light lower
 * layer, and cut for the dark upper layer and the strip above the divider.
 */
private val ArbitrageClaimInk = Color(0xFFDDA176)
private val ArbitrageClaimCatch = Color(0x4DFFD6B6)
private val ArbitrageClaimCut = Color(0x80000000)

/**
 * Shadow colour in the light theme, and tint of the light-theme ring.
 */
private val ArbitrageClaimLightShade = Color(0xFF0F2A2A)

/**
 * Colour of the dark-theme halo gradient and the dark-theme ring.
 */
private val ArbitrageClaimHalo = Color(0xFF05C7DD)

/**
 * Draws the claim orb's optional radial halo (tighter while pressed) and the thin
 * ring just outside the orb, tinted by theme.
 */
private fun DrawScope.drawArbitrageClaimOrbRing(
    halo: Boolean,
    isDark: Boolean,
    pressed: State<Boolean>,
) {
    // The radius is half the smaller side of the orb box. The halo reaches 16 dp past the edge
    // when pressed and 26 dp otherwise. Its gradient holds 0.32 alpha out to a stop 2 dp inside
    // the edge, then fades to transparent at the reach. Example: radius 124 dp unpressed gives a
    // reach of 150 dp and a stop at 122/150 ≈ 0.81.
    val radius = size.minDimension / 2f
    if (halo) {
        val reach = radius + (if (pressed.value) 16.dp else 26.dp).toPx()
        drawCircle(
            brush = Brush.radialGradient(
                (radius - 2.dp.toPx()) / reach to ArbitrageClaimHalo.copy(alpha = 0.32f),
                1f to Color.Transparent,
                center = center,
                radius = reach,
            ),
            radius = reach,
        )
    }
    // A 1 dp stroke centred 0.5 dp beyond the radius, so it spans from the orb edge to 1 dp
    // outside it. Dark themes tint it with the halo colour, brighter when the halo is on, and
    // light themes use the light shade.
    drawCircle(
        color = if (isDark) {
            ArbitrageClaimHalo.copy(alpha = if (halo) 0.16f else 0.08f)
        } else {
            ArbitrageClaimLightShade.copy(alpha = 0.1f)
        },
        radius = radius + 0.5.dp.toPx(),
        style = Stroke(width = 1.dp.toPx()),
    )
}

/**
 * Draws [text] as an engraved label: a dark cut shifted up, a light catch shifted
 * down, and the brushed ink face on top. All layers have their semantics cleared.
 */
@Composable
private fun EngravedArbitrageText(
    text: String,
    alpha: Float,
    fontSize: TextUnit,
    letterSpacing: TextUnit,
    maxLines: Int,
    modifier: Modifier = Modifier,
) {
    val mono = PNFonts.ui
    // The base colour is Unspecified because each layer sets its own colour or brush through copy.
    // tnum and lnum request tabular, lining figures, so digits keep equal widths and the amount
    // doesn't shift as it changes. Line height is 1.12 times the font size.
    val style = TextStyle(
        color = Color.Unspecified,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = mono,
        fontFeatureSettings = "tnum, lnum",
        letterSpacing = letterSpacing,
        textAlign = TextAlign.Center,
        lineHeight = fontSize * 1.12f,
    )
    // The three texts stack in draw order: the cut shifted up 0.75 dp, the catch shifted down 0.75
    // dp, then the ink face, which alone takes the alpha. The shifted layers show as thin edges
    // above and below the face.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            style = style.copy(color = ArbitrageClaimCut),
            maxLines = maxLines,
            modifier = Modifier
                .offset(y = (-0.75f).dp)
                .clearAndSetSemantics { },
        )
        Text(
            text = text,
            style = style.copy(color = ArbitrageClaimCatch),
            maxLines = maxLines,
            modifier = Modifier
                .offset(y = 0.75f.dp)
                .clearAndSetSemantics { },
        )
        Text(
            text = text,
            style = style.copy(brush = ArbitrageClaimInkBrush, alpha = alpha),
            maxLines = maxLines,
            modifier = Modifier.clearAndSetSemantics { },
        )
    }
}

// Fills the incoming max constraints and places the child centred horizontally,
// with its vertical centre at the given fraction of the height.
private fun Modifier.centerAtFraction(verticalFraction: Float): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(
            constraints.copy(minWidth = 0, minHeight = 0),
        )
        // The modifier reports the full max size, so it needs bounded max constraints, which the
        // orb's size provides here. Measuring with minimums of 0 lets the child keep its own size.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // x centres by integer division, and y puts the child's centre at the given fraction.
            // Example: height 300 px, fraction 0.43 and a 40 px tall child give 129 − 20 = 109.
            val x = (constraints.maxWidth - placeable.width) / 2
            val y = (constraints.maxHeight * verticalFraction - placeable.height / 2f).roundToInt()
            placeable.place(x, y)
        }
    }

// Maps a claim result key to its localized message; unknown keys fall back to the invalid-claim text.
@Composable
internal fun arbitrageClaimMessage(key: String?): String? {
    // A null key returns null rather than any text.
    return when (key) {
        null -> null
        "arbitrage_trading_paused" -> stringResource(R.string.arbitrage_trading_paused)
        "arbitrage_result_unknown" -> stringResource(R.string.arbitrage_result_unknown)
        "arbitrage_risk_denied" -> stringResource(R.string.arbitrage_risk_denied)
        "arbitrage_not_executed_gas_missing" -> stringResource(R.string.arbitrage_not_executed_gas_missing)
        "arbitrage_not_executed_asset_missing" -> stringResource(R.string.arbitrage_not_executed_asset_missing)
        "arbitrage_not_executed_consumed" -> stringResource(R.string.arbitrage_not_executed_consumed)
        "arbitrage_not_executed_not_profitable" -> stringResource(R.string.arbitrage_not_executed_not_profitable)
        "arbitrage_not_executed_overloaded" -> stringResource(R.string.arbitrage_not_executed_overloaded)
        "arbitrage_not_executed_stale" -> stringResource(R.string.arbitrage_not_executed_stale)
        "arbitrage_claim_invalid" -> stringResource(R.string.arbitrage_claim_invalid)
        else -> stringResource(R.string.arbitrage_claim_invalid)
    }
}

/**
 * Label and value share the row 45 to 55 by weight, and each wraps within its share.
 */
@Composable
private fun ArbitrageMetric(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapXSmall),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            label,
            modifier = Modifier.weight(0.45f),
            color = colors.textNote,
            style = PNRedesignTypography.hint
        )
        Text(
            value,
            modifier = Modifier.weight(0.55f),
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = PNRedesignTypography.hint
        )
    }
}

/**
 * Turns basis points into a percentage, keeping the two fraction digits as they are: 1234 gives
 * "12.34% (1234 bps)", 5 gives "0.05%", 250 gives "2.50%" and 300 gives "3%". Zero or negative
 * values give a dash. Passing includeRaw as false drops the bracketed raw value, as the route fee
 * list does.
 */
private fun formatArbitrageBps(value: Int, includeRaw: Boolean = true): String {
    if (value <= 0) return "—"
    val whole = value / 100
    val fraction = value % 100
    val format = if (fraction == 0) {
        "$whole%"
    } else {
        "$whole.${fraction.toString().padStart(2, '0')}%"
    }
    return if (includeRaw) "$format ($value bps)" else format
}

// Formats value/total as a percentage with at most two decimals, trailing zeros dropped.
private fun formatArbitrageShare(value: String, total: String): String {
    val amount = value.toBigIntegerOrNull() ?: return "—"
    val denominator = total.toBigIntegerOrNull() ?: return "—"
    if (amount < BigInteger.ZERO || denominator <= BigInteger.ZERO) return "—"
    // Basis points are amount × 10000 ÷ denominator, truncated. Examples: 1 of 3 gives 3333, shown
    // as "33.33%"; 1 of 8 gives 1250, shown as "12.5%"; 1 of 2 gives 5000, whose "00" fraction
    // trims away to "50%". A zero amount gives "0%", and an amount above the denominator gives
    // more than 100%.
    val scaledBasisPoints = amount.multiply(BigInteger.valueOf(10_000)).divide(denominator)
    val whole = scaledBasisPoints.divide(BigInteger.valueOf(100))
    // padStart restores the leading zero before trimming, so 25 basis points read "0.25%" and 5
    // read "0.05%".
    val fraction = scaledBasisPoints.remainder(BigInteger.valueOf(100)).toString()
        .padStart(2, '0')
        .trimEnd('0')
    return if (fraction.isBlank()) "$whole%" else "$whole.$fraction%"
}
