/*
 * Shows a currency conversion form whose content comes from ConvertViewModel state: two chip rows
 * pick the source and target currency from a fixed list, a text field takes the amount, and a
 * preview block shows rate, estimated output, fee and slippage. Each user action goes to a view
 * model method (setFromCurrency, setToCurrency, setAmount, setMax, swapCurrencies, convert), and
 * the screen only reads the resulting state back. Two LaunchedEffects turn state into snackbars. A
 * success flag shows a message and then closes the screen. An error key is mapped to a localized
 * string, shown, and then cleared through clearError. Below the form, past conversions are listed
 * as debit and credit pairs once history has loaded.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.ConversionHistoryDto
import com.raldenor.feature.investor_cabinet.ConvertViewModel
import com.raldenor.feature.investor_cabinet.R
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Конвертер валют Exchange AMM.
 * Выбор валют, сумма, Max, Swap, preview и история конвертаций.
 */
@Composable
fun ConvertScreen(
    viewModel: ConvertViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // Every branch below reads this one snapshot, so a new state object recomposes the whole form;
    // collection follows the lifecycle, so updates pause while the screen is not at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = PNSemanticTheme.colors
    // Remembered so the same host survives recomposition; both effects below post into it, and the
    // SnackbarHost in the scaffold displays from it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Локализованные строки (читаются здесь, а не в collector)
    val conversionSuccessMsg = stringResource(R.string.investor_conversion_success)

    // Success → snackbar → auto-close
    LaunchedEffect(state.success) {
        // The effect restarts each time success changes, but only the true value acts; if success
        // turns false or the screen leaves composition mid-way, the coroutine is cancelled and
        // onBack is not called.
        if (state.success) {
            snackbarHostState.showSnackbar(
                message = conversionSuccessMsg,
                duration = SnackbarDuration.Short,
            )
            // showSnackbar suspends until the snackbar is dismissed, so the screen closes after
            // the Short duration plus another 1500 ms, which leaves the message visible before
            // navigation.
            delay(1500)
            onBack()
        }
    }

    // Локализованные error-строки — evaluated at Compose level, not in suspend collector.
    // stringResource() in LaunchedEffect suspend lambda = non-@Composable context.
    val errorOutcomeUnknown = stringResource(R.string.investor_convert_outcome_unknown)
    val errorRequestNotSent = stringResource(R.string.investor_request_not_sent)
    val errorTradingPaused  = stringResource(R.string.investor_convert_trading_paused)

    // Error → Snackbar (operation_outcome_unknown = LONG duration)
    // Известные error-коды маппятся в локализованную строку.
    LaunchedEffect(state.error) {
        // A null error exits at once. The effect is keyed on the error value, so the same key
        // arriving twice in a row only fires again if the value changes in between.
        val errorKey = state.error ?: return@LaunchedEffect
        // Only this key gets a Long snackbar; every other key, including unmapped ones, uses
        // Short.
        val isOutcomeUnknown = errorKey == "operation_outcome_unknown"
        // This mapping is repeated in the preview block below, so a new error key needs adding in
        // both places to be localized in both; an unmapped key is shown as its raw text.
        val snackbarMsg = when (errorKey) {
            "operation_outcome_unknown" -> errorOutcomeUnknown
            "request_not_sent" -> errorRequestNotSent
            "exchange_trading_paused" -> errorTradingPaused
            else -> errorKey  // фоллбэк — лучше raw ключ чем "null"
        }
        // Suspends until the snackbar goes away, so clearError runs only after that; if error
        // changes while it is visible, the effect restarts and this clearError call is skipped for
        // the earlier key.
        snackbarHostState.showSnackbar(
            message = snackbarMsg,
            duration = if (isOutcomeUnknown) SnackbarDuration.Long else SnackbarDuration.Short,
        )
        // Until this runs, state.error stays non-null, so the preview block shows the same message
        // inline while the snackbar is up.
        viewModel.clearError()
    }

    // The top bar's back arrow calls onBack directly, with no snackbar or delay, unlike the
    // success path.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.investor_convert),
                onBackClick = onBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
            // While the initial load runs, the whole form is replaced by one centered indicator,
            // so no input or history is reachable.
            if (state.isLoading) {
                PNRedesignLoadingIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                // The Column scrolls because it can hold the form plus the full history;
                // spacedBy(20.dp) adds a gap between every child, including the Spacers, so each
                // Spacer adds its height on top of that gap.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

                    // ═══ From ═══
                    Text(
                        text = stringResource(R.string.investor_from),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = PNRedesignTypography.blockName,
                    )
                    // Passing toCurrency as excluded disables that chip, so the same currency
                    // cannot be picked as both source and target.
                    CurrencyChips(
                        currencies = AMM_CURRENCIES,
                        selected = state.fromCurrency,
                        excluded = state.toCurrency,
                        onSelect = { viewModel.setFromCurrency(it) },
                    )

                    // ═══ Amount input ═══
                    PNRedesignTextField(
                        value = state.amountText,
                        onValueChange = viewModel::setAmount,
                        label = stringResource(R.string.investor_amount),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                        ),
                        trailingIcon = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The field's trailing label follows fromCurrency, so it changes
                                // at once on a chip tap or a swap.
                                Text(
                                    text = state.fromCurrency,
                                    color = colors.textSecondary,
                                    style = PNRedesignTypography.label,
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                // A small spinner shows inside the field while a preview for the
                                // current amount is loading.
                                if (state.isPreviewLoading) {
                                    PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                                }
                            }
                        },
                        singleLine = true,
                    )

                    // ═══ Max + Balance info ═══
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Locale.US fixes a dot as decimal mark and a comma as group mark, with
                        // four decimals; for example 12345.6 becomes "12,345.6000", whatever the
                        // device locale.
                        val formattedBalance = String.format(java.util.Locale.US, "%,.4f", state.fromBalance)
                        Text(
                            text = stringResource(
                                R.string.investor_balance_label,
                                "$formattedBalance ${state.fromCurrency}",
                            ),
                            color = colors.textMuted,
                            style = PNRedesignTypography.hint,
                        )
                        // Max does no work here; the view model's setMax decides what amount to
                        // put in the field.
                        PNRedesignButton(
                            text = stringResource(R.string.investor_max),
                            onClick = viewModel::setMax,
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }

                    // ═══ Swap button ═══
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The swap control is a text glyph inside an IconButton; swapCurrencies in
                        // the view model exchanges the pair, and both chip rows then refresh from
                        // state.
                        IconButton(
                            onClick = viewModel::swapCurrencies,
                        ) {
                            Text(
                                text = "⇄",
                                color = colors.accent,
                                style = PNRedesignTypography.sectionTitle,
                            )
                        }
                    }

                    // ═══ To ═══
                    Text(
                        text = stringResource(R.string.investor_to),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = PNRedesignTypography.blockName,
                    )
                    // Mirrors the From row: fromCurrency is excluded here, so the two sides always
                    // disable each other's choice.
                    CurrencyChips(
                        currencies = AMM_CURRENCIES,
                        selected = state.toCurrency,
                        excluded = state.fromCurrency,
                        onSelect = { viewModel.setToCurrency(it) },
                    )

                    // ═══ Preview ═══
                    PNRedesignBlock {
                        // The branch order sets priority: preview loading, then error, then a
                        // ready preview, then the prompt; an error therefore hides a preview even
                        // when hasCurrentPreview is true.
                        when {
                            state.isPreviewLoading -> {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                ) {
                                    PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(
                                        text = stringResource(R.string.investor_loading),
                                        color = colors.textMuted,
                                        style = PNRedesignTypography.hint,
                                    )
                                }
                            }

                            // Same key-to-string mapping as the snackbar effect; the elvis on the
                            // fallback only covers the nullable type of the re-read property and
                            // yields an empty text if error became null.
                            state.error != null -> {
                                Text(
                                    text = when (state.error) {
                                        "operation_outcome_unknown" -> errorOutcomeUnknown
                                        "request_not_sent" -> errorRequestNotSent
                                        "exchange_trading_paused" -> errorTradingPaused
                                        else -> state.error ?: ""
                                    },
                                    color = colors.error,
                                    style = PNRedesignTypography.label,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center,
                                )
                            }

                            // Shows rate, estimated output, fee and slippage; fee amount and asset
                            // are shown as given, while the estimate and slippage go through the
                            // formatters at the end of the file.
                            state.hasCurrentPreview -> {
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(6.dp),
                                ) {
                                    // Rate
                                    MetricRow(
                                        label = stringResource(R.string.investor_fx_rate),
                                        value = "1 ${state.fromCurrency} = ${state.rateText} ${state.toCurrency}",
                                    )

                                    // Estimated out
                                    MetricRow(
                                        label = stringResource(R.string.investor_estimated_out),
                                        value = "${formatQuoteAmount(state.estimatedReceiveText)} ${state.toCurrency}",
                                        valueColor = colors.success,
                                    )

                                    // Fee
                                    MetricRow(
                                        label = stringResource(R.string.investor_fee_label),
                                        value = "${state.feeAmount} ${state.feeAsset}",
                                    )

                                    // Slippage
                                    MetricRow(
                                        label = stringResource(R.string.exchange_slippage),
                                        value = formatBpsPercent(state.slippageBps),
                                    )
                                }
                            }

                            else -> {
                                // Shown whenever nothing is loading, there is no error and no
                                // current preview, such as an empty amount field.
                                Text(
                                    text = stringResource(R.string.investor_enter_amount),
                                    color = colors.textMuted,
                                    style = PNRedesignTypography.label,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }

                    // ═══ Quote staleness warning ═══
                    if (state.isRateStale) {
                        // Shown apart from the preview block, so a stale-rate warning can sit
                        // under a preview that is still displayed.
                        Text(
                            text = stringResource(R.string.investor_rate_stale),
                            color = colors.warning,
                            style = PNRedesignTypography.hint,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    // ═══ Convert button ═══
                    PNRedesignButton(
                        text = stringResource(R.string.investor_convert),
                        // Во время загрузки preview кнопка заблокирована
                        onClick = viewModel::convert,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = state.canConvert && !state.isConverting && !state.isPreviewLoading,
                        isLoading = state.isConverting || state.isPreviewLoading,
                    )

                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

                    // ═══ Conversion History ═══
                    // Показываем только если история загрузилась (или загружается).
                    if (state.isHistoryLoading) {
                        // While history loads, an indicator takes its place; after loading, an
                        // empty list shows nothing at all, not even the heading.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(PNRedesignSpacing.gapSmall),
                            contentAlignment = Alignment.Center,
                        ) {
                            PNRedesignLoadingIndicator()
                        }
                    } else if (state.history.isNotEmpty()) {
                        Text(
                            text = stringResource(R.string.investor_conversion_history),
                            color = colors.textSecondary,
                            style = PNRedesignTypography.sectionTitle,
                            modifier = Modifier.padding(vertical = PNRedesignSpacing.gapXSmall),
                        )
                        // Plain forEach inside the scrolling Column, so every history entry is
                        // composed at once rather than lazily.
                        state.history.forEach { item ->
                            ConversionHistoryItem(item = item)
                            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                        }
                    }

                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                }
            }
        }
    }
}

