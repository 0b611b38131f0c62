/*
 * Renders a Compose column of balance figures, a refresh or sign-in button, an amount field with
 * presets and a calculate button, a quote breakdown, status notices, a wallet prompt and a
 * receiver copy section. All data comes in through the constructor properties. Every user intent
 * leaves through onAction as a MemGuardUiAction, except sign-in and wallet opening, which use
 * their own callbacks. The content is an extension on BoxScope, so it must be called from inside a
 * Box content lambda.
 */
package com.raldenor.feature.referral.memguard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

/** Plate content: balance, refresh, quote calculation and receiver copy. */
@Suppress("LongParameterList", "LongMethod")
internal class MemGuardPlateContent(
    private val labels: MemGuardLabels,
    private val state: MemGuardUiState,
    private val ink: Color,
    private val bodyStyle: TextStyle,
    private val snapshot: MemGuardSnapshotView?,
    private val signInNeeded: Boolean,
    private val onSignIn: () -> Unit,
    private val onAction: (MemGuardUiAction) -> Unit,
    private val plateButtonColors: ButtonColors,
    private val quote: MemGuardQuoteView?,
    private val locale: Locale,
    private val onOpenWallet: () -> Unit
) {
    /**
     * The opt-in covers the two FlowRow calls below, which are marked ExperimentalLayoutApi.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun BoxScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The minimum height of 56dp keeps the space for the notice even when the notice is
            // short. The polite live region makes accessibility services announce a changed notice
            // without interrupting current speech.
            Text(
                text = labels.notice(state.notice),
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).semantics {
                    liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Polite
                },
                style = bodyStyle,
                color = ink
            )
            // The snapshot may be null, so a null value goes into formatCount and that function
            // decides what is shown.
            MemGuardNumber(
                label = labels.available,
                value = formatCount(locale, labels, snapshot?.available),
                emphasized = true
            )

            // FlowRow moves the primary figures onto further lines when they do not fit in the
            // width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                MemGuardPrimaryRows(
                    labels = labels,
                    snapshot = snapshot,
                    locale = locale
                )
            }

            // The first comparison only holds when the snapshot is non-null, which is why
            // snapshot.available can be used without a safe call. The hint is skipped when
            // state.notice already shows DELIVERY_OFF, so the text never appears twice. For
            // example, an available of "12" shows the hint and "0" does not.
            if (
                snapshot?.deliveryEnabled == false &&
                MemGuardAmount.isUInt(snapshot.available) &&
                snapshot.available != "0" &&
                state.notice != MemGuardNotice.DELIVERY_OFF
            ) {
                Text(labels.notice(MemGuardNotice.DELIVERY_OFF), color = ink, style = bodyStyle)
            }
            // If formatDate returns null, the whole "updated" line is left out.
            formatDate(locale, snapshot?.serverNow)?.let {
                Text("${labels.updated} $it", color = ink, style = bodyStyle)
            }
            // The lambda is keyed on signInNeeded and both callbacks, so it never keeps an old
            // branch or callback. The button is enabled only in the foreground, when nothing is
            // loading, no payment check is running and retryAfterElapsedMillis is null. Any
            // non-null retry value disables it.
            OutlinedButton(
                onClick = remember(signInNeeded, onSignIn, onAction) {
                    {
                        // One button does two jobs: it starts sign-in when signInNeeded is true,
                        // and it requests a refresh otherwise.
                        if (signInNeeded) onSignIn()
                        else onAction(MemGuardUiAction.Refresh)
                    }
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = state.foreground && !state.loading && !state.paymentChecking &&
                    state.retryAfterElapsedMillis == null,
                colors = plateButtonColors,
                border = BorderStroke(1.dp, ink)
            ) { MemGuardSignInLabel(signInNeeded, labels, bodyStyle) }

            // The field is controlled. It always shows state.amount, and each edit is sent only as
            // AmountChanged, so the text changes once the holder of the state updates amount.
            // Editing needs the foreground and a non-null identity. The Done key calculates only
            // under state.canCalculate, the same rule that enables the calculate button.
            OutlinedTextField(
                value = state.amount,
                onValueChange = remember(onAction) {
                    { value: String ->
                        onAction(MemGuardUiAction.AmountChanged(value))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = state.foreground && state.identity != null,
                textStyle = bodyStyle,
                label = { MemGuardAmountLabel(labels, bodyStyle) },
                isError = state.amountInvalid,
                supportingText = if (state.amountInvalid) {
                    { MemGuardAmountError(labels) }
                } else {
                    // A null supportingText drops the slot, so no error line takes up space while
                    // the amount is valid.
                    null
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = ink,
                    unfocusedTextColor = ink,
                    cursorColor = ink,
                    focusedBorderColor = ink,
                    unfocusedBorderColor = ink,
                    focusedLabelColor = ink,
                    unfocusedLabelColor = ink
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    if (state.canCalculate) onAction(MemGuardUiAction.Calculate)
                }),
                singleLine = true
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The presets get onAction and the state, so their choices go through the same
                // action flow as typed amounts.
                MemGuardAmountPresets(
                    state = state,
                    ink = ink,
                    onAction = onAction,
                    colors = plateButtonColors,
                    bodyStyle = bodyStyle,
                    locale = locale,
                    labels = labels
                )
            }
            // This button and the Done key both send Calculate under the same canCalculate rule.
            OutlinedButton(
                onClick = remember(onAction) {
                    { onAction(MemGuardUiAction.Calculate) }
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = state.canCalculate,
                colors = plateButtonColors,
                border = BorderStroke(1.dp, ink)
            ) { MemGuardCalculateLabel(labels, bodyStyle) }
            // The loading text and quoteNotice are checked separately, so both can show at once.
            if (state.quoteLoading) Text(labels.notice(MemGuardNotice.LOADING), color = ink, style = bodyStyle)
            state.quoteNotice?.let { Text(labels.notice(it), color = ink, style = bodyStyle) }
            // The quote section appears only when a quote view is present.
            quote?.let {
                Text(
                    labels.quote,
                    color = ink,
                    style = bodyStyle,
                    modifier = Modifier.semantics { heading() }
                )
                // The stale warning shows when the state marks the quote stale, when the quote is
                // incomplete, or when its context differs from the snapshot's context. With no
                // snapshot, any non-null quote context counts as different. A null quote context
                // equals it, though.
                if (state.quoteStale || !it.isComplete || it.context != snapshot?.context) {
                    Text(labels.quoteStale, color = ink, style = bodyStyle)
                }
                MemGuardNumber(labels.baseNew, formatCount(locale, labels, it.baseNew))
                MemGuardNumber(
                    labels.bonusNew,
                    formatCount(locale, labels, it.bonusNew)
                )
                // If MemGuardAmount.percent returns null, labels.unknown is shown in place of the
                // bonus rate.
                Text(
                    MemGuardAmount.percent(it.bonusPercent, locale)
                        ?.let { rate -> labels.bonusRate(rate) } ?: labels.unknown,
                    color = ink,
                    style = bodyStyle
                )
                MemGuardNumber(
                    labels.totalNew,
                    formatCount(locale, labels, it.totalNew)
                )
                // The carry figure goes through formatPlex, while the other quote figures use
                // formatCount.
                MemGuardNumber(
                    labels.carry,
                    formatPlex(locale, labels, it.carryNew)
                )
                MemGuardNumber(
                    labels.availableAfter,
                    formatCount(locale, labels, it.availableAfter)
                )
            }

            // The accumulation line needs belowMinimum to be true and both raw amounts to be
            // non-null. Both amounts are formatted with formatPlex.
            if (snapshot?.belowMinimum == true && snapshot.minimumRaw != null && snapshot.paidTotalRaw != null) {
                Text(
                    labels.accumulation(
                        formatPlex(locale, labels, snapshot.paidTotalRaw),
                        formatPlex(locale, labels, snapshot.minimumRaw)
                    ),
                    color = ink,
                    style = bodyStyle
                )
            }
            // Confirmation progress shows only in the "confirmations" finality mode, and only when
            // both counts pass MemGuardAmount.isUInt.
            if (
                snapshot?.finalityMode == "confirmations" &&
                MemGuardAmount.isUInt(snapshot.confirmations) &&
                MemGuardAmount.isUInt(snapshot.minimumConfirmations)
            ) {
                Text(
                    labels.confirmations(
                        formatCount(locale, labels, snapshot.confirmations),
                        formatCount(locale, labels, snapshot.minimumConfirmations)
                    ),
                    color = ink,
                    style = bodyStyle
                )
            }
            if (snapshot?.salesEnabled == true) {
                val paymentRuntime = snapshot.paymentDetails
                // The wallet prompt shows when paymentDetails is null or has no verifiedWallet.
                if (paymentRuntime?.verifiedWallet == null) {
                    Text(labels.walletNeeded, color = ink, style = bodyStyle)
                    OutlinedButton(
                        onClick = onOpenWallet,
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = 48.dp),
                        colors = plateButtonColors,
                        border = BorderStroke(1.dp, ink)
                    ) { MemGuardWalletLabel(labels, bodyStyle) }
                }
            }
            // The sales-off text is skipped when state.notice already shows SALES_OFF.
            if (snapshot?.salesEnabled == false && state.notice != MemGuardNotice.SALES_OFF) {
                Text(labels.notice(MemGuardNotice.SALES_OFF), color = ink, style = bodyStyle)
            }
            if (state.canCopyReceiver(locale)) {
                // requireNotNull throws if the snapshot or its paymentDetails is null. This branch
                // therefore relies on canCopyReceiver returning true only when both are present.
                val payment = requireNotNull(snapshot?.paymentDetails)
                Text(labels.network, color = ink, style = bodyStyle)
                // SelectionContainer lets the user select and copy the network value by hand.
                SelectionContainer {
                    MemGuardNetworkValue(labels, payment)
                }
                // The button is disabled while copyLoading is true, so a second copy cannot start
                // before the first one ends.
                OutlinedButton(
                    onClick = remember(onAction) {
                        { onAction(MemGuardUiAction.CopyReceiver) }
                    },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    enabled = !state.copyLoading,
                    colors = plateButtonColors,
                    border = BorderStroke(1.dp, ink)
                ) { MemGuardCopyReceiverLabel(labels, bodyStyle) }
            }
            // The confirmation shows only for a receiver copy. Its polite live region gets it
            // announced to accessibility services.
            if (state.copySuccess == MemGuardCopyKind.RECEIVER) {
                Text(
                    labels.copied,
                    color = ink,
                    style = bodyStyle,
                    modifier = Modifier.semantics {
                        liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Polite
                    }
                )
            }
        }
    }
}

/**
 * Emits four figures that are not emphasized. The caller's FlowRow places each one as a separate
 * item. The paid figure comes from paidTotalRaw through formatPlex. The others use formatCount,
 * and every value is passed on as null when there is no snapshot.
 */
@Suppress("LongParameterList")
@Composable
private fun MemGuardPrimaryRows(
    labels: MemGuardLabels,
    snapshot: MemGuardSnapshotView?,
    locale: Locale
) {
    MemGuardNumber(
        labels.base,
        formatCount(locale, labels, snapshot?.base),
        false
    )
    MemGuardNumber(
        labels.paid,
        formatPlex(locale, labels, snapshot?.paidTotalRaw),
        false
    )
    MemGuardNumber(
        labels.reserved,
        formatCount(locale, labels, snapshot?.reserved),
        false
    )
    MemGuardNumber(
        labels.issued,
        formatCount(locale, labels, snapshot?.issued),
        false
    )
}
