/*
 * Renders the body of a transfer dialog in one of three mutually exclusive states: a success
 * message, a confirmation step, or an editable transfer form. TransferDialogColumnContent only
 * reads the values it is constructed with, and every user action leaves through a callback, so the
 * fields show whatever values are passed in on the next composition. Two MutableState holders are
 * shared with the code that builds it: showConfirmation switches between the form and the
 * confirmation step, and passwordVisible controls password masking. The private composables after
 * the class fill the placeholder and trailing-icon slots of the form's text fields.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.TextButton
import androidx.compose.material3.AssistChip
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

internal class TransferDialogColumnContent(
    private val showSuccess: Boolean,
    private val targetDiff: String,
    private val amount: String,
    private val selectedAsset: String,
    private val feeRate: String,
    private val feeAmount: String,
    private val netAmount: String,
    private val isLoading: Boolean,
    private val onTransfer: () -> Unit,
    private val showConfirmation: MutableState<Boolean>,
    private val assetBalances: Map<String, String>,
    private val dailyLimit: String,
    private val dailyUsed: String,
    private val recentRecipients: List<RecentRecipientDto>,
    private val onSelectRecipient: (String) -> Unit,
    private val isRecipientValid: Boolean?,
    private val onTargetChange: (String) -> Unit,
    private val recipientSearchResults: List<RecipientSearchResult>,
    private val onAmountChange: (String) -> Unit,
    private val isLoadingFeePreview: Boolean,
    private val weeklyLimit: String,
    private val weeklyUsed: String,
    private val monthlyLimit: String,
    private val monthlyUsed: String,
    private val password: String,
    private val onPasswordChange: (String) -> Unit,
    private val isSubmitting: Boolean,
    private val onDismiss: () -> Unit,
    private val onAssetSelect: (String) -> Unit,
    private val onSelectSearchResult: (String) -> Unit,
    private val onPercentageClick: (Double) -> Unit,
    private val passwordVisible: MutableState<Boolean>,
) {
    /**
     * Chooses one branch per composition. showSuccess is checked first, then showConfirmation,
     * then the form. Because it is an extension on ColumnScope, it can only be called from inside
     * a Column's content.
     */
    @Composable
    fun ColumnScope.Content() {
        // Success takes precedence, so the check mark still shows if showConfirmation is left
        // true.
        if (showSuccess) {
            Column(
                modifier = Modifier
                    .padding(32.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Transfer",
                    modifier = Modifier.size(64.dp),
                    tint = PNSemanticTheme.colors.accent
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.cabinet_transfer_success),
                    style = PNRedesignTypography.blockName
                )
            }
        } else if (showConfirmation.value) {
            // Receives the same values the form displays. onConfirm is wired straight to
            // onTransfer, so the transfer starts only from this step. onBack only clears the flag,
            // so the form reappears with the unchanged constructor values.
            ConfirmationView(
                target = targetDiff,
                amount = amount,
                asset = selectedAsset,
                feeRate = feeRate,
                feeAmount = feeAmount,
                netAmount = netAmount,
                isLoading = isLoading,
                onConfirm = onTransfer,
                onBack = { showConfirmation.value = false }
            )
        } else {
            // The form scrolls vertically, which lets the limit rows and the password field stay
            // reachable when the content is taller than the space given to it.
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.cabinet_transfer_title),
                        style = PNRedesignTypography.blockName
                    )
                    // Calls only onDismiss and does not reset showConfirmation or passwordVisible.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close",
                            tint = PNSemanticTheme.colors.textMuted
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Asset selection
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip compares its symbol with selectedAsset by plain string equality. A
                    // click reports the symbol through onAssetSelect, and the highlight moves only
                    // after a new selectedAsset is passed in.
                    SUPPORTED_ASSETS.forEach { symbol ->
                        FilterChip(
                            selected = selectedAsset == symbol,
                            onClick = { onAssetSelect(symbol) },
                            label = { Text(text = symbol) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = PNSemanticTheme.colors.accent,
                                selectedLabelColor = PNSemanticTheme.colors.canvas,
                            )
                        )
                    }
                }

                // Balance hint
                val currentBalance = assetBalances[selectedAsset]
                // Shown only when assetBalances has an entry for selectedAsset. amountTrailing
                // uses the same lookup to decide whether MAX appears, so the hint and the MAX
                // button appear together.
                if (currentBalance != null) {
                    Text(
                        text = stringResource(R.string.transfer_balance_hint, currentBalance, selectedAsset),
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.hint
                    )
                }

                // Daily limit hint
                if (dailyLimit.isNotBlank() && dailyLimit != "0" && dailyLimit != "0.00") {
                    // The daily hint is compared as text. Only a blank limit or the exact strings
                    // "0" and "0.00" hide it.
                    Text(
                        text = stringResource(R.string.transfer_daily_limit_hint, dailyUsed, dailyLimit),
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.hint
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Recent recipients
                if (recentRecipients.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.transfer_recent_recipients),
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.hint
                    )
                    Spacer(Modifier.height(4.dp))
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each chip passes the recipient's username to onSelectRecipient.
                        items(recentRecipients) { recipient ->
                            recentRecipientChip(recipient, onSelectRecipient)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }

                // Recipient input with validity indicator
                PNRedesignTextField(
                    value = targetDiff,
                    onValueChange = onTargetChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.cabinet_transfer_recipient_label),
                    placeholder = recipientPlaceholder(),
                    trailingIcon = { validityIndicator(isRecipientValid) },
                    isError = isRecipientValid == false,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )

                // Recipient search results
                if (recipientSearchResults.isNotEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each row shows the display name with the masked email. A tap passes
                        // userId to onSelectSearchResult, whereas the recent-recipient chips pass
                        // a username to a different callback.
                        recipientSearchResults.forEach { result ->
                            Text(
                                text = "${result.displayName} (${result.maskedEmail})",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp, vertical = 6.dp)
                                    .clickable { onSelectSearchResult(result.userId) },
                                color = PNSemanticTheme.colors.accent,
                                style = PNRedesignTypography.hint
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Amount input
                PNRedesignTextField(
                    value = amount,
                    onValueChange = onAmountChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.cabinet_transfer_amount_label),
                    placeholder = amountPlaceholder(),
                    trailingIcon = { amountTrailing(assetBalances, selectedAsset, feeRate, onAmountChange) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    )
                )

                Spacer(Modifier.height(8.dp))

                // Quick amount percentage buttons: 10%, 25%, 50%, 75%
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The callback receives the fraction and not the percentage, for example 0.25
                    // rather than 25. The label is derived as (pct * 100).toInt(), so 0.10 becomes
                    // "10%". weight(1f) gives all four buttons equal width.
                    listOf(0.10, 0.25, 0.50, 0.75).forEach { pct ->
                        PNRedesignButton(
                            text = "${(pct * 100).toInt()}%",
                            onClick = { onPercentageClick(pct) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // Fee/Net breakdown
                val currentAmount = amount.toDoubleOrNull() ?: 0.0
                if (currentAmount > 0) {
                    Spacer(Modifier.height(8.dp))
                    // While the fee preview loads, a small spinner replaces both the fee row and
                    // the net row.
                    if (isLoadingFeePreview) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.Start),
                            color = PNSemanticTheme.colors.accent,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // When feeAmount is blank, the fee is estimated as 1.5% of the amount and
                        // formatted to four decimals with the default locale. For example, amount
                        // "200" gives 200 × 0.015 = 3.0, shown as "3.0000" in a locale that uses a
                        // decimal point. A blank feeRate is replaced by the text "1.5%".
                        val estimatedFee = if (feeAmount.isNotBlank()) feeAmount else String.format("%.4f", currentAmount * 0.015)
                        val estimatedRate = if (feeRate.isNotBlank()) feeRate else "1.5%"
                        // The net amount subtracts the parsed fee text. If that text does not
                        // parse, for example because the locale wrote "3,0000", the code subtracts
                        // 1.5% of the amount again. With amount 200 and feeAmount "2.5", the net
                        // is 197.5. With feeAmount blank, the net is 197.0.
                        val estimatedNet = currentAmount - (estimatedFee.toDoubleOrNull() ?: (currentAmount * 0.015))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = stringResource(R.string.cabinet_transfer_fee_label),
                                color = PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                            Text(
                                text = "-$estimatedFee $selectedAsset ($estimatedRate)",
                                color = PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = stringResource(R.string.cabinet_transfer_net_label),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.infoNote
                            )
                            // The form shows its own net estimate with four decimals. The
                            // netAmount parameter is only passed to ConfirmationView, so the two
                            // figures can differ when feeAmount is blank.
                            Text(
                                text = String.format("%.4f $selectedAsset", estimatedNet),
                                color = PNSemanticTheme.colors.textSecondary,
                                style = PNRedesignTypography.infoNote
                            )
                        }
                    }
                }

                // Limit remaining amounts
                if (dailyLimit.isNotBlank() && dailyLimit != "0.00") {
                    // Limits are hidden only when blank or when the text is exactly "0.00". Other
                    // spellings of zero, such as "0", still render this block, although the daily
                    // hint above hides on "0" as well as "0.00".
                    Spacer(Modifier.height(8.dp))
                    // The used and limit texts are parsed independently, and any unparsable value
                    // counts as 0.0.
                    val dailyUsedDbl = dailyUsed.toDoubleOrNull() ?: 0.0
                    val dailyLimitDbl = dailyLimit.toDoubleOrNull() ?: 0.0
                    // Remaining never goes below zero. For example, limit 1000 with 950 used gives
                    // 50, and limit 1000 with 1200 used gives 0.
                    val remainingDaily = (dailyLimitDbl - dailyUsedDbl).coerceAtLeast(0.0)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.transfer_limit_daily_label),
                            color = PNSemanticTheme.colors.textMuted,
                            style = PNRedesignTypography.infoNote
                        )
                        // Both numbers are shown with two decimals. The row turns to the error
                        // colour when less than 10% of the limit remains: with limit 1000 and 50
                        // remaining, 50 < 100, so it is red. A limit that parses to 0 gives 0 < 0,
                        // which is false, so the row stays muted.
                        Text(
                            text = stringResource(R.string.transfer_limit_remaining_format, String.format("%.2f", remainingDaily), String.format("%.2f", dailyLimitDbl)),
                            color = if (remainingDaily < dailyLimitDbl * 0.1) PNSemanticTheme.colors.error else PNSemanticTheme.colors.textMuted,
                            style = PNRedesignTypography.infoNote
                        )
                    }

                    // The weekly row sits inside the daily block, so it can appear only when the
                    // daily limit row is shown. Like the daily check, it is hidden only when
                    // weeklyLimit is blank or exactly "0.00". The remaining amount and the 10%
                    // warning follow the same rules as the daily row.
                    if (weeklyLimit.isNotBlank() && weeklyLimit != "0.00") {
                        val weeklyUsedDbl = weeklyUsed.toDoubleOrNull() ?: 0.0
                        val weeklyLimitDbl = weeklyLimit.toDoubleOrNull() ?: 0.0
                        val remainingWeekly = (weeklyLimitDbl - weeklyUsedDbl).coerceAtLeast(0.0)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = stringResource(R.string.transfer_limit_weekly_label),
                                color = PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                            Text(
                                text = stringResource(R.string.transfer_limit_remaining_format, String.format("%.2f", remainingWeekly), String.format("%.2f", weeklyLimitDbl)),
                                color = if (remainingWeekly < weeklyLimitDbl * 0.1) PNSemanticTheme.colors.error else PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                        }
                    }

                    // The monthly row is likewise nested under the daily check and uses the same
                    // parsing, clamping at zero and 10% warning colour as the daily and weekly
                    // rows.
                    if (monthlyLimit.isNotBlank() && monthlyLimit != "0.00") {
                        val monthlyUsedDbl = monthlyUsed.toDoubleOrNull() ?: 0.0
                        val monthlyLimitDbl = monthlyLimit.toDoubleOrNull() ?: 0.0
                        val remainingMonthly = (monthlyLimitDbl - monthlyUsedDbl).coerceAtLeast(0.0)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = stringResource(R.string.transfer_limit_monthly_label),
                                color = PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                            Text(
                                text = stringResource(R.string.transfer_limit_remaining_format, String.format("%.2f", remainingMonthly), String.format("%.2f", monthlyLimitDbl)),
                                color = if (remainingMonthly < monthlyLimitDbl * 0.1) PNSemanticTheme.colors.error else PNSemanticTheme.colors.textMuted,
                                style = PNRedesignTypography.infoNote
                            )
                        }
                    }
                }

                // This spacing separates the limit rows from the password field. Masking of that
                // field follows passwordVisible, which passwordTrailing toggles.
                Spacer(Modifier.height(16.dp))

                // Password input with visibility toggle
                PNRedesignTextField(
                    value = password,
                    onValueChange = onPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.cabinet_transfer_password_label),
                    placeholder = passwordPlaceholder(),
                    trailingIcon = { passwordTrailing(passwordVisible) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                )

                Spacer(Modifier.height(32.dp))

                // While isSubmitting is true, the label switches to the sending text, and the
                // button below is also disabled and shows its loading state.
                val buttonText = if (isSubmitting) stringResource(R.string.transfer_sending) else stringResource(R.string.cabinet_transfer_submit)

                // Pressing the button only opens the confirmation step; onTransfer runs from
                // ConfirmationView. It is enabled when recipient, amount and password are
                // non-blank and nothing is loading or submitting. Because the check is
                // isRecipientValid != false, a recipient whose validity is still null does not
                // block it.
                PNRedesignButton(
                    text = buttonText,
                    onClick = { showConfirmation.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading && !isSubmitting && targetDiff.isNotBlank() && amount.isNotBlank() && password.isNotBlank() && isRecipientValid != false,
                    isLoading = isLoading || isSubmitting
                )
            }
        }
    }

}

