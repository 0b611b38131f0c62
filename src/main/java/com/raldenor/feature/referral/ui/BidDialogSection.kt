/*
 * Three Compose dialogs for referral-node auctions: placing one bid, queuing up to three deferred
 * bids, and creating an auction. Each dialog checks its input and hands the result out through
 * callbacks. The caller owns the in-flight flags (isPlacing, isSubmitting, isCreating), which
 * disable the buttons and show loading while a request runs. The two bid dialogs use the same
 * minimum, max(1000, 1.05 × current price), and pass out only amounts at or above it.
 * CreateAuctionDialog holds no state of its own: the selection and the price text come from the
 * caller, and edits go back through onSelectReferral and onPriceChange.
 */
package com.raldenor.feature.referral.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralTreeNode
import com.raldenor.feature.referral.R
import java.math.BigDecimal
import kotlin.math.max

/**
 * Single-bid dialog. onConfirm is called only with an amount that parses and is at least minBid;
 * otherwise an error shows under the field. The two auto-bid links appear only when their
 * callbacks are non-null.
 */
@Composable
fun BidDialog(
    auction: ReferralAuction,
    onDismiss: () -> Unit,
    onConfirm: (bidAmount: Double) -> Unit,
    isPlacing: Boolean,
    onQueueAutoBids: (() -> Unit)? = null,
    onShowAutoOverbid: (() -> Unit)? = null,
) {
    // The raw field text is kept as a String so partial input such as "12." survives
    // recomposition; it is parsed only on confirm and by the quick-add buttons.
    var bidAmount by remember { mutableStateOf("") }
    // Holds the message shown under the field; null means no error, and every edit resets it to
    // null.
    var error by remember { mutableStateOf<String?>(null) }
    val currentPrice = auction.currentPrice.toDouble()
    // The floor of 1000 wins for low prices: a price of 500 gives 1.05 × 500 = 525, so minBid is
    // 1000. A price of 2000 gives minBid 2100.
    val minBid = max(1000.0, 1.05 * currentPrice)
    // Both messages are resolved here because stringResource may only be called during
    // composition, not inside the onClick lambda.
    val invalidAmountMsg = stringResource(R.string.market_bid_invalid_amount)
    // toLong() drops any fraction, so the message shows a whole number even when minBid has one.
    val minBidMsg = stringResource(R.string.market_bid_min_error, minBid.toLong().toString())

    // Prefill the field with the minimum allowed bid
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the dialog enters composition and never overwrites
        // the user's later edits. Double.toString gives text like "2100.0".
        bidAmount = minBid.toString()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_bid_confirm),
                onClick = {
                    val amount = bidAmount.toDoubleOrNull()
                    when {
                        amount == null -> error = invalidAmountMsg
                        // The check uses the exact minBid, even though the message shows its
                        // truncated value.
                        amount < minBid -> error = minBidMsg
                        else -> onConfirm(amount)
                    }
                },
                enabled = !isPlacing,
                isLoading = isPlacing,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isPlacing,
            )
        },
        title = {
            Text(
                stringResource(R.string.market_bid_dialog_title),
                style = PNRedesignTypography.blockName,
            )
        },
        text = {
            Column {
                // Summary card showing the current top bidder on the left and the current price on
                // the right.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = PNSemanticTheme.colors.surfaceHover,
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column {
                            Text(
                                stringResource(R.string.market_bid_current_top),
                                style = PNRedesignTypography.hint,
                            )
                            // When there is no current top bidder, 0 is shown.
                            Text(
                                auction.topBidderName ?: "0",
                                fontFamily = FontFamily.Monospace,
                                style = PNRedesignTypography.label,
                                color = PNSemanticTheme.colors.accent,
                            )
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                stringResource(R.string.market_bid_current_price),
                                style = PNRedesignTypography.hint,
                            )
                            // The price is truncated to a whole number for display, so any
                            // fractional part of currentPrice is not shown.
                            BidDialogPnodeText(
                                amount = currentPrice.toLong().toString(),
                                style = PNRedesignTypography.blockName.copy(fontSize = 16.sp),
                                color = PNSemanticTheme.colors.accent,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Editing clears the error so a stale message does not linger while the user
                // corrects the value.
                OutlinedTextField(
                    value = bidAmount,
                    onValueChange = { bidAmount = it; error = null },
                    label = {
                        Text(stringResource(R.string.market_bid_your_bid))
                    },
                    suffix = { PNodeAmountDisplay(amount = "", showSymbol = true, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary) },
                    supportingText = {
                        BidDialogErrorMessage(error)
                    },
                    isError = error != null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    stringResource(R.string.market_bid_quick_add),
                    style = PNRedesignTypography.hint,
                )
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each button adds to the parsed field value, or to minBid if the field does
                    // not parse. With minBid 2100 and an empty field, +500 gives "2600.0"; with
                    // "3000" in the field, +100 gives "3100.0".
                    listOf(100, 500, 1000).forEach { increment ->
                        PNRedesignOutlinedButton(
                            text = "+$increment",
                            onClick = {
                                val current = bidAmount.toDoubleOrNull() ?: minBid
                                bidAmount = (current + increment).toString()
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                // onDismiss runs before onQueueAutoBids, so this dialog is closed before the
                // caller opens the next flow.
                if (onQueueAutoBids != null) {
                    Spacer(Modifier.height(8.dp))
                    TextButton(
                        onClick = { onDismiss(); onQueueAutoBids() },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.market_queue_auto_bids), style = PNRedesignTypography.hint)
                    }
                }

                // Same order as above: the dialog is dismissed, then the auto-overbid flow is
                // requested.
                if (onShowAutoOverbid != null) {
                    Spacer(Modifier.height(4.dp))
                    TextButton(
                        onClick = { onDismiss(); onShowAutoOverbid() },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.market_auto_overbid), style = PNRedesignTypography.hint)
                    }
                }
            }
        },
    )
}

