/*
 * Renders the provider withdrawal form as a Compose column: an amount field with a Max button, a
 * destination address field, a fee preview, and a submit button. Every value shown is read from
 * the shared state holder, and every user action goes to a view model method, so input flows to
 * the view model and comes back through the state. The class only draws the form and never changes
 * the state itself. The message for closed testing is passed in by the caller.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Holds the view model, the observed state and a caller-supplied message so the content function
 * can be called from a ColumnScope without passing them in again.
 */
@Suppress("LongParameterList")
internal class ProviderWithdrawColumnContent(
    private val viewModel: ProviderWithdrawViewModel,
    private val state: State<ProviderWithdrawState>,
    private val closedTestingMessage: String,
) {
    /**
     * Declared as a ColumnScope extension, so it has to be called inside a parent Column; its own
     * Column is nested in that parent.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.provider_withdraw_bsc_section),
                style = PNRedesignTypography.sectionTitle,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Empty input is never flagged, so a blank field starts without an error; for
                // example "abc" with isAmountValid false turns the field red, while "" does not.
                val amountError = state.value.amountInput.isNotEmpty() && !state.value.isAmountValid
                OutlinedTextField(
                    value = state.value.amountInput,
                    onValueChange = viewModel::setAmount,
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.provider_withdraw_amount_label)) },
                    placeholder = { Text("0.00") },
                    supportingText = if (amountError) {
                        {
                            // The error is read inside the supporting-text lambda; if it is null
                            // or another subtype, the else branch shows an empty string.
                            val err = state.value.amountError
                            Text(
                                text = when (err) {
                                    is AmountError.BelowMinimum -> stringResource(
                                        R.string.provider_withdraw_min_amount,
                                        formatUsdc(err.min),
                                    )
                                    is AmountError.ExceedsAvailable -> stringResource(R.string.amount_exceeds_balance)
                                    is AmountError.Invalid -> stringResource(R.string.amount_invalid)
                                    else -> ""
                                },
                                color = PNSemanticTheme.colors.error,
                            )
                        }
                    } else null,
                    isError = amountError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Max is disabled when the available balance is zero or less; the view model
                // decides what amount it sets.
                TextButton(
                    onClick = viewModel::setMax,
                    enabled = state.value.available > 0,
                ) { Text(stringResource(R.string.max_action)) }
            }

            // Uses the same rule as the amount field: an empty address is not shown as invalid.
            val addressError = state.value.addressInput.isNotEmpty() && !state.value.isAddressValid
            OutlinedTextField(
                value = state.value.addressInput,
                onValueChange = viewModel::setAddress,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.provider_withdraw_address_label)) },
                placeholder = { Text(stringResource(R.string.provider_withdraw_address_placeholder)) },
                supportingText = if (addressError) {
                    { Text(stringResource(R.string.provider_withdraw_address_invalid)) }
                } else null,
                isError = addressError,
                singleLine = true,
            )

            // Fee preview, shown only for a valid amount.
            if (state.value.amountInput.isNotEmpty() && state.value.isAmountValid) {
                // This block appears only when the amount is non-empty and valid, the same test as
                // the amount error but negated, so the preview and the amount error never show
                // together.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The branches are checked in order, so loading wins over an error and an
                    // error wins over a finished preview; if none matches, the column stays empty.
                    when {
                        state.value.isPreviewLoading -> Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PNLoadingIndicator()
                            Text(
                                text = stringResource(R.string.provider_withdraw_preview_loading),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.hint,
                            )
                        }
                        // Only the exact error code "withdrawals_closed_testing" shows the
                        // caller's message; any other non-null code shows the generic unavailable
                        // text.
                        state.value.previewError != null -> Text(
                            text = if (state.value.previewError == "withdrawals_closed_testing") {
                                closedTestingMessage
                            } else {
                                stringResource(R.string.provider_withdraw_preview_unavailable)
                            },
                            color = PNSemanticTheme.colors.error,
                            style = PNRedesignTypography.hint,
                        )
                        // hasCurrentPreview decides whether the fee and net amounts are shown, so
                        // a preview the state does not flag as current is never displayed.
                        state.value.hasCurrentPreview -> {
                            FeeRow(
                                label = stringResource(
                                    R.string.provider_withdraw_fee_label_percent,
                                    formatPercent(state.value.previewFeePercent),
                                ),
                                value = state.value.feeAmount,
                                valueColor = PNSemanticTheme.colors.textSecondary,
                            )
                            FeeRow(
                                label = stringResource(R.string.provider_withdraw_you_receive),
                                value = state.value.netAmount,
                                valueColor = PNSemanticTheme.colors.success,
                            )
                        }
                    }
                }
            }

            // Whether the button is enabled depends only on canSubmit; the button itself does not
            // check for invalid fields or a submission already in progress.
            Button(
                onClick = viewModel::submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.value.canSubmit,
            ) {
                // While a submission is running, the label is replaced by an indicator plus
                // progress text instead of the normal button text.
                if (state.value.isSubmitting) {
                    // The description is read here because stringResource is composable and cannot
                    // be called inside the non-composable semantics block below.
                    val a11yLabel = stringResource(R.string.a11y_provider_withdraw_submitting)
                    PNLoadingIndicator(
                        modifier = Modifier.semantics { contentDescription = a11yLabel },
                    )
                    // The horizontal padding of 4.dp on each side leaves about an 8.dp gap between
                    // the indicator and the text.
                    Spacer(modifier = Modifier.padding(horizontal = 4.dp))
                    Text(stringResource(R.string.provider_withdraw_submitting))
                } else {
                    Text(stringResource(R.string.provider_withdraw_button))
                }
            }
        }
    }
}
