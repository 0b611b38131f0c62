/*
 * Renders a wallet-signing panel as a column with a fixed heading and a body chosen by the current
 * MemGuardWalletSignPanelState. The caller owns that state and turns each reported
 * MemGuardWalletSignPanelAction into the next state, so the panel itself keeps only the result of
 * a clipboard copy. The Message state is handed to WalletSignMessage, which shows the text to sign
 * and collects the signature. Two private helpers, WalletSignStatus and WalletSignButton, give
 * every status line and main button the same style, width and screen-reader behaviour.
 */
package com.raldenor.feature.profile.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.shared.localizedresources.R

/**
 * Stateless entry point: it draws what the given state describes and only calls onAction in
 * response to user input, so nothing changes on screen until the caller supplies a new state.
 */
@Composable
fun MemGuardWalletSignPanel(
    state: MemGuardWalletSignPanelState,
    onAction: (MemGuardWalletSignPanelAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(id = R.string.memguard_wallet_sign_title),
            style = PNRedesignTypography.number,
            color = colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        // Each state branch shows a status line and, in most cases, one full-width button; states
        // that wait on work show the button disabled with an empty click handler instead of hiding
        // it.
        when (state) {
            is MemGuardWalletSignPanelState.LoadingWallet -> {
                WalletSignStatus(R.string.memguard_wallet_sign_loading_wallet)
            }
            is MemGuardWalletSignPanelState.Address -> {
                WalletSignStatus(R.string.memguard_wallet_sign_address_hint)
                // The field shows state.value and reports every edit as AddressChanged, so typed
                // text appears only after the caller writes it back into a new Address state. The
                // LTR text direction keeps the address in left-to-right order even under a
                // right-to-left locale.
                OutlinedTextField(
                    value = state.value,
                    onValueChange = { onAction(MemGuardWalletSignPanelAction.AddressChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = !state.editable,
                    textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
                    label = { Text(stringResource(R.string.memguard_wallet_sign_address_label)) },
                    singleLine = true,
                    isError = state.error != null,
                )
                // Error and notice are independent, so both lines can appear together, with the
                // error drawn first and in the error colour.
                state.error?.let { WalletSignStatus(it, error = true) }
                state.notice?.let { WalletSignStatus(it) }
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_get_message,
                    enabled = state.canRequest,
                    onClick = { onAction(MemGuardWalletSignPanelAction.GetMessage) },
                )
            }
            is MemGuardWalletSignPanelState.RequestingMessage -> {
                WalletSignStatus(R.string.memguard_wallet_sign_preparing)
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_get_message,
                    enabled = false,
                    onClick = {},
                )
            }
            is MemGuardWalletSignPanelState.Message -> {
                WalletSignMessage(state = state, onAction = onAction)
            }
            is MemGuardWalletSignPanelState.Confirming -> {
                WalletSignStatus(R.string.memguard_wallet_sign_confirming)
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_confirm,
                    enabled = false,
                    onClick = {},
                )
            }
            is MemGuardWalletSignPanelState.Expired,
            is MemGuardWalletSignPanelState.PreparationExpired,
            -> {
                // Both expiry states share one body and differ only in the status text; for
                // example, PreparationExpired picks the prepare_expired string. Both restart the
                // flow by sending GetMessage, the same action the Address state uses.
                WalletSignStatus(
                    if (state is MemGuardWalletSignPanelState.PreparationExpired) {
                        R.string.memguard_wallet_sign_prepare_expired
                    } else {
                        R.string.memguard_wallet_sign_expired
                    },
                )
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_new_message,
                    onClick = { onAction(MemGuardWalletSignPanelAction.GetMessage) },
                )
            }
            is MemGuardWalletSignPanelState.CheckingOutcome -> {
                // When state.error is set it replaces the checking text and turns the line red;
                // when it is null the neutral checking message shows. The button is disabled while
                // busy is true, so a check cannot be sent again before the current one ends.
                WalletSignStatus(
                    text = state.error ?: R.string.memguard_wallet_sign_checking,
                    error = state.error != null,
                )
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_check_outcome,
                    enabled = !state.busy,
                    onClick = { onAction(MemGuardWalletSignPanelAction.CheckOutcome) },
                )
            }
            is MemGuardWalletSignPanelState.Confirmed -> {
                WalletSignStatus(R.string.memguard_wallet_sign_confirmed)
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_return,
                    onClick = { onAction(MemGuardWalletSignPanelAction.ReturnToPurchase) },
                )
            }
            is MemGuardWalletSignPanelState.DifferentActiveAddress -> {
                WalletSignStatus(R.string.memguard_wallet_sign_different_address, error = true)
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_open_change,
                    onClick = { onAction(MemGuardWalletSignPanelAction.OpenWalletChange) },
                )
                // A secondary text button next to the main one lets the user reload the wallet
                // instead of changing it.
                androidx.compose.material3.TextButton(
                    onClick = { onAction(MemGuardWalletSignPanelAction.ReloadWallet) },
                ) {
                    Text(stringResource(R.string.memguard_wallet_sign_reload_wallet))
                }
            }
            is MemGuardWalletSignPanelState.WalletReadError -> {
                WalletSignStatus(R.string.memguard_wallet_sign_read_error, error = true)
                WalletSignButton(
                    label = R.string.memguard_wallet_sign_reload_wallet,
                    onClick = { onAction(MemGuardWalletSignPanelAction.ReloadWallet) },
                )
            }
            is MemGuardWalletSignPanelState.SignInRequired -> {
                WalletSignStatus(R.string.memguard_license_sign_in, error = true)
                WalletSignButton(
                    label = R.string.memguard_sign_in,
                    onClick = { onAction(MemGuardWalletSignPanelAction.OpenSignIn) },
                )
            }
        }
    }
}

