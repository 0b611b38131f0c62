/*
 * Draws the top-up flow with Jetpack Compose: a numbered step indicator, an amount step that shows
 * the computed send and credit details, and a status step that follows a submitted payment. Each
 * composable reads a TopupState and reports user actions only by passing TopupIntent values to
 * onIntent, so what appears on screen changes only when a new state arrives. AmountStep turns the
 * typed USD amount into an approximate token amount using the prices in the state. StatusStep
 * picks its widgets from txStatus, txHash and invoice. The file-level opt-in covers experimental
 * layout APIs such as FlowRow.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.topup

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the current value of a Compose State; when called during composition, the caller is
 * recomposed whenever that value changes.
 */
private fun topupStateValue(state: State<TopupState>): TopupState = state.value

/**
 * showSnackbar is a suspend function that waits until the snackbar is dismissed, so it runs in its
 * own coroutine in the given scope and the caller returns at once.
 */
private fun launchSnackbarMessage(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    scope.launch {
        snackbarHostState.showSnackbar(message)
    }
}

@Composable
internal fun StepIndicator(currentStep: TopupStep) {
    // entries keeps declaration order, so that order sets both the left-to-right layout and the
    // 1-based numbers drawn in the circles.
    val steps = TopupStep.entries
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        steps.forEachIndexed { index, step ->
            val isCurrent = step == currentStep
            // Ordinal comparison marks every step declared before the current one as done. For
            // example, with the current step second in order, the first step is drawn in
            // half-alpha cyan, the second in full cyan, and the rest in faint disabled grey.
            val isPast = step.ordinal < currentStep.ordinal
            val color = when {
                isCurrent -> colors.primaryCyan
                isPast -> colors.primaryCyan.copy(alpha = 0.5f)
                else -> colors.disabledDark.copy(alpha = 0.3f)
            }
            // Done and current steps get the primary text colour for their number. Steps still
            // ahead get the note colour, so their digits look as muted as their circles.
            val textColor = when {
                isCurrent || isPast -> colors.textPrimary
                else -> colors.textNote
            }
            Column(horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(color, CircleShape),
                    contentAlignment = androidx.compose.ui.Alignment.Center,
                ) {
                    androidx.compose.material3.Text(
                        text = "${index + 1}",
                        color = textColor,
                        style = PNRedesignTypography.hint,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    )
                }
                // The label under the circle takes the circle colour rather than textColor, so
                // labels for steps ahead fade together with their circles.
                androidx.compose.material3.Text(
                    text = when (step) {
                        TopupStep.METHOD -> stringResource(R.string.topup_step_method)
                        TopupStep.AMOUNT -> stringResource(R.string.topup_step_amount)
                        TopupStep.WALLET -> stringResource(R.string.topup_step_wallet)
                        TopupStep.STATUS -> stringResource(R.string.topup_step_status)
                    },
                    color = color,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}

@Composable
internal fun AmountStep(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
) {
    // USDT, PNODE and BNB get fixed labels and a missing method gets an empty label. Any other
    // method falls back to its code, the same key used below to find a matching extra token.
    val methodLabel = when (state.method) {
        TopupMethod.USDT -> "USDT"
        TopupMethod.PNODE -> "PNODE"
        TopupMethod.BNB -> "BNB"
        null -> ""
        else -> state.method?.code ?: ""
    }

    Text(
        text = stringResource(R.string.topup_enter_amount),
        style = PNRedesignTypography.blockName,
    )
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    // The field holds the raw text as typed. Parsing happens only further down, for display, so
    // invalid input is kept and shown as-is rather than rejected.
    PNRedesignTextField(
        value = state.amountUsdInput,
        onValueChange = { onIntent(TopupIntent.UpdateAmount(it)) },
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(R.string.topup_amount_label),
        placeholder = stringResource(R.string.topup_amount_placeholder),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        // Each preset replaces the whole input with its plain number string, so "$25" sends
        // UpdateAmount("25"), the same value as typing 25.
        listOf("5", "10", "25", "50", "100").forEach { preset ->
            PNRedesignOutlinedButton(
                text = "$$preset",
                onClick = { onIntent(TopupIntent.UpdateAmount(preset)) },
                modifier = Modifier.height(48.dp),
                fontFamily = PNFonts.ui,
            )
        }
    }

    // Computed details
    val amountUsd = try {
        // A comma is turned into a dot so "12,5" parses as 12.5. Empty, non-numeric or malformed
        // text such as "1.2.3" throws and yields null, which hides all details and hints below.
        BigDecimal(state.amountUsdInput.replace(',', '.'))
    } catch (_: Exception) { null }

    // Zero and negative amounts are treated like unparsable ones, so the detail block and both
    // minimum hints appear only for a positive amount.
    if (amountUsd != null && amountUsd > BigDecimal.ZERO) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
                DetailRow(
                    label = stringResource(R.string.topup_method),
                    value = methodLabel,
                )

                // Looks up an extra token whose symbol equals the method code. It is null when
                // contracts are missing or nothing matches, and then it plays no part in the
                // branches below.
                val extraToken = state.contracts?.extraTokens
                    ?.firstOrNull { it.symbol == state.method?.code }

                // Branch order matters: PNODE and BNB use their own prices first, so an extra
                // token with the same symbol only matters if that dedicated price is zero. The
                // price check comes before dividing, which keeps the division from hitting a zero
                // divisor.
                if (state.method == TopupMethod.PNODE && state.pnodePriceUsd > BigDecimal.ZERO) {
                    // HALF_UP to four decimals; for example $10 at a PNODE price of 0.25 gives
                    // 40.0000, shown as "~40.0000 PNODE".
                    val tokenAmount = amountUsd.divide(
                        state.pnodePriceUsd,
                        PNODE_DISPLAY_SCALE,
                        RoundingMode.HALF_UP,
                    )
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "~$tokenAmount PNODE",
                    )
                } else if (state.method == TopupMethod.BNB && state.bnbPriceUsd > BigDecimal.ZERO) {
                    // BNB keeps six decimals because one unit is worth far more. For example $10
                    // at 600 gives 0.0166666…, rounded to 0.016667.
                    val tokenAmount = amountUsd.divide(
                        state.bnbPriceUsd,
                        BNB_DISPLAY_SCALE,
                        RoundingMode.HALF_UP,
                    )
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "~$tokenAmount BNB",
                    )
                } else if (extraToken?.priceUsd != null && extraToken.priceUsd > BigDecimal.ZERO) {
                    // Extra tokens reuse the four-decimal PNODE scale and are labelled with
                    // methodLabel, which for these methods is the token code.
                    val tokenAmount = amountUsd.divide(
                        extraToken.priceUsd,
                        PNODE_DISPLAY_SCALE,
                        RoundingMode.HALF_UP,
                    )
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "~$tokenAmount $methodLabel",
                    )
                } else if (extraToken != null || state.method == TopupMethod.PNODE || state.method == TopupMethod.BNB) {
                    // Token chosen but price not available (a zero PNODE or BNB price is unknown) — show USD equivalent
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "$$amountUsd",
                    )
                } else {
                    // Reached for methods with no price, such as USDT, where the USD number itself
                    // is shown with the method label, e.g. "10 USDT".
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "$amountUsd $methodLabel",
                    )
                }

                // Credits always equal the entered USD amount, whatever token is sent, e.g.
                // "+$10".
                DetailRow(
                    label = stringResource(R.string.topup_credits),
                    value = "+$$amountUsd",
                )
            }
        }

        val contracts = state.contracts
        contracts?.minTopupUsd?.let { minTopup ->
            if (amountUsd < minTopup) {
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                // The minimum is rounded up to a whole number for the message, so a minimum of 4.5
                // is shown as 5. Rounding down would show a figure that still fails the check.
                Text(
                    text = stringResource(R.string.topup_hint_min_topup, minTopup.setScale(0, RoundingMode.CEILING).toPlainString()),
                    style = PNRedesignTypography.hint,
                    color = LocalPNRedesignColors.current.error,
                )
            }
        }

        // Checked separately from the top-up minimum, so both the error hint and this warning can
        // appear together when the amount is below both thresholds.
        contracts?.investmentMinimumUsd?.let { minInvestment ->
            if (amountUsd > BigDecimal.ZERO && amountUsd < minInvestment) {
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                Text(
                    text = stringResource(R.string.topup_hint_investment_minimum, minInvestment.setScale(0, RoundingMode.CEILING).toPlainString()),
                    style = PNRedesignTypography.hint,
                    color = LocalPNRedesignColors.current.warning,
                )
            }
        }
    }
}

