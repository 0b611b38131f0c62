/*
 * Renders a modal bottom sheet where the user types or pastes a wallet address and saves or
 * disconnects it, plus a compact card that prompts the user to connect. The sheet keeps no field
 * text of its own. The caller passes in the address, signature, error and saving values and gets
 * each edit, paste, save, disconnect and dismiss back through callbacks, so it must feed changed
 * values back for the fields to update. Address validity is checked through WalletAddressValidator
 * both on the keyboard Done action and for the main button's enabled state. A challenge card and a
 * signature field are gated behind local flags, and the smaller pieces of the layout are delegated
 * to helper composables that receive the colors and flags they need.
 */
package com.raldenor.feature.profile.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.WalletAddressValidator
import java.time.Duration
import java.time.Instant

/**
 * Bottom sheet for connecting or managing a wallet address.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletConnectSheet(
    isVisible: Boolean,
    addressInput: String,
    signatureInput: String,
    challengeMessage: String?,
    challengePurpose: String?,
    challengeExpiresAt: Instant?,
    addressError: String?,
    signatureError: String?,
    isSaving: Boolean,
    isWalletConnected: Boolean,
    onAddressChange: (String) -> Unit,
    onSignatureChange: (String) -> Unit,
    onPasteClick: () -> Unit,
    onSaveClick: () -> Unit,
    onDisconnectClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping half open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This holds the software keyboard controller, which can be null, so every hide() call below
    // goes through ?.
    val focusManager = LocalSoftwareKeyboardController.current
    val clipboard = LocalClipboardManager.current

    // Colors are read once from the semantic theme and handed to the helper composables, so the
    // sheet and its pieces share one palette.
    val pn = PNSemanticTheme.colors
    val accentColor = pn.accent
    val errorColor = pn.error
    val successColor = pn.success

    // The signature flow is currently switched off
    val showSignatureFlow = false
    // These stay false together with showSignatureFlow and are passed on to the save button check
    // and to the disconnect section.
    val isBindChallenge = false
    val isUnbindChallenge = false

    // The visibility check comes after the remember call, so the sheet state is still remembered
    // on every composition and survives while hidden. Returning here drops the ModalBottomSheet
    // from composition whenever isVisible is false.
    if (!isVisible) return

    // A swipe down or a tap outside calls onDismiss. The sheet never sets isVisible itself, so the
    // caller must turn it false to close the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = pn.elevated,
        dragHandle = { WalletSheetDragHandle() }
    ) {
        // The 24dp horizontal and 32dp bottom padding apply to every child, keeping content off
        // the sheet edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 64dp badge with a 10%-alpha accent fill sits behind a 32dp icon tinted with the
            // accent color.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(accentColor.copy(alpha = 0.1f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = "Wallet",
                    modifier = Modifier.size(32.dp),
                    tint = accentColor
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The title switches between manage and connect wording on isWalletConnected. The
            // description below stays the same in both states.
            Text(
                text = stringResource(
                    if (isWalletConnected) R.string.wallet_manage_title else R.string.wallet_connect_title
                ),
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.number
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.wallet_connect_description),
                color = pn.textSecondary,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.infoNote
            )

            Spacer(modifier = Modifier.height(12.dp))

            // This summary card is drawn whatever isWalletConnected is. Only the accent color is
            // passed to it, and the card fill is that accent at 8% alpha.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = accentColor.copy(alpha = 0.08f)
                )
            ) {
                ConnectedWalletSummary(accentColor = accentColor)
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Both the flag and a non-blank message are required. A null, empty or whitespace-only
            // challengeMessage skips the card and its trailing spacer, and the isNullOrBlank check
            // lets challengeMessage be passed below as non-null.
            if (showSignatureFlow && !challengeMessage.isNullOrBlank()) {
                // The minute count is taken against the clock at composition time and does not
                // tick; it only changes on recomposition. Duration.toMinutes truncates toward
                // zero: 90 seconds left gives 1, and 30 seconds past expiry gives 0, not -1.
                val expiresInMinutes = challengeExpiresAt?.let {
                    Duration.between(Instant.now(), it).toMinutes()
                }
                // A null expiry yields no text. A negative count, which needs at least a full
                // minute past expiry, shows the expired string. Anything else, including 0, fills
                // the expires-in string with the minute count.
                val remainingText = when {
                    expiresInMinutes == null -> null
                    expiresInMinutes < 0 -> stringResource(R.string.wallet_challenge_expired)
                    else -> stringResource(R.string.wallet_expires_in, expiresInMinutes)
                }

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = pn.surfaceHover.copy(alpha = 0.5f)
                    )
                ) {
                    // It receives both the formatted remainingText and the raw minute count, along
                    // with the clipboard and the saving flag.
                    ChallengeDetails(
                        challengeMessage = challengeMessage,
                        clipboard = clipboard,
                        isSaving = isSaving,
                        challengePurpose = challengePurpose,
                        remainingText = remainingText,
                        expiresInMinutes = expiresInMinutes,
                        errorColor = errorColor
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
            }

            // One set of border colors is shared by the address and signature fields. The error
            // border applies whenever a field's isError is true.
            val fieldColors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = pn.borderFocus,
                unfocusedBorderColor = pn.borderDefault,
                disabledBorderColor = pn.borderSubtle,
                errorBorderColor = pn.error
            )

            // Each keystroke goes straight to onAddressChange, and the field only shows
            // addressInput as passed back in. The field is disabled while saving. isError follows
            // addressError alone, not the validator. The Done action hides the keyboard and calls
            // onSaveClick only when isValidBscAddress accepts the address, so an invalid address
            // just closes the keyboard.
            OutlinedTextField(
                value = addressInput,
                onValueChange = onAddressChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving,
                label = { AddressFieldLabel() },
                placeholder = { AddressFieldPlaceholder() },
                leadingIcon = { AddressStatusIcon(addressError, errorColor, addressInput, successColor) },
                trailingIcon = { PasteAddressButton(addressInput, isSaving, onAddressChange, onPasteClick) },
                supportingText = { AddressSupportingText(addressError, errorColor, addressInput, successColor) },
                isError = addressError != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        focusManager?.hide()
                        if (WalletAddressValidator.isValidBscAddress(addressInput)) onSaveClick()
                    }
                ),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors
            )

            // The signature field sets no keyboardActions, so pressing Done there never triggers a
            // save.
            if (showSignatureFlow) {
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = signatureInput,
                    onValueChange = onSignatureChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSaving,
                    label = { SignatureFieldLabel() },
                    placeholder = { SignatureFieldPlaceholder() },
                    leadingIcon = { SignatureStatusIcon(signatureError, errorColor, signatureInput, successColor) },
                    supportingText = { SignatureSupportingText(signatureError, errorColor) },
                    isError = signatureError != null,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The label follows isWalletConnected. The button is enabled only when not saving and
            // the address is non-empty and passes the validator; a signature is required only when
            // isBindChallenge is true, which it is not here, so that clause always holds. For
            // example, a valid address with isSaving false enables the button, and during a save
            // isSaving both disables it and shows loading. onClick itself does not re-check the
            // address and relies on the enabled state.
            PNRedesignButton(
                text = stringResource(
                    if (isWalletConnected) R.string.wallet_update_address
                    else R.string.wallet_connect_button
                ),
                onClick = {
                    focusManager?.hide()
                    onSaveClick()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving && addressInput.isNotEmpty() &&
                    WalletAddressValidator.isValidBscAddress(addressInput) &&
                    (!isBindChallenge || signatureInput.isNotEmpty()),
                isLoading = isSaving
            )

            // Disconnect section: shown when connected or an address is entered
            AnimatedVisibility(
                visible = isWalletConnected || addressInput.isNotBlank(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Visibility uses isNotBlank, so an address made only of spaces keeps this section
                // hidden unless a wallet is already connected. The save button, by contrast,
                // checks isNotEmpty. The section fades in and out rather than popping.
                WalletDisconnectSection(
                    isSaving = isSaving,
                    isUnbindChallenge = isUnbindChallenge,
                    signatureInput = signatureInput,
                    onDisconnectClick = onDisconnectClick
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The footer card uses the same half-alpha surfaceHover fill as the challenge card.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = pn.surfaceHover.copy(alpha = 0.5f)
                )
            ) {
                WalletSheetFooter()
            }
        }
    }
}

/**
 * Wallet not connected card.
 */
@Composable
fun WalletNotConnectedCard(
    onClick: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // The accent is read once for both the badge fill and the icon tint.
    val accentColor = PNSemanticTheme.colors.accent

    // The whole card is the click target, and it is disabled while isLoading, so taps during
    // loading do nothing.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = !isLoading,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = PNSemanticTheme.colors.surfaceHover
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 48dp badge with a 10%-alpha accent fill sits behind a 24dp icon.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(accentColor.copy(alpha = 0.1f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.AddCircle,
                    contentDescription = "Wallet",
                    modifier = Modifier.size(24.dp),
                    tint = accentColor
                )
            }

            // weight(1f) gives the text column the width left after the badge, the spacing and the
            // chevron, which pushes the chevron to the row's end.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.wallet_not_connected_title),
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.blockName
                )
                Text(
                    text = stringResource(R.string.wallet_not_connected_subtitle),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint
                )
            }

            // The chevron uses textSecondary, matching the subtitle color.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = "Wallet",
                tint = PNSemanticTheme.colors.textSecondary
            )
        }
    }
}
