/*
 * Draws the swap form inside a BoxWithConstraints and sends every user action to SwapViewModel.
 * Each recomposition reads SwapState through state.value and lays out one scrolling column: the
 * source asset, the amount, a direction flip, the target asset, the execution mode, a status card,
 * optional arbitrage and proof blocks, and the action buttons. The reason argument alone decides
 * the blocking hint, whether the refresh button appears and whether the execute button is enabled.
 * Apart from the scroll position, the function holds no state of its own.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.Icons
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors

/** Содержимое экрана обмена; на широких экранах колонка ограничена 600.dp и выровнена по центру сверху. */
@Composable
internal fun BoxWithConstraintsScope.SwapScreenBoxContent(
    colors: PNSemanticColors,
    viewModel: SwapViewModel,
    reason: SwapBlockReason,
    nowSec: State<Long>,
    state: State<SwapState>,
) {
    // The limit is strict. At 800.dp the column is 600.dp wide and centred. At exactly 640.dp or
    // on a 360.dp phone, it fills the width.
    val wide = maxWidth > 640.dp
    val contentModifier = if (wide) {
        // align is only available because the receiver is BoxWithConstraintsScope. Since the width
        // only narrows past 640.dp, a wide layout always leaves at least 20.dp on each side.
        Modifier.align(Alignment.TopCenter).width(600.dp)
    } else {
        Modifier.fillMaxWidth()
    }
    // The horizontal padding is applied after verticalScroll, so it sits inside the scroll
    // container. Children are spaced 20.dp apart.
    Column(
        modifier = contentModifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Because of spacedBy, the real top gap is gapXSmall plus 20.dp.
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            text = stringResource(R.string.swap_from, state.value.direction.fromLabel),
            style = PNRedesignTypography.blockName,
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
        )
        // Both grids get the same asset list. Here selected is the source asset and other is the
        // target; the target grid below gets the same pair swapped. Each callback is wrapped in
        // remember(viewModel), so the lambda stays the same instance across recompositions until
        // the view model changes.
        AssetSelectorGrid(
            assets = state.value.availableAssets,
            selected = state.value.direction.fromAsset,
            other = state.value.direction.toAsset,
            onSelect = remember(viewModel) { { asset: String -> viewModel.setFromAsset(asset) } },
        )
        // The field shows as an error whenever quoteError is non-null, even if the text itself was
        // accepted. Its suffix repeats the source label.
        PNRedesignTextField(
            value = state.value.amountText,
            onValueChange = remember(viewModel) { { text: String -> viewModel.setAmount(text) } },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(R.string.swap_amount_label),
            isError = state.value.quoteError != null,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            trailingContent = {
                Text(
                    text = state.value.direction.fromLabel,
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint,
                )
            },
        )
        // This check is separate from the rejected-input check below, so both hints can show at
        // once.
        if (state.value.quoteError != null) {
            Text(
                text = stringResource(swapErrorMessageRes(state.value.quoteError)),
                color = colors.error,
                style = PNRedesignTypography.hint,
            )
        }
        if (state.value.amountInputRejected) {
            Text(
                text = stringResource(R.string.swap_amount_digits_only),
                color = colors.error,
                style = PNRedesignTypography.hint,
            )
        }
        // Tapping the available amount calls setMaxAmount, which fills the field without any
        // typing.
        SwapAvailableRow(
            state = state.value,
            onAvailableClick = remember(viewModel) { { viewModel.setMax() } },
        )
        // Кнопка обмена направления
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The view model's swapDirection decides what the flip does. This button has no
            // enabled or disabled condition and no content description.
            IconButton(
                onClick = remember(viewModel) { { viewModel.flipDirection() } },
                content = {
                    Icon(
                        imageVector = Icons.Default.SwapVert,
                        null,
                        tint = colors.accent,
                    )
                },
            )
        }
        // The "to" heading reads direction.toLabel. After a direction swap, both headings change
        // on the next state.
        Text(
            text = stringResource(R.string.swap_to, state.value.direction.toLabel),
            style = PNRedesignTypography.blockName,
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
        )
        AssetSelectorGrid(
            assets = state.value.availableAssets,
            selected = state.value.direction.toAsset,
            other = state.value.direction.fromAsset,
            onSelect = remember(viewModel) { { asset: String -> viewModel.setToAsset(asset) } },
        )
        ExecutionModeSelector(
            mode = state.value.executionMode,
            onSelect = remember(viewModel) { { mode: SwapExecutionMode -> viewModel.setExecutionMode(mode) } },
        )
        Text(
            text = stringResource(R.string.swap_condition_market_only),
            color = colors.textMuted,
            style = PNRedesignTypography.infoNote,
        )
        // Reading nowSec.value here subscribes this content to the clock, so the card recomposes
        // on every change to nowSec.
        PNRedesignBlock {
            SwapStateCard(state = state.value, nowSec = nowSec.value)
        }
        // The micro-arbitrage block, with its reminder and quote-publishing actions, only appears
        // in MANUAL_ARBITRAGE mode.
        if (state.value.executionMode == SwapExecutionMode.MANUAL_ARBITRAGE) {
            MicroArbitrageBlock(
                state = state.value,
                onRefresh = remember(viewModel) { { viewModel.refreshMicroArbitrageOpportunity() } },
                onClaim = remember(viewModel) { { viewModel.claimMicroArbitrage() } },
            )
        }
        // The proof block appears only while executionResult is non-null.
        state.value.executionResult?.let { result -> ExecutionProofBlock(result = result) }
        Text(
            text = stringResource(R.string.swap_fee_note),
            color = colors.textMuted,
            style = PNRedesignTypography.infoNote,
        )
        // When swapBlockReasonText returns null for this reason and state, no hint line is shown.
        swapBlockReasonText(reason, state.value)?.let {
            Text(
                text = it,
                color = colors.error,
                style = PNRedesignTypography.hint,
            )
        }
        // The refresh button only appears when the quote has expired. It is disabled while
        // isQuoteLoading is true, so another request can't be sent from here during a load.
        if (reason == SwapBlockReason.QUOTE_EXPIRED) {
            PNRedesignButton(
                text = stringResource(R.string.swap_refresh_quote),
                onClick = remember(viewModel) { { viewModel.refreshQuote() } },
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Secondary,
                enabled = !state.value.isQuoteLoading,
            )
        }
        // The execute button is only enabled when reason is NONE. The lambda keeps the nowSec
        // State object and reads .value only on click, so requestSwap gets the time at the moment
        // of the tap, not the time of the last composition.
        PNRedesignButton(
            text = stringResource(R.string.swap_execute_button),
            onClick = remember(viewModel, nowSec) { { viewModel.requestSwap(nowSec.value) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = reason == SwapBlockReason.NONE,
            loading = state.value.isExecuting,
        )
        // Adds bottom room after the last button. The column's 20.dp spacing is added before it.
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
    }
}
