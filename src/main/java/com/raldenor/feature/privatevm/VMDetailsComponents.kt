package com.raldenor.feature.privatevm

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Top bar title: the VM alias once loaded. */
@Composable
internal fun VMDetailsTopBarTitle(state: PrivateVmDetailsState) {
    Text(state.vm?.guestAlias ?: "Private VM")
}

@Composable
internal fun VMDetailsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/** Reloads the VM details. */
@Composable
internal fun VMDetailsTopBarActions(viewModel: PrivateVmDetailsViewModel) {
    IconButton(onClick = { viewModel.handle(PrivateVmDetailsIntent.Refresh) }) {
        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
    }
}

@Composable
internal fun AutoRollbackBadge() {
    Text(
        text = "The last UFW rule lost SSH and was rolled back automatically.",
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun EnableRescueConfirmLabel() = Text("Enable")

@Composable
internal fun EnableRescueDismissLabel() = Text("Cancel")

@Composable
internal fun EnableRescueDialogTitle() = Text("Enable rescue mode?")

@Composable
internal fun EnableRescueDialogText() =
    Text("The VM reboots into the Alpine recovery environment and returns to normal boot automatically after 2 hours. Allowed once a day.")

@Composable
internal fun DisableRescueConfirmLabel() = Text("Disable")

@Composable
internal fun DisableRescueDismissLabel() = Text("Cancel")

@Composable
internal fun DisableRescueDialogTitle() = Text("Leave rescue mode?")

@Composable
internal fun DisableRescueDialogText() = Text("The VM reboots into its normal system.")

/** Shows the busy text while a rescue request runs. */
@Composable
internal fun RescueEnableButtonLabel(state: PrivateVmDetailsState) =
    Text(if (state.rescueInProgress) "Enabling…" else "Enable rescue mode")

@Composable
internal fun RescueDisableButtonLabel(state: PrivateVmDetailsState) =
    Text(if (state.rescueInProgress) "Disabling…" else "Disable rescue mode")

@Composable
internal fun FirewallWizardButtonLabel() = Text("Apply UFW rule")

@Composable
internal fun FirewallHistoryButtonLabel() = Text("UFW history")