/**
 * Deferred-bid dialog with three amount fields, the first prefilled with minBid. On confirm,
 * fields that do not parse or are below minBid are dropped without a message. The rest go out in
 * field order, and an error shows only if none remain.
 */
@Composable
fun DeferredBidDialog(
    auction: ReferralAuction,
    isSubmitting: Boolean,
    onConfirm: (amounts: List<Double>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same minimum rule as BidDialog; it is recomputed on each recomposition from the auction's
    // current price.
    val minBid = max(1000.0, auction.currentPrice.toDouble() * 1.05)
    // A snapshot-state list, so writing one index recomposes that field. It always holds exactly
    // three entries, because no code here adds or removes any.
    val amounts = remember { mutableStateListOf(minBid.toString(), "", "") }
    var error by remember { mutableStateOf<String?>(null) }

    // Outside taps and back presses are ignored while isSubmitting; only the Cancel button is
    // disabled then.
    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_deferred_confirm),
                onClick = {
                    val valid = amounts.mapNotNull { it.toDoubleOrNull() }.filter { it >= minBid }
                    if (valid.isEmpty()) {
                        // The minimum in the message is truncated to a whole number, as in
                        // BidDialog.
                        error = "Add at least one valid bid \u2265 ${minBid.toLong()} PNODE"
                    } else {
                        // Example with minBid 1000: the entries "1500.0", "abc" and "" yield
                        // [1500.0]; the entries "500", "" and "" yield an empty list, so the error
                        // branch runs instead.
                        onConfirm(valid)
                    }
                },
                enabled = !isSubmitting,
                isLoading = isSubmitting,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isSubmitting,
            )
        },
        title = {
            Text(
                stringResource(R.string.market_deferred_dialog_title),
                style = PNRedesignTypography.blockName,
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = PNSemanticTheme.colors.surfaceHover,
                ) {
                    Text(
                        stringResource(R.string.market_deferred_info),
                        modifier = Modifier.padding(12.dp),
                        style = PNRedesignTypography.hint,
                    )
                }

                Spacer(Modifier.height(12.dp))

                // Each field writes back to its own index, and any edit clears the one shared
                // error message.
                amounts.forEachIndexed { index, value ->
                    OutlinedTextField(
                        value = value,
                        onValueChange = { amounts[index] = it; error = null },
                        label = { DeferredBidDialogLabel(index) },
                        suffix = { PNodeAmountDisplay(amount = "", showSymbol = true, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary) },
                        isError = false,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Spacing goes only between fields, not after the last one.
                    if (index < amounts.lastIndex) Spacer(Modifier.height(8.dp))
                }

                // A local copy lets Kotlin smart-cast the delegated state to non-null for the Text
                // below.
                val currentError = error
                if (currentError != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = currentError,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.error,
                    )
                }
            }
        },
    )
}

