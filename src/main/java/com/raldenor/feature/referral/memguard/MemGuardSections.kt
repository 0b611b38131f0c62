package com.raldenor.feature.referral.memguard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.component.redesign.PNJadePlate
import com.raldenor.core.designsystem.theme.PNFonts
import java.util.Locale

/** Preset amounts offered under the amount field; picking one also calculates. */
private val MEMGUARD_PRESETS = listOf(MEMGUARD_DEFAULT_AMOUNT, "5000", "10000", "25000")

// ── Screen sections ──────────────────────────────────────────────────────────

@Composable
internal fun BackRow(onBack: () -> Unit, labels: MemGuardLabels, bodyStyle: TextStyle) {
    TextButton(onClick = onBack, modifier = Modifier.heightIn(min = 48.dp)) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        Text(labels.back, style = bodyStyle, modifier = Modifier.semantics { })
    }
}

/** Title, explanation and the transfer-link copy action. */
@Composable
internal fun IntroSection(
    labels: MemGuardLabels,
    ink: Color,
    bodyStyle: TextStyle,
    state: MemGuardUiState,
    onAction: (MemGuardUiAction) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            labels.title,
            color = ink,
            style = bodyStyle.copy(fontSize = 24.sp, lineHeight = 32.sp, fontWeight = FontWeight.SemiBold),
            modifier = Modifier.semantics { heading() },
        )
        Text(labels.intro, color = ink, style = bodyStyle)
        Text(labels.windows, color = ink, style = bodyStyle)
        Text(labels.windowsNote, color = ink, style = bodyStyle)
        OutlinedButton(
            onClick = { onAction(MemGuardUiAction.CopyTransfer) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            enabled = state.foreground && state.identity != null && !state.transferLoading && !state.copyLoading,
            border = BorderStroke(1.dp, ink),
        ) { Text(labels.transfer, color = ink, style = bodyStyle) }
        if (state.copySuccess == MemGuardCopyKind.TRANSFER) {
            Text(labels.transferCopied, color = ink, style = bodyStyle)
        }
    }
}

/** The jade plate with the account figures and the calculator. */
@Composable
internal fun AccountAndCalculatorSection(
    labels: MemGuardLabels,
    state: MemGuardUiState,
    ink: Color,
    bodyStyle: TextStyle,
    snapshot: MemGuardSnapshotView?,
    signInNeeded: Boolean,
    onSignIn: () -> Unit,
    onAction: (MemGuardUiAction) -> Unit,
    plateButtonColors: ButtonColors,
    quote: MemGuardQuoteView?,
    locale: Locale,
    onOpenWallet: () -> Unit,
) {
    PNJadePlate(modifier = Modifier.fillMaxWidth()) {
        with(
            MemGuardPlateContent(
                labels, state, ink, bodyStyle, snapshot, signInNeeded, onSignIn, onAction,
                plateButtonColors, quote, locale, onOpenWallet,
            ),
        ) { invoke() }
    }
}

@Composable
internal fun HistoryTitle(labels: MemGuardLabels, ink: Color) {
    Text(
        labels.history,
        color = ink,
        style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
        modifier = Modifier.semantics { heading() },
    )
}

/** Loading, error or empty line above the history rows. */
@Composable
internal fun HistoryStatus(state: MemGuardUiState, labels: MemGuardLabels, ink: Color, bodyStyle: TextStyle) {
    val text = when {
        state.historyLoading -> labels.notice(MemGuardNotice.LOADING)
        state.historyNotice != null -> labels.notice(state.historyNotice)
        state.historyLoaded && state.history.isEmpty() -> labels.noPayments
        else -> return
    }
    Text(text, color = ink, style = bodyStyle)
}

/** One payment: date, amount and status, with its receipt when there is one. */
@Composable
internal fun HistoryRow(
    history: List<MemGuardPaymentRow>,
    index: Int,
    labels: MemGuardLabels,
    ink: Color,
    bodyStyle: TextStyle,
    locale: Locale,
    state: MemGuardUiState,
    onAction: (MemGuardUiAction) -> Unit,
) {
    val row = history[index]
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(formatDate(locale, row.acceptedAt) ?: labels.unknown, color = ink, style = bodyStyle)
        Text("${labels.paid} ${formatPlex(locale, labels, row.amountRaw)}", color = ink, style = bodyStyle)
        Text(labels.notice(row.notice), color = ink, style = bodyStyle)
        row.receiptId?.let { receiptId ->
            TextButton(
                onClick = { onAction(MemGuardUiAction.OpenReceipt(receiptId)) },
                enabled = !state.receiptLoading,
                modifier = Modifier.heightIn(min = 48.dp),
            ) { Text(labels.result, style = bodyStyle) }
        }
    }
}