/**
 * Number of decimal places shown for PNODE and for extra-token estimates; it affects display only.
 */
private const val PNODE_DISPLAY_SCALE = 4
/**
 * Number of decimal places shown for the BNB estimate.
 */
private const val BNB_DISPLAY_SCALE = 6

// Status step: draws the transaction state, its hints, the invoice card and the explorer link.
@Composable
internal fun StatusStep(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
    showMessage: (String) -> Unit
) {
    // The redesign palette gives the icon tints and link colour. Secondary hint text below comes
    // from the separate semantic theme.
    val c = LocalPNRedesignColors.current

    // Pulse animation for confirming state
    val infiniteTransition = rememberInfiniteTransition(label = "topup_anim")
    // Scale runs from 1.0 to 1.15 over 1000 ms and back, so one grow-and-shrink cycle takes two
    // seconds. The transition runs on every status, but only the CONFIRMING indicator applies it.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Status icon
        when (state.txStatus) {
            TopupStatus.PENDING -> {
                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Lg, modifier = Modifier.size(48.dp))
            }
            TopupStatus.CONFIRMING -> {
                PNRedesignLoadingIndicator(
                    size = PNRedesignLoadingSize.Lg,
                    modifier = Modifier.size(48.dp).scale(pulseScale)
                )
            }
            TopupStatus.SUCCESS -> {
                Icon(Icons.Filled.CheckCircle, "Success", tint = c.success, modifier = Modifier.size(48.dp))
            }
            TopupStatus.FAILED -> {
                Icon(Icons.Filled.Error, "Failed", tint = c.error, modifier = Modifier.size(48.dp))
            }
            // IDLE draws no icon, but the spacer and status message below are still shown.
            TopupStatus.IDLE -> {}
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        // Status message
        Text(
            text = state.statusMessage,
            style = PNRedesignTypography.blockName,
            textAlign = TextAlign.Center
        )

        // Confirmation progress (only when confirming)
        if (state.txStatus == TopupStatus.CONFIRMING) {
            // Falls back to 15 when contracts or their minimum are missing.
            val minConf = state.contracts?.minConfirmations ?: 15
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_confirmations_format, state.confirmations, minConf),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            // The hint gets the required count and three times that count. With the default of 15,
            // those are 15 and 45.
            Text(
                text = stringResource(R.string.topup_confirmations_hint, minConf, minConf * 3),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
        }

        // Invoice card (show while waiting for TX hash)
        state.invoice?.let { invoice ->
            if (state.txStatus == TopupStatus.PENDING && state.txHash.isBlank()) {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                // The card is shown only while the payment is pending and no transaction hash is
                // recorded. Once SubmitTxHash leads to a hash in state, the card and the input
                // below disappear.
                InvoiceCard(invoice, onIntent, showMessage)
            }
        }

        // Tx hash input (visible while PENDING with no tx hash yet)
        if (state.txStatus == TopupStatus.PENDING && state.txHash.isBlank() && state.invoice != null) {
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
            // Edits go only to txHashInput through UpdateTxHash. The separate txHash field that
            // hides this section is not set from here.
            PNRedesignTextField(
                value = state.txHashInput,
                onValueChange = { onIntent(TopupIntent.UpdateTxHash(it)) },
                label = stringResource(R.string.topup_tx_hash_label),
                placeholder = stringResource(R.string.topup_tx_placeholder),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_tx_hash_hint),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            // Disabled while the input is blank, so SubmitTxHash is only sent with some text
            // entered; the text is not checked any further here.
            PNRedesignButton(
                text = stringResource(R.string.topup_verify_tx),
                onClick = { onIntent(TopupIntent.SubmitTxHash) },
                modifier = Modifier.fillMaxWidth(),
                enabled = state.txHashInput.isNotBlank(),
            )
        }

        // BSCScan link
        if (state.txExplorerUrl.isNotBlank()) {
            // The context is read during composition because composition locals cannot be read
            // inside the non-composable click lambda.
            val context = LocalContext.current
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_view_bscscan),
                style = PNRedesignTypography.hint,
                color = c.primaryCyan,
                modifier = Modifier.clickable {
                    // If parsing or starting the activity throws, for example when no app can
                    // handle the link, the exception is caught and the tap does nothing.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(state.txExplorerUrl))
                        context.startActivity(intent)
                    } catch (_: Exception) { }
                }
            )
        }
    }
}
