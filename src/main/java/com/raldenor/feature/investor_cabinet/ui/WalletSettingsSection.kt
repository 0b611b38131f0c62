/*
 * Shows the linked wallet address and lets the user start or cancel a change of it, without making
 * any network call itself. The parent supplies the wallet status, the loading flag and the error
 * text, and receives intents through the three callbacks. The form's visibility, the typed
 * address, the confirm dialog and the validation message live in local remembered state. A pending
 * change from the wallet status takes priority over the form. Otherwise the typed address is
 * checked on submit, then confirmed in a dialog, and only then is it passed to onRequestChange and
 * the form reset.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.feature.investor_cabinet.R
import java.time.Instant
import java.time.temporal.ChronoUnit

// ── Wallet settings section ───────────────────────────────────────────────────

@Composable
fun WalletSettingsSection(
    walletStatus: WalletStatusResponse?,
    currentWalletAddress: String?,
    isLoading: Boolean,
    error: String?,
    onRequestChange: (String) -> Unit,
    onCancelChange: () -> Unit,
    onClearError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts collapsed, so only the change button shows until the user taps it. This flag and the
    // three below survive recomposition but not removal of this section from the tree.
    var showChangeForm by remember { mutableStateOf(false) }
    var newAddress by remember { mutableStateOf("") }
    var showConfirmDialog by remember { mutableStateOf(false) }
    // Holds the local format error, which is kept apart from the parent's error parameter. Typing
    // in the field clears both.
    var validationError by remember { mutableStateOf<String?>(null) }
    // Resolved here because stringResource is composable and cannot be called inside the submit
    // button's onClick lambda.
    val invalidAddressMsg = stringResource(R.string.wallet_invalid_address)

    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            stringResource(R.string.wallet_section_title),
            style = MaterialTheme.typography.titleMedium,
            color = PNSemanticTheme.colors.textPrimary,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Current address
        Text(
            stringResource(R.string.wallet_current_label),
            style = MaterialTheme.typography.bodySmall,
            color = PNSemanticTheme.colors.textSecondary,
        )
        // Null, empty and whitespace-only addresses all count as not linked. For example, "  "
        // shows the not-linked text in the plain body font instead of the monospace style.
        val address = currentWalletAddress?.takeIf { it.isNotBlank() }
        Text(
            address ?: stringResource(R.string.wallet_not_linked),
            style = if (address != null) {
                MaterialTheme.typography.bodyMedium.copy(fontFamily = PNFonts.mono)
            } else {
                MaterialTheme.typography.bodyMedium
            },
            color = PNSemanticTheme.colors.textPrimary,
            modifier = Modifier.padding(top = 4.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Pending wallet change warning
        val pendingChange = walletStatus?.change
        // Both conditions must hold. If pending is true but change is null, the form or the change
        // button shows instead of the warning.
        if (walletStatus?.pending == true && pendingChange != null) {
            val change = pendingChange
            // Expects an ISO-8601 instant string. Any parse failure yields null, which makes the
            // remaining-time text fall back to "—".
            val freezeUntil = change.freezeUntil?.let {
                try { Instant.parse(it) } catch (_: Exception) { null }
            }
            val remaining = freezeUntil?.let {
                // The value is computed only on recomposition, so it does not count down while the
                // screen stays unchanged. For a freeze end 150 minutes ahead, hours is 2 and
                // minutes is 150 % 60 = 30, giving "2ч 30мин". For 45 minutes ahead, hours is 0,
                // giving "45мин". Once the time has passed, hours is not positive and the minutes
                // value is zero or negative.
                val hours = ChronoUnit.HOURS.between(Instant.now(), it)
                val minutes = ChronoUnit.MINUTES.between(Instant.now(), it) % 60
                if (hours > 0) "${hours}ч ${minutes}мин" else "${minutes}мин"
            } ?: "—"

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, PNSemanticTheme.colors.warning.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                color = PNSemanticTheme.colors.warning.copy(alpha = 0.1f),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        stringResource(R.string.wallet_change_in_progress),
                        style = MaterialTheme.typography.titleSmall,
                        color = PNSemanticTheme.colors.warning,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        stringResource(R.string.wallet_new_address_prefix, change.newAddress),
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = PNFonts.mono),
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                    Text(
                        stringResource(R.string.wallet_remaining_prefix, remaining),
                        style = MaterialTheme.typography.bodySmall,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // Disabled while a request is in flight, so a cancel cannot be sent twice.
                    OutlinedButton(
                        onClick = onCancelChange,
                        enabled = !isLoading,
                    ) { Text(stringResource(R.string.cancel)) }
                }
            }
        } else if (showChangeForm) {
            // Each edit is trimmed, so spaces never reach the regex check. Each edit also clears
            // the local message and asks the parent to clear its error.
            OutlinedTextField(
                value = newAddress,
                onValueChange = {
                    newAddress = it.trim()
                    validationError = null
                    onClearError()
                },
                label = { Text(stringResource(R.string.wallet_new_address_label)) },
                placeholder = { Text(stringResource(R.string.wallet_new_address_hint)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = validationError != null,
                supportingText = validationError?.let { msg -> { Text(msg, color = PNSemanticTheme.colors.error) } },
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = PNFonts.mono),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done,
                ),
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "⚠️ Вывод средств будет заморожен на 48 часов после смены.",
                style = MaterialTheme.typography.bodySmall,
                color = PNSemanticTheme.colors.textMuted,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Enabled only when no request is loading and the field is not blank. Pressing it
            // first clears the parent's error, so stale server text does not sit beside a fresh
            // result.
            Button(
                onClick = {
                    onClearError()
                    val valid = newAddress.matches(Regex("^0x[a-fA-F0-9]{40}$"))
                    if (!valid) {
                        validationError = invalidAddressMsg
                    } else {
                        validationError = null
                        // A valid address is not sent here. It only opens the confirm dialog
                        // below.
                        showConfirmDialog = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading && newAddress.isNotBlank(),
            ) {
                // While loading, a spinner replaces the label, and the button is disabled by its
                // enabled check.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.wallet_change_address))
                }
            }
        } else {
            // Only expands the form. The address typed earlier in this composition is kept.
            OutlinedButton(onClick = { showChangeForm = true }) {
                Text(stringResource(R.string.wallet_change_address))
            }
        }

        // Placed outside the three branches, so a parent error shows whether the warning, the form
        // or the change button is visible.
        if (error != null) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(error, style = MaterialTheme.typography.bodySmall, color = PNSemanticTheme.colors.error)
        }

        // Confirm closes the dialog, sends the address, then clears the field and collapses the
        // form. Dismiss or cancel only closes the dialog, leaving the typed address in place for
        // editing.
        if (showConfirmDialog) {
            AlertDialog(
                onDismissRequest = { showConfirmDialog = false },
                title = { Text(stringResource(R.string.wallet_change_address)) },
                text = {
                    Column {
                        Text(stringResource(R.string.wallet_confirm_new_address))
                        // Shows the exact trimmed value that confirm will pass to onRequestChange.
                        Text(
                            newAddress,
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = PNFonts.mono),
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                        Text(
                            stringResource(R.string.wallet_confirm_freeze_warning),
                            color = PNSemanticTheme.colors.warning,
                        )
                    }
                },
                confirmButton = {
                    Button(onClick = {
                        showConfirmDialog = false
                        onRequestChange(newAddress)
                        newAddress = ""
                        showChangeForm = false
                    }) { Text(stringResource(R.string.confirm)) }
                },
                dismissButton = {
                    TextButton(onClick = { showConfirmDialog = false }) { Text(stringResource(R.string.cancel)) }
                },
            )
        }
    }
}