/** Next page, or a full reload when the shown history went stale. */
@Composable
internal fun HistoryMore(
    state: MemGuardUiState,
    onAction: (MemGuardUiAction) -> Unit,
    labels: MemGuardLabels,
    bodyStyle: TextStyle,
) {
    OutlinedButton(
        onClick = {
            onAction(if (state.historyRefreshNeeded) MemGuardUiAction.Refresh else MemGuardUiAction.MoreHistory)
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        enabled = state.foreground && !state.historyLoading && !state.loading,
    ) { Text(labels.more, style = bodyStyle) }
}

// ── Dialog content ───────────────────────────────────────────────────────────

@Composable
internal fun ReceiptDismissLabel(labels: MemGuardLabels) {
    Text(labels.close)
}

@Composable
internal fun ReceiptDetails(state: MemGuardUiState, labels: MemGuardLabels, bodyStyle: TextStyle, locale: Locale) {
    val receipt = state.receipt
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        when {
            state.receiptLoading -> Text(labels.notice(MemGuardNotice.LOADING), style = bodyStyle)
            state.receiptNotice != null -> Text(labels.notice(state.receiptNotice), style = bodyStyle)
            receipt != null -> {
                Text(labels.notice(receipt.notice), style = bodyStyle)
                MemGuardReceiptRow(labels.paid, formatPlex(locale, labels, receipt.amountRaw))
                MemGuardReceiptRow(labels.baseNew, formatCount(locale, labels, receipt.baseNew))
                MemGuardReceiptRow(labels.bonusNew, formatCount(locale, labels, receipt.bonusNew))
                MemGuardReceiptRow(labels.carryBefore, formatPlex(locale, labels, receipt.carryBeforeRaw))
                MemGuardReceiptRow(labels.carryAfter, formatPlex(locale, labels, receipt.carryAfterRaw))
                MemGuardReceiptRow(labels.rulesVersion, receipt.rulesVersion ?: labels.unknown)
            }
        }
    }
}

@Composable
internal fun ManualCopyDismissLabel(labels: MemGuardLabels) {
    Text(labels.close)
}

@Composable
internal fun ManualCopyDetails(text: String, bodyStyle: TextStyle) {
    Text(text, style = bodyStyle.copy(fontFamily = PNFonts.mono))
}

// ── Plate pieces ─────────────────────────────────────────────────────────────

/** Sign-in when no owner is bound, otherwise a manual check. */
@Composable
internal fun MemGuardSignInLabel(signInNeeded: Boolean, labels: MemGuardLabels, bodyStyle: TextStyle) {
    Text(if (signInNeeded) labels.signIn else labels.check, style = bodyStyle)
}

@Composable
internal fun MemGuardAmountLabel(labels: MemGuardLabels, bodyStyle: TextStyle) {
    Text(labels.amount, style = bodyStyle)
}

@Composable
internal fun MemGuardAmountError(labels: MemGuardLabels) {
    Text(labels.notice(MemGuardNotice.AMOUNT_INVALID))
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.MemGuardAmountPresets(
    state: MemGuardUiState,
    ink: Color,
    onAction: (MemGuardUiAction) -> Unit,
    colors: ButtonColors,
    bodyStyle: TextStyle,
    locale: Locale,
    labels: MemGuardLabels,
) {
    MEMGUARD_PRESETS.forEach { value ->
        OutlinedButton(
            onClick = { onAction(MemGuardUiAction.PresetSelected(value)) },
            modifier = Modifier.heightIn(min = 48.dp),
            enabled = state.foreground && state.identity != null && !state.quoteLoading,
            colors = colors,
            border = BorderStroke(1.dp, ink),
        ) { Text(MemGuardAmount.integer(value, locale) ?: labels.unknown, style = bodyStyle) }
    }
}

@Composable
internal fun MemGuardCalculateLabel(labels: MemGuardLabels, bodyStyle: TextStyle) {
    Text(labels.calculate, style = bodyStyle)
}

@Composable
internal fun MemGuardWalletLabel(labels: MemGuardLabels, bodyStyle: TextStyle) {
    Text(labels.openWallet, style = bodyStyle)
}

/** Token, own wallet and receiver, in a machine font so they can be checked by eye. */
@Composable
internal fun MemGuardNetworkValue(labels: MemGuardLabels, payment: MemGuardPaymentDetails) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf(
            labels.token to payment.token,
            labels.ownWallet to payment.verifiedWallet,
            labels.receiver to payment.receiver,
        ).forEach { (label, value) ->
            Row(verticalAlignment = Alignment.Top) {
                Text(label, modifier = Modifier.width(96.dp))
                Text(value ?: labels.unknown, fontFamily = PNFonts.mono)
            }
        }
    }
}

@Composable
internal fun MemGuardCopyReceiverLabel(labels: MemGuardLabels, bodyStyle: TextStyle) {
    Text(labels.copyAddress, style = bodyStyle)
}
