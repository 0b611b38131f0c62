/*
 * Renders an investor position card and the renew and upgrade dialogs it can lead to. PositionCard
 * works out the time left, the elapsed fraction and the renew eligibility from the date part of
 * the position's ISO strings. Its buttons only hand the position id, share and expiry string to
 * callbacks, and those values match the parameters of RenewPositionDialog and
 * UpgradePositionDialog. RenewPositionDialog keeps its choices in local remembered state, prices
 * them from InvestorCabinetViewModel's pricing flow and submits through renewPosition with a
 * result callback. UpgradePositionDialog is driven by UpgradePositionViewModel state: it
 * initialises the position once per id, then shows one of three steps chosen by state flags.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignBoldLabel
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignSpacer
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.icon.PNIcons
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.InvestorPositionDto
import com.raldenor.feature.investor_cabinet.InvestorCabinetViewModel
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

private const val FALLBACK_BASE_RATE_USD = 1987.0

/**
 * Card for one position. It shows the share, the status, the time remaining and a lifetime
 * progress bar. It shows Buy More and Upgrade only for ACTIVE positions, and shows Renew whenever
 * the button row is visible. All date math uses LocalDate.now() at first composition. The
 * remembered values are keyed on the date strings only, so they are not recomputed when the day
 * changes while the card stays composed.
 */
