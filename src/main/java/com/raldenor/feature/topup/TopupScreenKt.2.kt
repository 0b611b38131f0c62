package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigDecimal
import java.math.RoundingMode

@Composable
private fun AmountStep(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
) {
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
        // Presets go through the same UpdateAmount intent as typed text, so they replace the input
        // rather than add to it.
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
        // Commas become dots so input typed with a comma decimal separator still parses. Empty or
        // non-numeric text throws here, gives null, and hides the whole details block.
        BigDecimal(state.amountUsdInput.replace(',', '.'))
    } catch (_: Exception) { null }

    // Zero or negative amounts show no details or hints.
    if (amountUsd != null && amountUsd > BigDecimal.ZERO) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
                DetailRow(
                    label = stringResource(R.string.topup_method),
                    value = methodLabel,
                )

                // This is null when the method is null, contracts are missing, or no extra token
                // has the method's code.
                val extraToken = state.contracts?.extraTokens
                    ?.firstOrNull { it.symbol == state.method?.code }

                // The price check keeps divide() from throwing ArithmeticException on a zero
                // price. For example, $10 at a price of 0.3 shows "~33.3333 PNODE", rounded
                // half-up to 4 places.
                if (state.method == TopupMethod.PNODE && state.pnodePriceUsd > BigDecimal.ZERO) {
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
                    val tokenAmount = amountUsd.divide(
                        extraToken.priceUsd,
                        PNODE_DISPLAY_SCALE,
                        RoundingMode.HALF_UP,
                    )
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "~$tokenAmount $methodLabel",
                    )
                } else if (extraToken != null) {
                    // Token chosen but price not available — show USD equivalent
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "$$amountUsd",
                    )
                } else {
                    // This is the fallback for methods without conversion, and for a null method.
                    // The USD figure is shown unconverted next to the method label.
                    DetailRow(
                        label = stringResource(R.string.topup_you_send),
                        value = "$amountUsd $methodLabel",
                    )
                }

                // Credits always equal the entered USD amount, whatever the method.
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
                // CEILING rounds the shown minimum up to a whole dollar, so a minimum of 4.2 shows
                // as "5" and the hint never names an amount below the real limit.
                Text(
                    text = stringResource(R.string.topup_hint_min_topup, minTopup.setScale(0, RoundingMode.CEILING).toPlainString()),
                    style = PNRedesignTypography.hint,
                    color = LocalPNRedesignColors.current.error,
                )
            }
        }

        // Falling below the investment minimum is only a warning, while falling below the top-up
        // minimum is shown as an error.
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

private const val PNODE_DISPLAY_SCALE = 4
private const val BNB_DISPLAY_SCALE = 6