// Slot contents of the transfer form's fields.

@Composable
private fun recentRecipientChip(recipient: RecentRecipientDto, onSelectRecipient: (String) -> Unit) {
    // The chip shows the username and passes that same username to onSelectRecipient.
    AssistChip(onClick = { onSelectRecipient(recipient.username) }, label = { Text(recipient.username) })
}

/**
 * Reuses the recipient label string as the placeholder text.
 */
@Composable
private fun recipientPlaceholder(): String = stringResource(R.string.cabinet_transfer_recipient_label)

// A check mark for a valid recipient, an error icon for an invalid one, nothing while unknown.
@Composable
private fun validityIndicator(isRecipientValid: Boolean?) {
    // Only false draws the error icon, which matches the field's isError flag. Null draws nothing,
    // so an unchecked recipient looks neutral.
    when (isRecipientValid) {
        true -> Icon(Icons.Default.CheckCircle, contentDescription = null, tint = PNSemanticTheme.colors.success)
        false -> Icon(Icons.Default.Error, contentDescription = null, tint = PNSemanticTheme.colors.error)
        null -> Unit
    }
}

/**
 * A fixed literal that is not taken from string resources, so it reads the same in every locale.
 */
@Composable
private fun amountPlaceholder(): String = "0.00"

// MAX fills the whole balance of the selected asset; shown only when that balance is known.
@Composable
private fun amountTrailing(
    assetBalances: Map<String, String>,
    selectedAsset: String,
    feeRate: String,
    onAmountChange: (String) -> Unit,
) {
    // The elvis return exits before anything is drawn, leaving the trailing slot empty for an
    // asset with no known balance. The balance text is passed to onAmountChange unchanged, so the
    // amount becomes exactly that string, and no fee is deducted here.
    val balance = assetBalances[selectedAsset] ?: return
    TextButton(onClick = { onAmountChange(balance) }) { Text("MAX") }
}

/**
 * Reuses the password label string as the placeholder text.
 */
@Composable
private fun passwordPlaceholder(): String = stringResource(R.string.cabinet_transfer_password_label)

/**
 * Flips the shared passwordVisible state. Content reads the same state to choose between
 * VisualTransformation.None and PasswordVisualTransformation.
 */
@Composable
private fun passwordTrailing(passwordVisible: MutableState<Boolean>) {
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
        // The icon shows the action a tap will take: VisibilityOff while the password is visible,
        // Visibility while it is masked.
        Icon(
            imageVector = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = null,
            tint = PNSemanticTheme.colors.textMuted,
        )
    }
}
