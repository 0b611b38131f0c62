/*
 * Renders the arbitrage screen from the view model's state flow. It shows either the opportunity
 * panel or a waiting panel, then the session panel and pair rate board. From the claim flags and
 * the current opportunity it derives one primary action, its label and its displayed value, and
 * hands them to the action zone. Haptic feedback and scrolling to claim feedback run as effects
 * keyed on state values, and each haptic is acknowledged back to the view model with its operation
 * id once it has fired. The internal brush and pair list below are visible to the rest of the
 * module.
 */
package com.raldenor.feature.customercabinet

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.feature.customercabinet.R

// Arbitrage screen: wires the view model state into the redesign scaffold, the opportunity
// and claim panels, and the action zone.
@Composable
fun ArbitrageScreen(
    onBack: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onOpenExchange: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onOpenWallet: () -> Unit,
    viewModel: ArbitrageViewModel = hiltViewModel(),
) {
    // The State holder is kept alongside the delegated value because ArbitrageClaimSuccessContent
    // receives the holder itself, so it can read the state inside that composable.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val state by uiState
    val scrollState = rememberScrollState()
    val colors = LocalPNRedesignColors.current
    val haptic = LocalHapticFeedback.current
    // The effect restarts only when hapticOperationId changes, and a null id returns without
    // vibrating; acknowledgeHaptic gets the same id only after the feedback call.
    LaunchedEffect(state.hapticOperationId) {
        val operationId = state.hapticOperationId ?: return@LaunchedEffect
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.acknowledgeHaptic(operationId)
    }

    PNRedesignScaffold(
        topBar = { PNRedesignTopBar(title = stringResource(R.string.arbitrage_title), onBackClick = onBack) },
    ) { paddingValues ->
        val isWide = LocalConfiguration.current.screenWidthDp >= 600
        val opportunity = state.opportunity
        val overlay = state.overlay

        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.arbitrage_eyebrow),
                style = PNRedesignTypography.label,
                color = colors.primaryCyan,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.arbitrage_intro),
                style = PNRedesignTypography.hint,
                color = colors.textPrimary,
            )
            // The opportunity panel needs both the opportunity and its overlay; if either is null,
            // the waiting panel shows the raw status instead.
            if (opportunity != null && overlay != null) {
                ArbitrageOpportunityPanel(state = state, isWide = isWide)
            } else {
                ArbitrageWaitingPanel(state.status)
            }
            ArbitrageSessionPanel(state = state, isWide = isWide)
            // A null update time is passed on as an empty string.
            ArbitragePairBoard(
                rates = state.pairRates,
                updatedAt = state.pairRatesUpdatedAt.orEmpty(),
                unavailable = state.pairRatesUnavailable,
                stale = state.pairRatesStale,
            )
            // The target string joins epoch and opportunity id, so epoch 7 with opportunity "a1"
            // gives "7:a1"; it is null when either part is missing.
            val overlayTarget = opportunity?.let { current ->
                overlay?.let { opportunityOverlay -> "${current.epochId}:${opportunityOverlay.opportunityId}" }
            }
            // A committed claim marks only the opportunity with the same epoch and id, so a new
            // epoch with a reused opportunity id is not treated as committed.
            val committedCurrentOpportunity = overlayTarget != null && state.committedOpportunityTarget == overlayTarget
            // Order decides the action: a running claim disables it even if resolution is
            // required, and a required resolution enables Claim even after commit or expiry.
            // Otherwise the overlay must be eligible with time left.
            val primaryAction = when {
                state.claimInProgress -> ArbitragePrimaryAction.Disabled
                state.claimResolutionRequired -> ArbitragePrimaryAction.Claim
                committedCurrentOpportunity -> ArbitragePrimaryAction.Disabled
                overlay?.eligible == true && state.remainingSeconds > 0L -> ArbitragePrimaryAction.Claim
                else -> ArbitragePrimaryAction.Disabled
            }
            // The label checks follow the same precedence, with an extra first case for a claim
            // that is both running and awaiting resolution.
            val primaryActionLabel = when {
                state.claimInProgress && state.claimResolutionRequired -> stringResource(R.string.arbitrage_result_checking)
                state.claimInProgress -> stringResource(R.string.arbitrage_claim_processing)
                state.claimResolutionRequired -> stringResource(R.string.arbitrage_resolve_result)
                committedCurrentOpportunity -> stringResource(R.string.arbitrage_success_title)
                else -> stringResource(R.string.arbitrage_claim_income)
            }
            val claimMessage = arbitrageClaimMessage(state.claimMessageKey)
            // The key is the message key, or the last committed operation id when there is no
            // message, so a new error or a new success each scrolls to the feedback area once.
            LaunchedEffect(state.claimMessageKey ?: state.lastCommittedClaim?.operationId, scrollState) {
                scrollToFeedback(state.claimMessageKey ?: state.lastCommittedClaim?.operationId, scrollState)
            }
            // The polite live region lets accessibility services announce the success content or
            // error message without interrupting current speech.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { liveRegion = LiveRegionMode.Polite },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AnimatedVisibility(
                    visible = state.lastCommittedClaim != null,
                    enter = if (ValueAnimator.areAnimatorsEnabled()) fadeIn() else EnterTransition.None,
                ) {
                    ArbitrageClaimSuccessContent(uiState)
                }
                if (claimMessage != null) {
                    Text(
                        text = claimMessage,
                        style = PNRedesignTypography.hint,
                        color = colors.error,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = PNRedesignSpacing.gapSmall),
                    )
                }
            }
            // A committed opportunity shows the claim's net amount in its source asset, otherwise
            // the overlay's estimated net reference amount. An em dash covers a missing claim, a
            // missing overlay, or a null from the formatter.
            val primaryActionValue = when {
                committedCurrentOpportunity ->
                    state.lastCommittedClaim?.let { claim ->
                        formatArbitrageAtomic(claim.netAtomic, claim.sourceAsset)
                    } ?: "\u2014"
                overlay != null ->
                    formatArbitrageAtomic(overlay.estimatedNetReferenceAtomic, overlay.estimatedNetReferenceAsset)
                        ?: "\u2014"
                else -> "\u2014"
            }
            // Remembering on the action and view model keeps the same lambda across recompositions
            // until the action changes; a Disabled action does nothing when clicked.
            val onPrimaryAction = remember(primaryAction, viewModel) {
                {
                    when (primaryAction) {
                        ArbitragePrimaryAction.Claim -> viewModel.claimCurrentOpportunity()
                        ArbitragePrimaryAction.Disabled -> Unit
                    }
                }
            }
            ArbitrageActionZone(
                label = primaryActionLabel,
                value = primaryActionValue,
                enabled = primaryAction != ArbitragePrimaryAction.Disabled,
                isLoading = state.claimInProgress ||
                    (overlay == null && state.status == "loading"),
                onClick = onPrimaryAction,
            )
        }
    }
}

