/*
 * Renders the provider withdrawal screen from the view model's state. It shows the available
 * balance, the withdrawal form, and the withdrawal history, with a spinner in place of the history
 * while it loads. Two LaunchedEffect blocks turn a success or error message in the state into a
 * snackbar, then call dismissMessages once the snackbar is gone. The helpers below format amounts
 * with four decimals and percentages with up to two, always with Locale.US so the decimal
 * separator is a dot on every device.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun ProviderWithdrawScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ProviderWithdrawViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state value recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so a snackbar that is showing or queued
    // survives state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // Restarts whenever actionSuccess changes. showSnackbar suspends until the snackbar is
    // dismissed or times out, so dismissMessages runs only afterwards. If the key changes first,
    // the coroutine is cancelled and that call is skipped.
    LaunchedEffect(state.actionSuccess) {
        state.actionSuccess?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissMessages()
        }
    }

    // Resolved here because stringResource is composable and cannot be called inside the effect's
    // coroutine.
    val outcomeUnknownText = stringResource(R.string.provider_withdraw_outcome_unknown)
    val notSentText = stringResource(R.string.provider_withdraw_not_sent)
    val closedForTestingText = stringResource(R.string.provider_withdraw_closed_testing)
    LaunchedEffect(state.actionError) {
        state.actionError?.let { error ->
            // Known error codes map to localized messages; anything else is shown as-is.
            val errorText = when (error) {
                "request_not_sent" -> notSentText
                "withdrawals_closed_testing" -> closedForTestingText
                "operation_outcome_unknown" -> outcomeUnknownText
                else -> error
            }
            // outcomeUnknown is not an effect key and is read when the effect runs. For example,
            // "operation_outcome_unknown" with outcomeUnknown true shows a long snackbar, while
            // "request_not_sent" with it false shows a short one.
            snackbarHostState.showSnackbar(
                message = errorText,
                duration = if (state.outcomeUnknown) {
                    SnackbarDuration.Long
                } else {
                    SnackbarDuration.Short
                },
            )
            // Like the success path, this runs only after the snackbar has left the screen.
            viewModel.dismissMessages()
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(com.raldenor.core.common.R.string.provider_withdraw_title),
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding.sanitizedPaddingValues())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        ) {
            AvailableBalanceBlock(viewModel, state)
            // Gets the same localized closed-for-testing text that the error snackbar uses.
            WithdrawFormBlock(viewModel, state, closedForTestingText)

            // While loading, the spinner replaces the history. An empty history that is not
            // loading renders nothing.
            if (state.isHistoryLoading) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    PNLoadingIndicator()
                }
            } else if (state.history.isNotEmpty()) {
                WithdrawalHistoryBlock(state)
            }

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        }
    }
}

/**
 * Returns an empty string for null. Otherwise it rounds to two decimals, then strips trailing
 * zeros and a bare dot. For example, 12.50 becomes "12.50" then "12.5", and 7.0 becomes "7.00",
 * then "7.", then "7".
 */
internal fun formatPercent(value: Double?): String {
    if (value == null) return ""
    val formatted = "%.2f".format(java.util.Locale.US, value)
    return formatted.trimEnd('0').trimEnd('.')
}

/**
 * Puts the label on the left and the amount on the right, with four decimals and the PNODE unit.
 * For example, 1.5 becomes "1.5000 PNODE".
 */
@Composable
internal fun BalanceRow(
    label: String,
    value: Double,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Text(
            text = String.format(
                java.util.Locale.US,
                "%.4f PNODE",
                value,
            ),
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * Same layout as BalanceRow, but uses the smaller hint style and a value color chosen by the
 * caller.
 */
@Composable
internal fun FeeRow(
    label: String,
    value: Double,
    valueColor: Color,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Text(
            text = String.format(
                java.util.Locale.US,
                "%.4f PNODE",
                value,
            ),
            style = PNRedesignTypography.hint,
            color = valueColor,
        )
    }
}

@Composable
internal fun WithdrawalHistoryItem(
    item: ProviderWithdrawalItem,
) {
    // "pending" has no color of its own here, so it falls through to textSecondary along with any
    // unknown status.
    val statusColor = when (item.status) {
        "completed" -> PNSemanticTheme.colors.success
        "broadcasting" -> PNSemanticTheme.colors.warning
        "failed" -> PNSemanticTheme.colors.error
        else -> PNSemanticTheme.colors.textSecondary
    }

    // A status without a localized string is shown as the raw value from the item.
    val statusText = when (item.status) {
        "completed" -> stringResource(com.raldenor.core.common.R.string.provider_withdrawal_status_completed)
        "pending" -> stringResource(com.raldenor.core.common.R.string.provider_withdrawal_status_pending)
        "broadcasting" -> stringResource(com.raldenor.core.common.R.string.provider_withdrawal_status_broadcasting)
        "failed" -> stringResource(com.raldenor.core.common.R.string.provider_withdrawal_status_failed)
        else -> item.status
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = 6.dp,
                horizontal = 0.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the amount all leftover width, so the status text keeps its natural
            // size at the right edge.
            Text(
                text = String.format(
                    java.util.Locale.US,
                    "%.4f PNODE",
                    item.amount,
                ),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = statusText,
                style = PNRedesignTypography.hint,
                color = statusColor,
            )
        }

        // The net amount is formatted to four decimals first, then inserted into the string
        // resource's placeholder.
        Text(
            text = stringResource(
                com.raldenor.core.common.R.string.provider_withdrawal_history_net_amount,
                String.format(java.util.Locale.US, "%.4f", item.netAmount),
            ),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )

        // Shows the first 10 and last 6 characters around an ellipsis. For example, a 42-character
        // address is displayed as 17 characters.
        Text(
            text = item.walletAddress.take(10) + "…" + item.walletAddress.takeLast(6),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textMuted,
        )

        // A null or empty errorMessage adds no row at all.
        item.errorMessage.takeUnless { it.isNullOrEmpty() }?.let { errorText ->
            Text(
                text = errorText,
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.error,
            )
        }
    }
}