/** Delta-ориентированный запись в истории конвертаций. */
@Composable
private fun ConversionHistoryItem(item: ConversionHistoryDto) {
    // Each entry reads as a delta: the amount paid in the source currency in red with a minus sign
    // and the amount received in green with a plus sign.
    val colors = PNSemanticTheme.colors

    PNRedesignBlock {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(PNRedesignSpacing.gapSmall),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Левая часть: пара конвертации + дата
            Column {
                Text(
                    text = "${item.fromCurrency} → ${item.toCurrency}",
                    color = colors.textPrimary,
                    style = PNRedesignTypography.blockName,
                )
                // Keeps the first ten characters of createdAt, which for an ISO-8601 timestamp is
                // the year-month-day part; a shorter string is shown whole.
                val dateShort = item.createdAt.take(10)
                Text(
                    text = dateShort,
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint,
                )
            }
            // Правая часть: дельта-сумма
            Column(
                horizontalAlignment = Alignment.End,
            ) {
                // Six decimals with Locale.US and no grouping separators, unlike
                // formatQuoteAmount; for example 0.5 becomes "-0.500000".
                Text(
                    text = "-${String.format(java.util.Locale.US, "%.6f", item.fromAmount)} ${item.fromCurrency}",
                    color = colors.error,
                    style = PNRedesignTypography.label,
                )
                // Same format as the debit line, so both amounts in an entry line up to six
                // decimals.
                Text(
                    text = "+${String.format(java.util.Locale.US, "%.6f", item.toAmount)} ${item.toCurrency}",
                    color = colors.success,
                    style = PNRedesignTypography.label,
                )
            }
        }
    }
}