/**
 * This colour is also the middle stop of the gradient below.
 */
private val ArbitrageClaimInk = Color(0xFFDDA176)
/**
 * Stops sit at 22%, 56% and 84% of the height, and the ends are filled with the nearest stop
 * colour.
 */
internal val ArbitrageClaimInkBrush = Brush.verticalGradient(
    0.22f to Color(0xFFC08257),
    0.56f to ArbitrageClaimInk,
    0.84f to Color(0xFFEDBC92),
)
private val ArbitrageClaimCatch = Color(0x4DFFD6B6)
private val ArbitrageClaimCut = Color(0x80000000)
private val ArbitrageClaimHalo = Color(0xFF05C7DD)
private val ArbitrageClaimLightShade = Color(0xFF0F2A2A)
/**
 * Six asset pairs in fixed list order, each written as a first and second symbol.
 */
internal val preferredArbitragePairOrder = listOf(
    "PNODE" to "USDT",
    "PNODE" to "BNB",
    "PNODE" to "PLEX",
    "BNB" to "USDT",
    "BNB" to "PLEX",
    "USDT" to "PLEX",
)
/**
 * The ratio evaluates to about 0.431.
 */
private const val ARBITRAGE_CLAIM_STONE_RATIO = 214f / 496f
private const val ARBITRAGE_CLAIM_DIVIDER_Y = 0.515f
private const val ARBITRAGE_CLAIM_LABEL_Y = 0.6f
private const val ARBITRAGE_CLAIM_LABEL_TRACKING = 0.01f
private const val ARBITRAGE_CLAIM_AMOUNT_Y = 0.43f
private const val ARBITRAGE_CLAIM_AMOUNT_TRACKING = 0.07f
/**
 * The prefix ends in "operation_id=", so an appended operation id becomes that query parameter's
 * value.
 */
private const val ARBITRAGE_WEB_PROOF_ROUTE_PREFIX = "arbitrage.html?operation_id="
