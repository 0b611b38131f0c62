/*
 * Shows the manage section for two-factor authentication: a heading and a disable button. The
 * button disables nothing itself; it only sets the shared showDisableDialog flag to true. Whatever
 * code owns and reads that MutableState decides what follows.
 */
package com.raldenor.feature.settings.twofactor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Manage 2FA: disable button.
 */
internal class TwoFactorManageBlock(
    private val showDisableDialog: MutableState<Boolean>,
    private val state: State<TwoFactorState>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a caller's column. It reads
     * state.value, so it recomposes whenever isLoading changes.
     */
    @Composable
    fun ColumnScope.Content() {
        Column {
            Text(
                stringResource(R.string.two_factor_manage),
                color = LocalPNRedesignColors.current.textPrimary,
                style = PNRedesignTypography.blockName,
            )
            Spacer(Modifier.height(12.dp))

            // isLoading mirrors the shared state, so a pending request shows on this button as
            // well. Unlike the verify button, no enabled condition is passed here.
            PNRedesignButton(
                text = stringResource(R.string.two_factor_disable),
                onClick = { showDisableDialog.value = true },
                isLoading = state.value.isLoading,
            )
        }
    }
}
