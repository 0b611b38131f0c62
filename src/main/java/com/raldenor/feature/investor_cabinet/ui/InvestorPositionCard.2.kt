package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.InvestorCabinetViewModel
import com.raldenor.feature.investor_cabinet.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// ---- Renew dialog ----

@Composable
fun RenewPositionDialog(
    positionId: String,
    sharePercent: Double,
    currentExpiresAt: String,
    onDismiss: () -> Unit,
    viewModel: InvestorCabinetViewModel = hiltViewModel(),
) {
    val semantic     = PNSemanticTheme.colors
    // Resolved here because stringResource can only be called during composition, not inside the
    // renew callback.
    val errorGeneric = stringResource(R.string.investor_renew_error_generic)
    // Kept within 1..7, the only periods the duration row offers.
    var selectedYears by remember { mutableStateOf(1) }
    // This must match one of the codes offered in the currency row, or no button shows as
    // selected.
    var selectedCcy   by remember { mutableStateOf("PNODE") }
    var isSubmitting  by remember { mutableStateOf(false) }
    var error         by remember { mutableStateOf<String?>(null) }

    // Live pricing from the view model
    val pricingResponse by viewModel.pricing.collectAsStateWithLifecycle()

    // Cost: share_percent × base_rate_usd × multiplier for the chosen period.
    // Falls back to a base rate of 1987.0 and a multiplier of 1.0 while pricing is not loaded.
    val costUsd = remember(selectedYears, sharePercent, pricingResponse) {
        // Example: a sharePercent of 0.5 with the fallback rate and a multiplier of 1.0 gives 0.5
        // × 1987.0 × 1.0 = 993.5 USD.
        val baseRate = pricingResponse?.baseRateUsd ?: 1987.0
        // If the loaded pricing has no entry for the selected years, the multiplier falls back to
        // 1.0, so the preview shows the one-year-style cost.
        val mult     = pricingResponse
            ?.safeMultipliers
            ?.firstOrNull { it.years == selectedYears }
            ?.multiplier
            ?: 1.0
        sharePercent * baseRate * mult
    }

    // Counted from today's date on the device clock, and recomputed only when the period changes.
    // For example, choosing 3 gives today plus three years in yyyy-MM-dd form.
    val newEndDate = remember(selectedYears) {
        val end = LocalDate.now().plusYears(selectedYears.toLong())
        end.format(DateTimeFormatter.ISO_LOCAL_DATE)
    }

    // While a request is in flight the dialog cannot be closed, so the callback always lands on a
    // live dialog.
    PNRedesignDialog(
        title              = { Text(stringResource(R.string.investor_renew)) },
        onDismiss          = { if (!isSubmitting) onDismiss() },
        confirmButton      = {
            PNRedesignButton(
                text           = stringResource(R.string.investor_renew),
                onClick        = {
                    if (!isSubmitting) {
                        // Set before the request so repeat taps, Cancel and outside dismiss are
                        // all ignored until the callback clears it.
                        isSubmitting = true
                        // Clears the previous failure so a stale message is not shown during a
                        // retry.
                        error        = null
                        viewModel.renewPosition(positionId, selectedYears, selectedCcy) { ok, msg ->
                            isSubmitting = false
                            // A failure with no message shows the generic text, and the dialog
                            // stays open so the user can retry.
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
                modifier       = Modifier.fillMaxWidth(),
                size           = PNRedesignButtonSize.Sm,
            )
        },
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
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
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                (1..7).forEach { years ->
                    val label = "$years"
                    // The selected option is drawn filled and the rest outlined. Weight 1f splits
                    // the row into equal widths.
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
                // These codes are passed unchanged to renewPosition as the chosen currency.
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
            Text(
                text  = stringResource(R.string.investor_renew_new_end_date, newEndDate),
                color = semantic.textSecondary,
                style = PNRedesignTypography.hint,
            )

            error?.let { msg ->
                Text(msg, color = semantic.error, style = PNRedesignTypography.hint)
            }
        }
    }
}
