/*
 * Renders the screen as a single lazy list: a back row, an intro, an account and calculator
 * section, history title, status, rows and an optional more item, with receipt and manual-copy
 * dialogs drawn above it. The composable holds no state of its own. It reads an actor-scoped view
 * of the observed state and sends every user input out through onAction or the navigation
 * callbacks. Shared helpers turn raw count, amount and instant strings into locale-aware text, and
 * two small composables lay out labelled values.
 */
package com.raldenor.feature.referral.memguard

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.designsystem.component.redesign.PNJadePlateInk
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.pnNumbers
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

@Composable
fun MemGuardScreen(
    currentActorId: String?,
    observedState: MemGuardUiState,
    labels: MemGuardLabels,
    onAction: (MemGuardUiAction) -> Unit,
    onBack: () -> Unit,
    onOpenWallet: () -> Unit,
    onSignIn: () -> Unit,
) {
    // Everything below reads this actor-scoped projection rather than observedState, so the
    // notice, snapshot, quote, history and dialog flags all come from the same view.
    val state = observedState.forActor(currentActorId)
    val signInNeeded = state.notice == MemGuardNotice.SIGN_IN
    // LocaleList.get returns null for an out-of-range index, so an empty locale list falls back to
    // the JVM default locale.
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    val snapshot = state.snapshot
    val quote = state.quote
    val ink = PNJadePlateInk
    val canvasInk = PNSemanticTheme.colors.textPrimary
    val bodyStyle = PNRedesignTypography.infoNote.copy(fontSize = 16.sp, lineHeight = 24.sp)
    // Disabled plate buttons keep the plate ink at 55% alpha rather than switching to a different
    // colour.
    val plateButtonColors = ButtonDefaults.outlinedButtonColors(
        contentColor = ink,
        disabledContentColor = ink.copy(alpha = 0.55f),
    )
    // System back and the visible back row both call the same onBack.
    BackHandler(onBack = onBack)

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(PNSemanticTheme.colors.surface),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Fixed items use constant string keys so their positions and scroll state stay stable
        // while history rows are added or removed.
        item("back") { BackRow(onBack = onBack, labels = labels, bodyStyle = bodyStyle) }
        item("intro") { IntroSection(labels, canvasInk, bodyStyle, state, onAction) }
        item("account_and_calculator") {
            AccountAndCalculatorSection(
                labels = labels,
                state = state,
                ink = ink,
                bodyStyle = bodyStyle,
                snapshot = snapshot,
                signInNeeded = signInNeeded,
                onSignIn = onSignIn,
                onAction = onAction,
                plateButtonColors = plateButtonColors,
                quote = quote,
                locale = locale,
                onOpenWallet = onOpenWallet,
            )
        }
        item("history_title") { HistoryTitle(labels, canvasInk) }
        item("history_status") { HistoryStatus(state, labels, canvasInk, bodyStyle) }
        // Each history row is keyed by its entry id. Ids must be unique within the list, because
        // LazyColumn throws on duplicate keys.
        items(state.history.size, key = { state.history[it].id }) { index ->
            HistoryRow(state.history, index, labels, canvasInk, bodyStyle, locale, state, onAction)
        }
        // The trailing item is shown when more pages exist or when the history needs a refresh,
        // and HistoryMore receives the state to tell those cases apart.
        if (state.hasMoreHistory || state.historyRefreshNeeded) {
            item("history_more") { HistoryMore(state, onAction, labels, bodyStyle) }
        }
    }

    // Both an outside tap and the button only send DismissReceipt. The dialog closes only once the
    // state clears showReceipt.
    if (state.showReceipt) {
        AlertDialog(
            onDismissRequest = { onAction(MemGuardUiAction.DismissReceipt) },
            confirmButton = {
                TextButton(
                    onClick = { onAction(MemGuardUiAction.DismissReceipt) },
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    ReceiptDismissLabel(labels)
                }
            },
            title = { Text(labels.result) },
            text = {
                SelectionContainer {
                    ReceiptDetails(state, labels, bodyStyle, locale)
                }
            },
        )
    }

    // Receiver text is only offered for manual copy when it may be copied in this locale.
    state.manualCopyText
        .takeIf { state.manualCopyKind != MemGuardCopyKind.RECEIVER || state.canCopyReceiver(locale) }
        ?.let { text ->
            AlertDialog(
                onDismissRequest = { onAction(MemGuardUiAction.DismissManualCopy) },
                confirmButton = {
                    TextButton(
                        onClick = { onAction(MemGuardUiAction.DismissManualCopy) },
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) {
                        ManualCopyDismissLabel(labels)
                    }
                },
                title = { Text(labels.manualCopy) },
                text = {
                    SelectionContainer {
                        ManualCopyDetails(text, bodyStyle)
                    }
                },
            )
        }
}

/**
 * Whenever MemGuardAmount.integer yields null, labels.unknown is shown instead, so callers always
 * get a display string.
 */
internal fun formatCount(locale: Locale, labels: MemGuardLabels, raw: String?): String =
    MemGuardAmount.integer(raw, locale) ?: labels.unknown

/**
 * Uses the same fallback as formatCount, but with the plex amount formatter.
 */
internal fun formatPlex(locale: Locale, labels: MemGuardLabels, raw: String?): String =
    MemGuardAmount.plex(raw, locale) ?: labels.unknown

/**
 * Returns null for a null input and also for any string Instant.parse rejects, because runCatching
 * turns the exception into null. The instant is shown in the device's default zone using the
 * MEDIUM localized style.
 */
internal fun formatDate(locale: Locale, raw: String?): String? {
    if (raw == null) return null
    return runCatching {
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withLocale(locale)
            .withZone(ZoneId.systemDefault())
            .format(Instant.parse(raw))
    }.getOrNull()
}

@Composable
internal fun MemGuardNumber(
    label: String,
    value: String,
    emphasized: Boolean = false,
    machine: Boolean = false,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = label,
            color = PNJadePlateInk,
            style = PNRedesignTypography.infoNote.copy(fontSize = 16.sp),
        )
        // Emphasized values use 30sp on a 38sp line, and others use 18sp on a 26sp line. The label
        // above stays at 16sp in both cases.
        val numberStyle = PNRedesignTypography.infoNote.copy(
            fontSize = if (emphasized) 30.sp else 18.sp,
            lineHeight = if (emphasized) 38.sp else 26.sp,
        ).pnNumbers()
        Text(
            text = value,
            color = PNJadePlateInk,
            style = if (machine) numberStyle.copy(fontFamily = PNFonts.mono) else numberStyle,
        )
    }
}

/**
 * Unlike MemGuardNumber, neither text sets a colour, so both take the ambient content colour, such
 * as inside the receipt dialog.
 */
@Composable
internal fun MemGuardReceiptRow(label: String, value: String) {
    Column {
        Text(
            label,
            style = PNRedesignTypography.infoNote.copy(fontSize = 16.sp),
        )
        Text(
            value,
            style = PNRedesignTypography.infoNote.copy(fontSize = 18.sp).pnNumbers(),
        )
    }
}
