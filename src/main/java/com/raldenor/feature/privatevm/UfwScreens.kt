package com.raldenor.feature.privatevm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import com.raldenor.domain.server.model.UfwRuleStatus

/** Applies one UFW rule to the VM with the apply → probe → rollback safety chain. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UfwWizardScreen(
    guestId: String,
    onNavigateBack: () -> Unit,
    viewModel: UfwWizardViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("UFW Safety Wizard") },
                navigationIcon = { VMDetailsBackButton(onNavigateBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = state.ruleText,
                onValueChange = { viewModel.handle(UfwWizardIntent.SetRuleText(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Rule, e.g. allow 443/tcp") },
                isError = state.invalidRule,
                enabled = !state.applyInProgress,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Switch(
                    checked = state.strictProbe,
                    onCheckedChange = { viewModel.handle(UfwWizardIntent.SetStrictProbe(it)) },
                    enabled = !state.applyInProgress,
                )
                Text("Strict SSH probe (roll back when SSH is lost)", style = MaterialTheme.typography.bodySmall)
            }
            if (state.showStrictProbeWarning) {
                Text(
                    "Without the strict probe a rule that cuts SSH is not rolled back.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            state.rateLimitRetryAfterSec?.let {
                Text("Try again in ~${it}s.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = { viewModel.handle(UfwWizardIntent.Apply(guestId)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.applyInProgress && state.ruleText.isNotBlank(),
            ) {
                if (state.applyInProgress) CircularProgressIndicator(modifier = Modifier.padding(2.dp)) else Text("Apply")
            }
        }
    }
    state.result?.let { result ->
        AlertDialog(
            onDismissRequest = { viewModel.handle(UfwWizardIntent.DismissResult) },
            confirmButton = {
                TextButton(onClick = { viewModel.handle(UfwWizardIntent.DismissResult) }) { Text("OK") }
            },
            title = { Text(ufwStatusText(result.status)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    result.probeError?.let { Text("Probe: $it") }
                    result.rollbackError?.let { Text("Rollback: $it") }
                }
            },
        )
    }
}

/** The VM's UFW change log, newest first as the server returns it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UfwHistoryScreen(
    guestId: String,
    onNavigateBack: () -> Unit,
    viewModel: UfwHistoryViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(guestId) { viewModel.handle(UfwHistoryIntent.Load(guestId)) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("UFW history") },
                navigationIcon = { VMDetailsBackButton(onNavigateBack) },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                state.isLoading && state.items.isEmpty() ->
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                state.items.isEmpty() -> Text(
                    text = state.error ?: "No UFW changes yet",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = if (state.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                ) {
                    state.error?.let { error ->
                        item { Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                    }
                    items(state.items, key = { it.id }) { change ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text("${change.action.name} ${change.rule}", style = MaterialTheme.typography.titleSmall)
                                Text(ufwStatusText(change.status), style = MaterialTheme.typography.bodySmall)
                                Text(change.createdAt, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

private fun ufwStatusText(status: UfwRuleStatus): String = when (status) {
    UfwRuleStatus.Applied -> "Applied"
    UfwRuleStatus.ProbeOk -> "Applied, SSH probe passed"
    UfwRuleStatus.ProbedFailedRolledBack -> "SSH probe failed, rolled back automatically"
    UfwRuleStatus.RolledBack -> "Rolled back"
    UfwRuleStatus.Failed -> "Failed"
    UfwRuleStatus.Unknown -> "Unknown"
}
