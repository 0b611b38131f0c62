/*
 * Renders the code-entry step of two-factor setup: a heading, a numeric text field and a verify
 * button. It reads everything from the shared TwoFactorState and changes it only by sending
 * intents to viewModel.onIntent. Each edit sends UpdateCode, and the field shows the state's
 * verificationCode, so it displays only what the view model stores. VerifyCode is sent once the
 * code is exactly six characters long, either from the keyboard's Done action or from the button.
 */
package com.raldenor.feature.settings.twofactor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Code input and verify button.
 */
internal class TwoFactorCodeBlock(
    private val viewModel: TwoFactorViewModel,
    private val state: State<TwoFactorState>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a caller's column. Reading
     * state.value here makes the block recompose whenever the state changes.
     */
    @Composable
    fun ColumnScope.Content() {
        Column {
            Text(
                stringResource(R.string.two_factor_enter_code),
                color = LocalPNRedesignColors.current.textPrimary,
                style = PNRedesignTypography.blockName,
            )
            Spacer(Modifier.height(12.dp))

            PNTextField(
                value = state.value.verificationCode,
                onValueChange = { viewModel.onIntent(TwoFactorIntent.UpdateCode(it)) },
                label = stringResource(R.string.two_factor_code_label),
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
                onImeAction = {
                    if (state.value.verificationCode.length == 6) {
                        // Reached only when the length is exactly 6, the rule that also enables
                        // the button. With five digits entered, pressing Done sends nothing.
                        viewModel.onIntent(TwoFactorIntent.VerifyCode(state.value.verificationCode))
                    }
                },
            )
            Spacer(Modifier.height(16.dp))

            // The button is enabled only at length 6 and shows a loading indicator while isLoading
            // is true. onClick rereads state.value when tapped, so it sends the current code
            // rather than the one from composition.
            PNRedesignButton(
                text = stringResource(R.string.two_factor_verify),
                onClick = { viewModel.onIntent(TwoFactorIntent.VerifyCode(state.value.verificationCode)) },
                enabled = state.value.verificationCode.length == 6,
                isLoading = state.value.isLoading,
            )
        }
    }
}