/**
 * Форматирует базисные пункты в читаемый процент.
 * 50 bps → "0.50%", 300 bps → "3.00%".
 */
private fun formatBpsPercent(bps: String): String {
    // Any text that is not a number, including an empty string, falls back to "0.00%" rather than
    // failing.
    val value = bps.toDoubleOrNull()
    return if (value != null) {
        // Divides by 100 because one basis point is a hundredth of a percent; for example "7"
        // gives 0.07 and prints "0.07%".
        String.format(Locale.US, "%.2f%%", value / 100.0)
    } else {
        "0.00%"
    }
}

/**
 * Форматирует строку суммы с точностью 6 знаков и тысячными разделителями.
 */
private fun formatQuoteAmount(bdString: String): String {
    // Parsing goes through Double, so digits beyond what a Double holds are rounded away before
    // formatting.
    val value = bdString.toDoubleOrNull()
    return if (value != null) {
        // Groups thousands with commas and pads to six decimals; for example "1234.5" becomes
        // "1,234.500000".
        String.format(Locale.US, "%,.6f", value)
    } else {
        // A non-numeric, non-blank string is shown unchanged, and only a blank one becomes
        // "0.000000".
        bdString.ifBlank { "0.000000" }
    }
}

/** Порядок валютных пар в Exchange AMM. */
private val AMM_CURRENCIES = listOf("BNB-BSC", "USDT-BSC", "PNODE-BSC", "PLEX-BSC")

/**
 * Draws one chip per currency in list order; a chip equal to excluded is disabled, and its onClick
 * also checks this, so onSelect never receives the excluded value. If selected is missing from the
 * list, no chip appears selected.
 */
@Composable
private fun CurrencyChips(
    currencies: List<String>,
    selected: String,
    excluded: String,
    onSelect: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        currencies.forEach { currency ->
            val isSelected = selected == currency
            // Both flags use plain string equality, so a chip can be selected and excluded at once
            // if the two currencies in state are equal.
            val isExcluded = excluded == currency

            PNRedesignChip(
                text = currency,
                selected = isSelected,
                onClick = { if (!isExcluded) onSelect(currency) },
                enabled = !isExcluded,
            )
        }
    }
}

/**
 * Puts the label at the left and the value at the right in hint style; the default value colour is
 * read from the theme at each call, and the estimated output row overrides it with the success
 * colour.
 */
@Composable
private fun MetricRow(label: String, value: String, valueColor: Color = PNSemanticTheme.colors.textPrimary) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = PNSemanticTheme.colors.textMuted, style = PNRedesignTypography.hint)
        Text(value, color = valueColor, style = PNRedesignTypography.hint)
    }
}
