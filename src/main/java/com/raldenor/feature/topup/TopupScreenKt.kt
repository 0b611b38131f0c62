package com.raldenor.feature.topup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun topupStateValue(state: State<TopupState>): TopupState = state.value

private fun launchSnackbarMessage(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    // showSnackbar suspends until the snackbar is dismissed, so it runs in its own coroutine to
    // keep the caller from waiting.
    scope.launch {
        snackbarHostState.showSnackbar(message)
    }
}

@Composable
private fun StepIndicator(currentStep: TopupStep) {
    val steps = TopupStep.entries
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        steps.forEachIndexed { index, step ->
            val isCurrent = step == currentStep
            // Past-ness comes from enum declaration order, so reordering TopupStep changes which
            // steps render as completed and what number each one shows.
            val isPast = step.ordinal < currentStep.ordinal
            // The current step is full cyan, completed steps are half-transparent cyan, and later
            // steps are dimmed to 30% alpha.
            val color = when {
                isCurrent -> colors.primaryCyan
                isPast -> colors.primaryCyan.copy(alpha = 0.5f)
                else -> colors.disabledDark.copy(alpha = 0.3f)
            }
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
                    // The label is the 1-based position in entries, so the first declared step
                    // shows "1".
                    androidx.compose.material3.Text(
                        text = "${index + 1}",
                        color = textColor,
                        style = PNRedesignTypography.hint,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    )
                }
                // The when has no else branch, so adding a TopupStep fails to compile until it
                // gets a label here.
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