@Composable
fun PositionCard(
    position: InvestorPositionDto,
    onBuyMore: () -> Unit,
    onUpgradeClick: (positionId: String, sharePercent: Double, expiresAtIso: String) -> Unit = { _, _, _ -> },
    onRenewClick: (positionId: String, sharePercent: Double, expiresAtIso: String) -> Unit = { _, _, _ -> },
) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val pnColors = LocalPNRedesignColors.current
    val isDark = pnColors.isDark

    // Both checks ignore case. Any status other than these two counts as neither active nor
    // expired, so it gets no Buy More or Upgrade and relies on the date rule for Renew.
    val isActive = position.safeStatus.equals("ACTIVE", ignoreCase = true)
    val isExpired = position.safeStatus.equals("EXPIRED", ignoreCase = true)

    // Time remaining: "N/A" when unknown, null once expired
    val remaining = remember(position.expiresAt) {
        // A missing expiry gives "N/A", while null is kept to mean expired. Only the first ten
        // characters are parsed, the yyyy-MM-dd part, so any time or zone suffix is ignored.
        val exp = position.expiresAt ?: return@remember "N/A"
        try {
            val expDate = LocalDate.parse(exp.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val today = LocalDate.now()
            val days = ChronoUnit.DAYS.between(today, expDate)
            // A zero day count means the position expires today, and it already counts as expired
            // here. daysLeft below treats the same zero as still renewable.
            if (days <= 0) return@remember null // expired
            // Years are 365 days and months are 30 days, not calendar units. Example: 400 days
            // gives y=1, m=35/30=1, d=35%30=5, which reads "1y 1m 5d". 20 days gives just "20d",
            // because zero parts other than days are skipped.
            val y = days / 365
            val m = (days % 365) / 30
            val d = (days % 365) % 30
            buildString {
                if (y > 0) append("${y}y ")
                if (m > 0) append("${m}m ")
                append("${d}d")
            }.trim()
        } catch (_: Exception) {
            "N/A"
        }
    }

    // Progress bar: lifetime elapsed fraction
    val progressFraction = remember(position.startDate, position.expiresAt) {
        // A missing start or end gives an empty bar rather than an error. The same goes for an
        // unparseable date, caught below.
        val start = position.startDate ?: return@remember 0f
        val end = position.expiresAt ?: return@remember 0f
        try {
            val startDate = LocalDate.parse(start.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val endDate = LocalDate.parse(end.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val today = LocalDate.now()
            // Clamping to at least one day avoids dividing by zero when start equals end or end
            // comes before start. Elapsed is clamped into 0..total, so the fraction stays in 0..1.
            // Example: 200 total days with 50 elapsed gives 0.25.
            val totalDays = ChronoUnit.DAYS.between(startDate, endDate).coerceAtLeast(1)
            val elapsed = ChronoUnit.DAYS.between(startDate, today).coerceIn(0, totalDays)
            elapsed.toFloat() / totalDays.toFloat()
        } catch (_: Exception) {
            0f
        }
    }

    // Days left for renew button visibility
    val daysLeft = remember(position.expiresAt) {
        // Raw signed day count until expiry, negative once past. It is null when the expiry is
        // missing or unparseable, and null makes the position ineligible by date.
        val exp = position.expiresAt ?: return@remember null
        try {
            val expDate = LocalDate.parse(exp.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            ChronoUnit.DAYS.between(LocalDate.now(), expDate)
        } catch (_: Exception) {
            null
        }
    }
    // An EXPIRED status alone makes the position eligible, whatever the dates say. Otherwise it
    // needs 0 to 30 days left. Example: 30 days qualifies, 31 does not, and -3 does not unless the
    // status is EXPIRED.
    val isRenewEligible = if (isExpired) true else daysLeft != null && daysLeft in 0..30

    // The outer stroke switches with the theme: the basic stroke on dark, the accent stroke on
    // light.
    val outerBrush: Brush = if (isDark) strokes.basic else strokes.accent

    PNRedesignBlock(strokeBrush = outerBrush) {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Row 1: share percent (left) + status (right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Locale.US fixes the decimal point as "." on every device. Four decimals are
                // always shown, so 0.5 renders as "0.5000%".
                Text(
                    text = "${String.format(Locale.US, "%.4f", position.sharePercent)}%",
                    style = PNRedesignTypography.number,
                    color = semantic.accent,
                    fontWeight = FontWeight.Bold,
                )
                // Only ACTIVE gets a localized label and the success colour. Every other status,
                // including EXPIRED, shows the raw server string in the error colour.
                Text(
                    text = if (isActive) stringResource(R.string.investor_status_active) else position.safeStatus,
                    style = PNRedesignTypography.hint,
                    color = if (isActive) semantic.success else semantic.error,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Row 2: time remaining
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // A null result from the date math shows the localized expired label. "N/A" is
                // passed through unchanged.
                val remainingText = remaining ?: stringResource(R.string.investor_status_expired)
                Text(
                    text = stringResource(R.string.investor_remaining, remainingText),
                    style = PNRedesignTypography.infoNote,
                    color = semantic.textSecondary,
                )

            }

            // Progress bar
            LinearProgressIndicator(
                progress = { progressFraction.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PNRedesignSpacing.gapXSmall),
                color = semantic.accent,
                trackColor = semantic.surfaceHover,
            )

            // Buttons row
            if (isActive || isRenewEligible) {
                // The row appears for active or renew-eligible positions. Renew sits outside the
                // isActive branch, so an active position always shows Renew, even with more than
                // 30 days left. Each visible button gets weight 1f and the widths are shared
                // equally.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Buy More — ONLY when Active
                    if (isActive) {
                        // onBuyMore is passed straight through and gets no position data.
                        PNRedesignButton(
                            text = stringResource(R.string.investor_buy_more),
                            onClick = onBuyMore,
                            modifier = Modifier.weight(1f),
                            size = PNRedesignButtonSize.Sm,
                        )
                        // A tap does nothing when the position has no id. A missing expiry is sent
                        // as an empty string, which the receiving dialog gets as its expiresAt.
                        PNRedesignOutlinedButton(
                            text = stringResource(R.string.investor_upgrade_share),
                            onClick = {
                                position.id?.let { posId ->
                                    onUpgradeClick(posId, position.sharePercent, position.expiresAt ?: "")
                                }
                            },
                            modifier = Modifier.weight(1f),
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                    // Renew — whenever the buttons row is shown
                    PNRedesignButton(
                        text = stringResource(R.string.investor_renew),
                        onClick = {
                            position.id?.let { posId ->
                                onRenewClick(posId, position.sharePercent, position.expiresAt ?: "")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }
    }
}

// Investor-level burn warning banner
@Suppress("unused")
@Composable
private fun BurnBanner(units: String) {
    // Warning strip with an error-to-warning gradient fill and border, clipped to a 10dp rounded
    // shape.
    val semantic = PNSemanticTheme.colors
    val shape = RoundedCornerShape(10.dp)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        semantic.error.copy(alpha = 0.30f),
                        semantic.warning.copy(alpha = 0.40f),
                    ),
                ),
            )
            .border(
                width = 1.dp,
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        semantic.error.copy(alpha = 0.85f),
                        semantic.warning.copy(alpha = 0.70f),
                    ),
                ),
                shape = shape,
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                imageVector = PNIcons.Warning,
                contentDescription = null,
                tint = semantic.error,
                modifier = Modifier.size(15.dp),
            )
            PNRedesignSpacer(PNRedesignSpacing.gapXSmall)
            // The label bolds the "$units MEFI" fragment in the error colour, so the localized
            // text must contain exactly that substring for the bold part to match.
            PNRedesignBoldLabel(
                text = stringResource(R.string.investor_burn_warning, units),
                parts = listOf("$units MEFI"),
                regularColor = semantic.textPrimary,
                boldColor = semantic.error,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ---- Renew dialog ----

@Composable
fun RenewPositionDialog(
    positionId: String,
    sharePercent: Double,
    currentExpiresAt: String,
    onDismiss: () -> Unit,
    viewModel: InvestorCabinetViewModel = hiltViewModel(),
) {
    // Renew dialog. The user picks 1 to 7 years and one of two currencies, sees a cost preview and
    // a new end date, and submits through the view model. Closing is blocked while a request is in
    // flight.
    val semantic     = PNSemanticTheme.colors
    // stringResource is composable, so the generic error is resolved here. The non-composable
    // result callback below cannot call it.
    val errorGeneric = stringResource(R.string.investor_renew_error_generic)
    // These choices live only in this composition. Reopening the dialog resets them to 1 year,
    // PNODE, idle and no error.
    var selectedYears by remember { mutableStateOf(1) }
    var selectedCcy   by remember { mutableStateOf("PNODE") }
    var isSubmitting  by remember { mutableStateOf(false) }
    var error         by remember { mutableStateOf<String?>(null) }

    // Live pricing from the view model
    val pricingResponse by viewModel.pricing.collectAsStateWithLifecycle()

    // Cost: share_percent × base_rate_usd × multiplier for the chosen period.
    // Falls back to a base rate of 1987.0 and a multiplier of 1.0 while pricing is not loaded.
    val costUsd = remember(selectedYears, sharePercent, pricingResponse) {
        // Cost is sharePercent × base rate × the multiplier whose years equal the selection.
        // Example: share 0.5 with the 1987.0 fallback and no multiplier gives 0.5 × 1987.0 × 1.0 =
        // 993.5. A loaded multiplier of 2.0 would double that. With no matching entry, the
        // multiplier stays 1.0 even after pricing has loaded.
        val baseRate = pricingResponse?.baseRateUsd ?: 1987.0
        val mult     = pricingResponse
            ?.safeMultipliers
            ?.firstOrNull { it.years == selectedYears }
            ?.multiplier
            ?: 1.0
        sharePercent * baseRate * mult
    }

    // The new end date counts from today, not from the current expiry. It is recomputed only when
    // the selected years change.
    val newEndDate = remember(selectedYears) {
        val end = LocalDate.now().plusYears(selectedYears.toLong())
        end.format(DateTimeFormatter.ISO_LOCAL_DATE)
    }

    // Outside taps and Cancel are ignored while a request is in flight, so the callback always
    // lands on a live dialog state.
    PNRedesignDialog(
        title              = { Text(stringResource(R.string.investor_renew)) },
        onDismissRequest   = { if (!isSubmitting) onDismiss() },
        confirmButton      = {
            PNRedesignButton(
                text           = stringResource(R.string.investor_renew),
                onClick        = {
                    if (!isSubmitting) {
                        // The flag is set before the call, so a second tap before the callback
                        // does nothing. The old error is cleared so a retry starts clean.
                        isSubmitting = true
                        error        = null
                        viewModel.renewPosition(positionId, selectedYears, selectedCcy) { ok, msg ->
                            isSubmitting = false
                            // Success closes the dialog. On failure the server message is shown,
                            // or the generic text when the message is null.
                            if (ok) { onDismiss() } else { error = msg ?: errorGeneric }
                        }
                    }
                },
                isLoading      = isSubmitting,
                modifier       = Modifier.fillMaxWidth(),
                size           = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton      = {
            PNRedesignOutlinedButton(
                text           = stringResource(android.R.string.cancel),
                onClick        = { if (!isSubmitting) onDismiss() },
                size           = PNRedesignButtonSize.Sm,
            )
        },
        text = {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // The share is passed as a raw Double, so the string resource's own format specifier
            // decides how many decimals it shows.
            Text(
                text  = stringResource(R.string.investor_upgrade_current_share, sharePercent),
                color = semantic.textSecondary,
                style = PNRedesignTypography.infoNote,
            )

            Text(
                text  = stringResource(R.string.investor_renew_duration_label),
                color = semantic.textMuted,
                style = PNRedesignTypography.hint,
            )
            // One button per year from 1 to 7, all equally weighted. The selected year is drawn as
            // a filled button and the rest as outlined ones.
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                (1..7).forEach { years ->
                    val label = "$years"
                    if (selectedYears == years) {
                        PNRedesignButton(
                            text     = label,
                            onClick  = { selectedYears = years },
                            modifier = Modifier.weight(1f),
                            size     = PNRedesignButtonSize.Sm,
                        )
                    } else {
                        PNRedesignOutlinedButton(
                            text     = label,
                            onClick  = { selectedYears = years },
                            modifier = Modifier.weight(1f),
                            size     = PNRedesignButtonSize.Sm,
                        )
                    }
                }
            }

            Text(
                text  = stringResource(R.string.investor_renew_currency_label),
                color = semantic.textMuted,
                style = PNRedesignTypography.hint,
            )
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                // The literal codes are the values sent to renewPosition. The label shown and the
                // value submitted are the same string.
                listOf("PNODE", "USDT-BSC").forEach { ccy ->
                    if (selectedCcy == ccy) {
                        PNRedesignButton(
                            text     = ccy,
                            onClick  = { selectedCcy = ccy },
                            modifier = Modifier.weight(1f),
                            size     = PNRedesignButtonSize.Sm,
                        )
                    } else {
                        PNRedesignOutlinedButton(
                            text     = ccy,
                            onClick  = { selectedCcy = ccy },
                            modifier = Modifier.weight(1f),
                            size     = PNRedesignButtonSize.Sm,
                        )
                    }
                }
            }

            // Cost preview
            Text(
                text  = stringResource(R.string.investor_renew_cost_preview, costUsd, selectedYears),
                color = semantic.textSecondary,
                style = PNRedesignTypography.infoNote,
            )
            // The date appears in ISO yyyy-MM-dd form, not in a locale-specific format.
            Text(
                text  = stringResource(R.string.investor_renew_new_end_date, newEndDate),
                color = semantic.textSecondary,
                style = PNRedesignTypography.hint,
            )

            // The error line stays until the next submit clears it. Changing years or currency
            // does not clear it.
            error?.let { msg ->
                Text(msg, color = semantic.error, style = PNRedesignTypography.hint)
            }
        }
        },
    )
}

// Upgrade position dialog: loads the position, shows the retry and confirm steps, and lets
// the investor pick a currency and an extra share amount.

@Composable
fun UpgradePositionDialog(
    positionId: String,
    currentSharePercent: Double,
    expiresAt: String,
    onDismiss: () -> Unit,
    vm: UpgradePositionViewModel = hiltViewModel()
) {
    // Upgrade dialog. All state comes from the view model's state flow. The dialog picks one of
    // three views in priority order: the unconfirmed-retry dialog, then the confirm step, then the
    // input form.
    val state by vm.state.collectAsStateWithLifecycle()
    val colors = PNSemanticTheme.colors

    // Keyed on positionId only, so initPosition runs once per position. Later changes to the share
    // or expiry arguments do not call it again.
    LaunchedEffect(positionId) {
        vm.initPosition(positionId, currentSharePercent, expiresAt)
    }

    // Keyed on the success flag, so the dialog closes as soon as the view model reports success. A
    // flag that is already true on entry closes it at once.
    LaunchedEffect(state.upgradeSuccess) {
        if (state.upgradeSuccess) onDismiss()
    }

    // The retry prompt replaces the whole dialog. The early return keeps the confirm and form
    // dialogs out of composition while it is up.
    if (state.showUnconfirmedRetryDialog) {
        UnconfirmedRetryDialog(
            isChecking = state.isCheckingUnconfirmed,
            onRetry = vm::confirmUnconfirmedRetry,
            onDismiss = vm::dismissUnconfirmedRetry
        )
        return
    }

    // Confirmation step, reached through vm::showConfirm from the form. Dismissing it hands
    // control back to the view model rather than closing the whole upgrade flow.
    if (state.showConfirmDialog) {
        PNRedesignDialog(
            onDismissRequest = vm::dismissConfirm,
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.investor_confirm),
                    onClick = vm::confirmUpgrade,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Sm,
                    isLoading = state.isUpgrading
                )
            },
            dismissButton = {
                PNRedesignOutlinedButton(
                    text = stringResource(android.R.string.cancel),
                    onClick = vm::dismissConfirm,
                    size = PNRedesignButtonSize.Sm
                )
            },
            title = { },
            text = {
                val additional = state.additionalShareText.toDoubleOrNull() ?: 0.0
                Text(
                    text = stringResource(
                        R.string.investor_upgrade_confirm_text,
                        additional,
                        state.calculatedCostCrypto,
                        state.selectedCurrency
                    ),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.infoNote
                )
            }
        )
        return
    }

    // Input form. The action button only advances to the confirm step through showConfirm. It is
    // enabled only when the view model says the balance covers the cost and the crypto cost is
    // above zero.
    PNRedesignDialog(
        onDismissRequest = { if (!state.isUpgrading) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.investor_upgrade_title),
                onClick = vm::showConfirm,
                modifier = Modifier.fillMaxWidth(),
                size = PNRedesignButtonSize.Sm,
                enabled = state.canAfford && state.calculatedCostCrypto > 0,
                isLoading = state.isLoading || state.isUpgrading
            )
        },
        dismissButton = {
            PNRedesignOutlinedButton(
                text = stringResource(android.R.string.cancel),
                onClick = onDismiss,
                size = PNRedesignButtonSize.Sm
            )
        },
        title = { },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.investor_upgrade_current_share, currentSharePercent),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.infoNote
                )

                // Raw text goes to the view model, which owns parsing and cost. Input is locked
                // while loading or upgrading so the price cannot change mid-request.
                PNRedesignTextField(
                    value = state.additionalShareText,
                    onValueChange = vm::setAdditionalShare,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.investor_upgrade_additional_hint),
                    enabled = !state.isLoading && !state.isUpgrading,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                // The preview shows only once something is typed. Unparseable input counts as 0.0,
                // so the new share equals the current one. Example: current 1.25 with "0.5" typed
                // shows 1.75.
                if (state.additionalShareText.isNotEmpty()) {
                    val additional = state.additionalShareText.toDoubleOrNull() ?: 0.0
                    val newShare = currentSharePercent + additional
                    Text(
                        text = stringResource(R.string.investor_upgrade_new_share, currentSharePercent, newShare),
                        color = colors.accent,
                        style = PNRedesignTypography.hint
                    )
                }

                Text(
                    text = stringResource(R.string.investor_payment_currency),
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top
                ) {
                    // Selecting a currency goes through vm.setCurrency. The highlighted button
                    // follows state.selectedCurrency rather than a local value.
                    listOf("PNODE", "USDT-BSC").forEach { currency ->
                        if (state.selectedCurrency == currency) {
                            PNRedesignButton(
                                text = currency,
                                onClick = { vm.setCurrency(currency) },
                                modifier = Modifier.weight(1f),
                                size = PNRedesignButtonSize.Sm
                            )
                        } else {
                            PNRedesignOutlinedButton(
                                text = currency,
                                onClick = { vm.setCurrency(currency) },
                                modifier = Modifier.weight(1f),
                                size = PNRedesignButtonSize.Sm
                            )
                        }
                    }
                }

                // Cost and balance lines stay hidden until the USD cost is positive. The balance
                // turns green or red to match canAfford, the same flag that gates the button.
                if (state.calculatedCostUsd > 0) {
                    Text(
                        text = stringResource(
                            R.string.investor_upgrade_cost,
                            state.calculatedCostUsd,
                            state.calculatedCostCrypto,
                            state.selectedCurrency
                        ),
                        color = colors.textSecondary,
                        style = PNRedesignTypography.infoNote
                    )
                    Text(
                        text = stringResource(
                            R.string.investor_upgrade_balance,
                            state.selectedCurrencyBalance,
                            state.selectedCurrency
                        ),
                        color = if (state.canAfford) colors.success else colors.error,
                        style = PNRedesignTypography.hint
                    )
                }

                // Two known error codes map to localized messages. Any other error string is shown
                // exactly as the view model holds it.
                state.error?.let { err ->
                    Text(
                        text = when (err) {
                            "operation_outcome_unknown" -> stringResource(R.string.investor_upgrade_outcome_unknown)
                            "request_not_sent" -> stringResource(R.string.investor_request_not_sent)
                            else -> err
                        },
                        color = colors.error,
                        style = PNRedesignTypography.hint
                    )
                }
            }
        }
    )
}
