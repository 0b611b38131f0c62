/*
 * Renders the wallet-change flow from WalletChangeViewModel.state and sends each user action back
 * to the view model. Text edits go to setNewAddress. The button calls requestChange with onBack as
 * its callback. Errors appear once in a snackbar, and then clearError resets them. While isLoading
 * is true only a loading indicator is drawn; otherwise a scrollable column shows an optional
 * pending-change block, a warning, the address field and the submit button.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.WalletChangeViewModel

/**
 * Investor cabinet wallet change screen.
 *
 * Shows a loading indicator while loading; otherwise shows the pending change
 * (if any), an input for the new BSC address and a button to request the change.
 * Errors are shown in a snackbar and cleared afterwards.
 *
 * @param viewModel The [WalletChangeViewModel] driving this screen.
 * @param onBack Callback when the user navigates back.
 */
@Composable
fun WalletChangeScreen(
    viewModel: WalletChangeViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // The State holder itself is kept, not only its value, because it is handed to
    // WalletChangeBlockContent in the pending-change block.
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    // Reading through this delegate subscribes the composable to state, so every new state emitted
    // by the view model redraws the screen.
    val state by stateHolder
    val colors = PNSemanticTheme.colors
    // remember keeps one host across recompositions, so a snackbar already being shown is not
    // dropped when the screen redraws.
    val snackbarHostState = remember { SnackbarHostState() }

    // Show error snackbar
    val error = state.error
    // The effect restarts whenever the error value changes, which cancels any snackbar still
    // showing. showSnackbar suspends until the Short duration ends or the user dismisses it, so
    // clearError runs only after that. The cleared state then has a null error, and the restarted
    // effect does nothing.
    LaunchedEffect(error) {
        state.error?.let {
            snackbarHostState.showSnackbar(
                message = it,
                duration = SnackbarDuration.Short,
            )
            viewModel.clearError()
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.investor_change_wallet_address),
                onBackClick = onBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        when {
            // Loading state
            state.isLoading -> {
                // The indicator takes the whole padded area, so no form is drawn while loading.
                PNRedesignLoadingIndicator(
                    modifier = Modifier.padding(innerPadding).fillMaxSize(),
                )
            }

            else -> {
                // innerPadding is applied before the scroll, which keeps the scrolling area clear
                // of the top bar. The horizontal and vertical padding come after the scroll, so
                // they move with the content.
                Column(
                    modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                        .padding(vertical = PNRedesignSpacing.gapSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // --- Pending change state: show warning with pending details ---
                    if (state.hasPendingChange && state.pendingChange != null) {
                        // This block appears only when hasPendingChange is true and pendingChange
                        // is non-null. The submit button below checks only hasPendingChange.
                        PNRedesignBlock(
                            strokeBrush = SolidColor(colors.warning.copy(alpha = 0.3f)),
                        ) {
                            // The view model and the state holder are passed down, so the block
                            // can read state and call the view model itself.
                            WalletChangeBlockContent(colors, viewModel, stateHolder)
                        }
                    }

                    // --- New address input section ---
                    PNRedesignBlock(
                        strokeBrush = SolidColor(colors.warning.copy(alpha = 0.3f)),
                    ) {
                        // This freeze warning is always drawn, whether or not a change is pending.
                        Text(
                            text = stringResource(R.string.investor_wallet_change_freeze_warning),
                            color = colors.warning,
                            style = PNRedesignTypography.hint,
                        )
                    }

                    // New address text field
                    Text(
                        text = stringResource(R.string.investor_new_bsc_address),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = PNRedesignTypography.blockName,
                    )

                    // The field shows state.newAddressInput, and each keystroke goes through
                    // setNewAddress, so the view model owns the text. The Ascii keyboard type only
                    // chooses which soft keyboard appears.
                    PNRedesignTextField(
                        value = state.newAddressInput,
                        onValueChange = { viewModel.setNewAddress(it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = stringResource(R.string.investor_wallet_address_hint),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Ascii,
                        ),
                    )

                    // Address format hint
                    Text(
                        text = stringResource(R.string.investor_bsc_address_format_hint),
                        color = colors.textMuted,
                        style = PNRedesignTypography.hint,
                    )

                    // Together with spacedBy, this Spacer leaves twice gapSmall above the button.
                    // The button is enabled only when isAddressValid is true, isSubmitting is
                    // false and hasPendingChange is false. For example, a valid address with a
                    // pending change still leaves it disabled.
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

                    // Submit button
                    PNRedesignButton(
                        text = stringResource(R.string.investor_confirm_wallet_change),
                        onClick = { viewModel.requestChange(onBack) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = state.isAddressValid
                            && !state.isSubmitting
                            && !state.hasPendingChange,
                        loading = state.isSubmitting,
                    )
                }
            }
        }
    }
}