@Composable
private fun WalletSignMessage(
    state: MemGuardWalletSignPanelState.Message,
    onAction: (MemGuardWalletSignPanelAction) -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    // Holds the copy result: null means no attempt yet, true means it succeeded and false means it
    // failed. Keying remember on state.text resets it to null whenever the message changes, so a
    // result for an earlier message is never shown.
    var copied by remember(state.text) { mutableStateOf<Boolean?>(null) }
    WalletSignStatus(R.string.memguard_wallet_sign_sign_hint)
    // Forcing LTR layout keeps the message lined up left-to-right in every locale, so the text the
    // user selects and copies reads in its own order.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        SelectionContainer {
            Text(
                text = state.text,
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textPrimary,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    TextButton(
        onClick = {
            // The clipboard is read back to confirm the copy went through.
            copied = runCatching {
                // Because of runCatching, an exception from setText or getText yields false. An
                // empty clipboard also gives false, because the null from getText never equals the
                // text.
                clipboard.setText(AnnotatedString(state.text))
                clipboard.getText()?.text == state.text
            }.getOrDefault(false)
        },
    ) {
        Text(stringResource(R.string.memguard_wallet_sign_copy))
    }
    // Only the latest attempt is reported; pressing copy again overwrites the previous true or
    // false.
    when (copied) {
        true -> WalletSignStatus(R.string.memguard_wallet_sign_copied)
        false -> WalletSignStatus(R.string.memguard_wallet_sign_copy_failed, error = true)
        null -> Unit
    }
    // Unlike the address field, the signature field is always editable and multiline, and each
    // edit is reported as SignatureChanged for the caller to store.
    OutlinedTextField(
        value = state.signature,
        onValueChange = { onAction(MemGuardWalletSignPanelAction.SignatureChanged(it)) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = false,
        textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
        label = { Text(stringResource(R.string.memguard_wallet_sign_signature_label)) },
        singleLine = false,
        isError = state.error != null,
    )
    state.error?.let { WalletSignStatus(it, error = true) }
    state.notice?.let { WalletSignStatus(it) }
    // Confirm is enabled only when the caller sets canConfirm; the panel does not check the
    // signature itself.
    WalletSignButton(
        label = R.string.memguard_wallet_sign_confirm,
        enabled = state.canConfirm,
        onClick = { onAction(MemGuardWalletSignPanelAction.Confirm) },
    )
}

/**
 * Shows a string resource id in the secondary colour, or in the error colour when error is true.
 * The polite live region makes screen readers announce the new text after their current speech.
 */
@Composable
private fun WalletSignStatus(
    text: Int,
    error: Boolean = false,
) {
    val colors = PNSemanticTheme.colors
    Text(
        text = stringResource(id = text),
        style = PNRedesignTypography.infoNote,
        color = if (error) colors.error else colors.textSecondary,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * Wraps PNRedesignButton at full width with a string resource label; enabled defaults to true, so
 * only waiting states need to pass it.
 */
@Composable
private fun WalletSignButton(
    label: Int,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    PNRedesignButton(
        text = stringResource(id = label),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    )
}
