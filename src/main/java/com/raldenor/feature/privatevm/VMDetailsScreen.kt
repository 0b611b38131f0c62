/*
 * Renders the details page for one private VM guest, with recovery (rescue) boot controls and
 * firewall entry points. State comes from two injected view models, and loads for both are started
 * from a keyed effect. The screen picks one body: a spinner, an error, or the scrollable content.
 * The rescue actions follow two steps: a section button sends a Show…Confirm intent, the view
 * model sets a flag that makes the matching AlertDialog visible, and that dialog's buttons send
 * the Confirm or Dismiss intent. The first item of the UFW history list drives an auto-rollback
 * badge at the top of the content.
 */
package com.raldenor.feature.privatevm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.domain.server.model.BootMode
import com.raldenor.domain.server.model.UfwChange
import com.raldenor.domain.server.model.VMGuest

/**
 * Stateful entry point. Everything below it gets plain state and callbacks, so only this function
 * touches the view models directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VMDetailsScreen(
    guestId: String,
    onBack: () -> Unit,
    onOpenUfwWizard: () -> Unit = {},
    onOpenUfwHistory: () -> Unit = {},
    viewModel: PrivateVmDetailsViewModel = hiltViewModel(),
    historyViewModel: UfwHistoryViewModel = hiltViewModel(),
) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new emission
    // recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val historyState by historyViewModel.state.collectAsStateWithLifecycle()
    // Keyed on guestId, so both loads run on first composition and run again, with the previous
    // block cancelled, whenever guestId changes. They are dispatched one after the other from the
    // same coroutine, and the history load is given 1 as its second argument.
    LaunchedEffect(guestId) {
        viewModel.handle(PrivateVmDetailsIntent.Load(guestId))
        historyViewModel.handle(UfwHistoryIntent.Load(guestId, 1))
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { VMDetailsTopBarTitle(state) },
                navigationIcon = { VMDetailsBackButton(onBack) },
                actions = { VMDetailsTopBarActions(viewModel) },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The first matching branch wins. The spinner and the error replace the body only
            // while no vm is held. Once a vm is present, a later isLoading or error leaves the
            // content on screen. When none of the branches match, the Box stays empty.
            when {
                state.isLoading && state.vm == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                state.error != null && state.vm == null -> Text(
                    text = state.error ?: "",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
                // The !! is needed because state is a delegated local and cannot be smart-cast,
                // while the branch condition has just checked the same value. firstOrNull yields
                // null on an empty history, which hides the badge.
                state.vm != null -> VMDetailsContent(
                    vm = state.vm!!,
                    state = state,
                    onIntent = viewModel::handle,
                    lastUfwChange = historyState.items.firstOrNull(),
                    onOpenUfwWizard = onOpenUfwWizard,
                    onOpenUfwHistory = onOpenUfwHistory,
                )
            }
        }
    }
    // The dialogs are drawn outside the Scaffold and depend only on the state flags. Tapping
    // outside a dialog sends the same Dismiss intent as its dismiss button.
    if (state.showEnableRescueConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.handle(PrivateVmDetailsIntent.DismissEnableRescueConfirm) },
            confirmButton = {
                Button(
                    onClick = { viewModel.handle(PrivateVmDetailsIntent.ConfirmEnableRescue) },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError),
                ) { EnableRescueConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.handle(PrivateVmDetailsIntent.DismissEnableRescueConfirm) }) {
                    EnableRescueDismissLabel()
                }
            },
            title = { EnableRescueDialogTitle() },
            text = { EnableRescueDialogText() },
        )
    }
    // Mirrors the enable dialog, but sends the Disable-specific confirm and dismiss intents.
    if (state.showDisableRescueConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.handle(PrivateVmDetailsIntent.DismissDisableRescueConfirm) },
            confirmButton = {
                Button(onClick = { viewModel.handle(PrivateVmDetailsIntent.ConfirmDisableRescue) }) {
                    DisableRescueConfirmLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.handle(PrivateVmDetailsIntent.DismissDisableRescueConfirm) }) {
                    DisableRescueDismissLabel()
                }
            },
            title = { DisableRescueDialogTitle() },
            text = { DisableRescueDialogText() },
        )
    }
}

/**
 * Stateless body. Every user action leaves through onIntent or the two firewall callbacks, and
 * nothing here changes state itself.
 */
