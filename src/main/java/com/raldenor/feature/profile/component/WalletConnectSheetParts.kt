package com.raldenor.feature.profile.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.WalletAddressValidator
import com.raldenor.feature.profile.WalletSignatureValidator

/* Pieces of WalletConnectSheet, split out so the sheet body reads top to bottom. */

/** Small pill shown as the sheet's drag handle. */
@Composable
internal fun WalletSheetDragHandle() {
    Box(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .size(width = 36.dp, height = 4.dp)
            .background(PNSemanticTheme.colors.borderDefault, RoundedCornerShape(2.dp)),
    )
}

/** Explains which network the reference address belongs to. */
@Composable
internal fun ConnectedWalletSummary(accentColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, tint = accentColor, modifier = Modifier.size(18.dp))
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.wallet_bsc_label), fontWeight = FontWeight.SemiBold, color = accentColor, style = PNRedesignTypography.hint)
            Text(stringResource(R.string.wallet_supported_hint), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
        }
    }
}

/** Challenge card body; delegates to WalletConnectSheetContent. */
@Composable
internal fun ColumnScope.ChallengeDetails(
    challengeMessage: String,
    clipboard: ClipboardManager,
    isSaving: Boolean,
    challengePurpose: String?,
    remainingText: String?,
    expiresInMinutes: Long?,
    errorColor: Color,
) {
    with(
        WalletConnectSheetContent(
            challengeMessage = challengeMessage,
            clipboardManager = clipboard,
            isSaving = isSaving,
            challengePurpose = challengePurpose,
            expiresText = remainingText,
            expiresIn = expiresInMinutes,
            errorColor = errorColor,
        )
    ) { Content() }
}

@Composable
internal fun AddressFieldLabel() {
    Text(stringResource(R.string.profile_wallet_address_label))
}

@Composable
internal fun AddressFieldPlaceholder() {
    Text(stringResource(R.string.profile_wallet_address_placeholder), color = PNSemanticTheme.colors.textMuted)
}

/** Error icon when invalid, check when the input is a valid BSC address, neutral info otherwise. */
@Composable
internal fun AddressStatusIcon(addressError: String?, errorColor: Color, addressInput: String, successColor: Color) {
    when {
        addressError != null -> Icon(Icons.Default.Error, contentDescription = null, tint = errorColor)
        addressInput.isNotEmpty() && WalletAddressValidator.isValidBscAddress(addressInput) ->
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = successColor)
        else -> Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, tint = PNSemanticTheme.colors.textMuted)
    }
}

/**
 * Pastes from the clipboard when the field is empty, clears it otherwise. The paste itself is done
 * by the caller (onPasteClick), which owns clipboard access.
 */
@Composable
internal fun PasteAddressButton(
    addressInput: String,
    isSaving: Boolean,
    onAddressChange: (String) -> Unit,
    onPasteClick: () -> Unit,
) {
    if (addressInput.isEmpty()) {
        IconButton(onClick = onPasteClick, enabled = !isSaving) {
            Icon(Icons.Default.ContentPaste, contentDescription = stringResource(R.string.action_paste))
        }
    } else {
        TextButton(onClick = { onAddressChange("") }, enabled = !isSaving) {
            Text(stringResource(R.string.action_clear), style = PNRedesignTypography.hint)
        }
    }
}

@Composable
internal fun AddressSupportingText(addressError: String?, errorColor: Color, addressInput: String, successColor: Color) {
    when {
        addressError != null -> Text(addressError, color = errorColor, style = PNRedesignTypography.hint)
        addressInput.isNotEmpty() && WalletAddressValidator.isValidBscAddress(addressInput) ->
            Text(stringResource(R.string.wallet_address_valid), color = successColor, style = PNRedesignTypography.hint)
        addressInput.isNotEmpty() -> {
            val resId = WalletAddressValidator.getValidationErrorResId(addressInput)
            Text(
                stringResource(resId ?: R.string.wallet_address_format_hint),
                color = if (resId != null) errorColor else PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
        else -> Text(stringResource(R.string.profile_wallet_address_hint), color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun SignatureFieldLabel() {
    Text(stringResource(R.string.wallet_sign_challenge_hint))
}

@Composable
internal fun SignatureFieldPlaceholder() {
    Text("0x…", color = PNSemanticTheme.colors.textMuted)
}

@Composable
internal fun SignatureStatusIcon(signatureError: String?, errorColor: Color, signatureInput: String, successColor: Color) {
    when {
        signatureError != null -> Icon(Icons.Default.Error, contentDescription = null, tint = errorColor)
        signatureInput.isNotEmpty() && WalletSignatureValidator.isValidPersonalSignSignature(signatureInput) ->
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = successColor)
        else -> Icon(Icons.Default.Key, contentDescription = null, tint = PNSemanticTheme.colors.textMuted)
    }
}

@Composable
internal fun SignatureSupportingText(signatureError: String?, errorColor: Color) {
    if (signatureError != null) {
        Text(signatureError, color = errorColor, style = PNRedesignTypography.hint)
    }
}

/**
 * Disconnect button with a warning line. For an unbind challenge the button also needs a
 * signature before it is enabled.
 */
@Composable
internal fun WalletDisconnectSection(
    isSaving: Boolean,
    isUnbindChallenge: Boolean,
    signatureInput: String,
    onDisconnectClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TextButton(
            onClick = onDisconnectClick,
            enabled = !isSaving && (!isUnbindChallenge || signatureInput.isNotEmpty()),
        ) {
            Icon(Icons.Default.LinkOff, contentDescription = null, tint = PNSemanticTheme.colors.error, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.wallet_disconnect), color = PNSemanticTheme.colors.error, style = PNRedesignTypography.infoNote)
        }
        Text(
            stringResource(R.string.wallet_connect_warning),
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
    }
}

/** Footer note: the address is a reference only and funds are never moved from it. */
@Composable
internal fun WalletSheetFooter() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Default.Info, contentDescription = null, tint = PNSemanticTheme.colors.textSecondary, modifier = Modifier.size(16.dp))
        Text(
            stringResource(R.string.wallet_reference_saved_hint),
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
    }
}
