/*
 * Shows the balance section of the provider withdraw screen inside a column owned by the caller.
 * Each recomposition reads the shared withdraw state and shows one of three states: a spinner
 * while loading, the error with a retry button, or the earned, withdrawn and available figures.
 * The retry button calls back into the view model to reload the balance, which then feeds new
 * state to this section.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import java.util.Locale

/**
 * Extends ColumnScope, so it can only be called inside a Column, and it reads state through the
 * State holder so that any change to it recomposes the section.
 */
@Composable
internal fun ColumnScope.ProviderWithdrawBalanceContent(
    viewModel: ProviderWithdrawViewModel,
    state: State<ProviderWithdrawState>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.provider_withdraw_balance_section),
            style = PNRedesignTypography.sectionTitle,
        )
        // Branch order matters: loading is checked first, so a leftover error stays hidden while a
        // reload is running.
        when {
            state.value.isBalanceLoading -> Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                PNLoadingIndicator()
            }

            // Reading through the state.value getter blocks a smart cast to non-null, so the text
            // below falls back with orEmpty even though this branch already knows the error is
            // set.
            state.value.balanceError != null -> {
                Text(
                    text = state.value.balanceError.orEmpty(),
                    color = PNSemanticTheme.colors.error,
                    style = PNRedesignTypography.infoNote,
                )
                // Retry reloads the balance through the view model, and the result reaches this
                // section only through the updated state.
                TextButton(
                    onClick = { viewModel.loadBalance() },
                ) {
                    Text(
                        text = stringResource(R.string.provider_withdraw_retry_balance),
                        color = PNSemanticTheme.colors.accent,
                    )
                }
            }

            else -> {
                BalanceRow(
                    label = stringResource(R.string.provider_withdraw_total_earned),
                    value = state.value.totalEarned,
                )
                BalanceRow(
                    label = stringResource(R.string.provider_withdraw_withdrawn),
                    value = state.value.withdrawn,
                )
                HorizontalDivider(color = PNSemanticTheme.colors.surface)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.provider_withdraw_available),
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Locale.US keeps a dot as the decimal separator on any device, and %.4f pads
                    // or rounds to four places, so 12.5 shows as "12.5000 PNODE" and 1.23456 as
                    // "1.2346 PNODE".
                    Text(
                        text = String.format(Locale.US, "%.4f PNODE", state.value.available),
                        color = PNSemanticTheme.colors.accent,
                        style = PNRedesignTypography.number,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