@Composable
private fun VMDetailsContent(
    vm: VMGuest,
    state: PrivateVmDetailsState,
    onIntent: (PrivateVmDetailsIntent) -> Unit,
    lastUfwChange: UfwChange? = null,
    onOpenUfwWizard: () -> Unit = {},
    onOpenUfwHistory: () -> Unit = {},
) {
    // Padding comes after verticalScroll, so it is applied inside the scrolled content and scrolls
    // with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The safe-call chain gives null when there is no change or no status, and null is not
        // equal to true, so the badge appears only for an explicit auto-rollback status.
        if (lastUfwChange?.status?.isAutoRollback == true) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                AutoRollbackBadge()
            }
        }
        // This banner appears only while the guest is in Rescue boot mode, and its second line is
        // added only when rescueModeUntil is non-null.
        if (vm.bootMode == BootMode.Rescue) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
                    Text("\u0420\u0435\u0436\u0438\u043c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u0430\u043a\u0442\u0438\u0432\u0435\u043d", color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.titleSmall)
                    vm.rescueModeUntil?.let { Text("\u0410\u0432\u0442\u043e-\u0432\u043e\u0437\u0432\u0440\u0430\u0442: $it", color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
        // Shows the raw name of the lifecycle state, not a formatted label.
        DetailRow("Status", vm.lifecycleState.name)
        DetailRow("SSH", "${vm.sshUsername}@${vm.sshHost}:${vm.sshPort}")
        DetailRow("Image", vm.imageVersion)
        DetailRow("Created", vm.createdAt)
        // Optional fields are left out entirely when null, rather than shown with a placeholder.
        vm.expiresAt?.let { DetailRow("Expires", it) }
        vm.graceUntil?.let { DetailRow("Grace until", it) }
        vm.hostKeyFingerprint?.let { DetailRow("Host key", it) }
        DetailRow("Product", vm.productCode)
        // The recovery section is followed by the firewall section at the end of the scroll.
        RescueActionSection(vm, state, onIntent)
        FirewallActionSection(onOpenUfwWizard, onOpenUfwHistory)
    }
}

/**
 * Builds the recovery card. It shows the error and limit messages from state, plus one button
 * whose action depends on the current boot mode.
 */
@Composable
private fun RescueActionSection(vm: VMGuest, state: PrivateVmDetailsState, onIntent: (PrivateVmDetailsIntent) -> Unit) {
    Card {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Recovery actions", style = MaterialTheme.typography.titleSmall)
            // Each message line is independent, so an error, the unavailable notice and the retry
            // hint can appear together.
            state.rescueError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            if (state.rescueServiceUnavailable) Text("\u0421\u0435\u0440\u0432\u0438\u0441 rescue \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c \u0432 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            // The retry hint only shows the seconds value from state and does not disable the
            // button. Only the two flags in enabled do that.
            state.rescueRateLimitRetryAfterSec?.let { Text("\u041f\u043e\u0432\u0442\u043e\u0440\u043d\u0430\u044f \u043f\u043e\u043f\u044b\u0442\u043a\u0430 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430 \u0447\u0435\u0440\u0435\u0437 ~${it}s.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // For example, rescueInProgress=false with rescueServiceUnavailable=true disables the
            // button, and both flags must be false for it to be clickable.
            val enabled = !state.rescueInProgress && !state.rescueServiceUnavailable
            // In either mode the button only opens a confirmation dialog. The actual request is
            // sent from the dialog's confirm button in VMDetailsScreen.
            when (vm.bootMode) {
                BootMode.Normal -> {
                    Text("\u0412\u043a\u043b\u044e\u0447\u0430\u0435\u0442 Alpine recovery \u043e\u043a\u0440\u0443\u0436\u0435\u043d\u0438\u0435. \u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u043e\u0437\u0432\u0440\u0430\u0442 \u0447\u0435\u0440\u0435\u0437 2 \u0447\u0430\u0441\u0430. \u041b\u0438\u043c\u0438\u0442: 1 \u0440\u0430\u0437 \u0432 \u0441\u0443\u0442\u043a\u0438.", style = MaterialTheme.typography.bodySmall)
                    // The label gets the whole state, so its text can follow the current rescue
                    // flags.
                    Button(onClick = { onIntent(PrivateVmDetailsIntent.ShowEnableRescueConfirm) }, modifier = Modifier.fillMaxWidth(), enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError)) { RescueEnableButtonLabel(state) }
                }
                // Rescue mode offers only the disable action, in a less prominent outlined style.
                BootMode.Rescue -> OutlinedButton(onClick = { onIntent(PrivateVmDetailsIntent.ShowDisableRescueConfirm) }, modifier = Modifier.fillMaxWidth(), enabled = enabled) { RescueDisableButtonLabel(state) }
            }
            Text("Serial Console — \u043E\u0442\u043A\u0440\u043E\u0439 connect.html \u043D\u0430 \u043A\u043E\u043C\u043F\u044C\u044E\u0442\u0435\u0440\u0435 (Doc #1807, web-only).", style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Holds no state: both buttons are always enabled and only forward to the navigation callbacks
 * passed down from VMDetailsScreen.
 */
@Composable
private fun FirewallActionSection(onOpenWizard: () -> Unit, onOpenHistory: () -> Unit) {
    Card {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("UFW Safety Wizard", style = MaterialTheme.typography.titleSmall)
            Text("Применение UFW правила с авто-rollback при потере SSH (60s probe). Лимит — 1 раз в 5 минут.", style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = onOpenWizard, modifier = Modifier.fillMaxWidth()) { FirewallWizardButtonLabel() }
            OutlinedButton(onClick = onOpenHistory, modifier = Modifier.fillMaxWidth()) { FirewallHistoryButtonLabel() }
        }
    }
}

/**
 * Lays out one label-over-value pair across the full width, used for every field in the details
 * list.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Text(label, style = MaterialTheme.typography.labelSmall)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