/**
 * Auction-creation dialog driven entirely by caller state: the chosen referral and the price text
 * are passed in, and every change is reported through callbacks.
 */
@Composable
fun CreateAuctionDialog(
    referrals: List<ReferralTreeNode>,
    isLoading: Boolean,
    selectedReferral: ReferralTreeNode?,
    startPrice: String,
    isCreating: Boolean,
    onSelectReferral: (ReferralTreeNode) -> Unit,
    onPriceChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Outside taps and back presses are ignored while isCreating.
    AlertDialog(
        onDismissRequest = { if (!isCreating) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_create_confirm),
                onClick = onConfirm,
                enabled = !isCreating && selectedReferral != null && (startPrice.toBigDecimalOrNull() ?: BigDecimal.ZERO) >= BigDecimal("1000"),
                isLoading = isCreating,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isCreating,
            )
        },
        title = {
            Text(
                stringResource(R.string.market_create_title),
                style = PNRedesignTypography.blockName,
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Step 1: Select node
                Text(
                    stringResource(R.string.market_create_step1),
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.blockName,
                )
                Spacer(Modifier.height(8.dp))

                // Loading takes precedence, so an empty list that is still loading shows the
                // spinner rather than the no-nodes message.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(100.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        PNRedesignLoadingIndicator()
                    }
                } else if (referrals.isEmpty()) {
                    // Error-tinted notice shown when loading has finished and no referrals are
                    // available to auction.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = PNSemanticTheme.colors.error.copy(alpha = 0.15f),
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                stringResource(R.string.market_create_no_nodes),
                                style = PNRedesignTypography.hint,
                                color = PNSemanticTheme.colors.error,
                            )
                        }
                    }
                } else {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = PNSemanticTheme.colors.surfaceHover,
                    ) {
                        // The list receives the current selection and reports taps through
                        // onSelectReferral; selection state stays with the caller.
                        CreateAuctionReferralList(referrals, selectedReferral, onSelectReferral)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Step 2: Set start price
                Text(
                    stringResource(R.string.market_create_step2),
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.blockName,
                )
                Spacer(Modifier.height(8.dp))

                // Every keystroke goes straight to onPriceChange unfiltered, so any text can reach
                // the caller; the only check is the enablement test on the confirm button.
                OutlinedTextField(
                    value = startPrice,
                    onValueChange = onPriceChange,
                    label = {
                        Text(stringResource(R.string.market_create_price, 1000L))
                    },
                    suffix = { PNodeAmountDisplay(amount = "", showSymbol = true, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary) },
                    isError = false,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each preset sends its value string through onPriceChange and shows its
                    // label. All three meet the 1000 minimum, so they enable confirm once a
                    // referral is chosen.
                    listOf(
                        "1000.0" to "1000",
                        "2000.0" to "2000",
                        "5000.0" to "5000",
                    ).forEach { (value, label) ->
                        PNRedesignOutlinedButton(
                            text = label,
                            onClick = { onPriceChange(value) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                // The summary of the chosen node and the price fades in only after a referral is
                // selected, and fades out if the selection is cleared.
                AnimatedVisibility(
                    visible = selectedReferral != null,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    CreateAuctionSelectedNode(selectedReferral, startPrice)
                }
            }
        },
    )
}
