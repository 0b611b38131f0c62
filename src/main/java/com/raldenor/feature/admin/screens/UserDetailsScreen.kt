package com.raldenor.feature.admin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminUser
import com.raldenor.feature.admin.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val userDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())

private fun Instant?.formatted(): String = this?.let { userDateFormatter.format(it) } ?: "—"

/**
 * One user for admins: profile, money, referral children, ledger and notes, with ban, balance
 * change, anonymize and "open chat" actions.
 */
@Composable
fun UserDetailsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToChat: (String) -> Unit = {},
    viewModel: UserDetailsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val colors = LocalPNRedesignColors.current

    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is UserDetailsEffect.NavigateBack -> onNavigateBack()
                is UserDetailsEffect.NavigateToInbox -> onNavigateToChat(effect.userId)
                is UserDetailsEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)
                is UserDetailsEffect.ShowSuccess -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.admin_user_details_title),
                onBackClick = { viewModel.onIntent(UserDetailsIntent.GoBack) },
                actions = {},
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues.sanitizedPaddingValues())) {
            val user = state.user
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PNLoadingIndicator(style = LoadingStyle.PulseGlow)
                }
                user == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(state.error ?: stringResource(R.string.admin_common_unknown_error), color = colors.textError)
                }
                else -> UserDetailsContent(state, user, viewModel::onIntent)
            }
        }
    }

    UserDetailsDialogs(state, viewModel::onIntent)
}

@Composable
private fun UserDetailsContent(
    state: UserDetailsState,
    user: AdminUser,
    onIntent: (UserDetailsIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            PNRedesignBlock(Modifier.fillMaxWidth(), title = user.displayName ?: user.email ?: user.id) {
                if (user.anonymizedAt != null) {
                    Text(stringResource(R.string.admin_user_anonymized_badge), style = PNRedesignTypography.hint, color = colors.textError)
                    InfoLine(stringResource(R.string.admin_user_anonymized_at), user.anonymizedAt.formatted())
                }
                InfoLine(stringResource(R.string.admin_user_id), user.id)
                InfoLine(stringResource(R.string.admin_user_email), user.email ?: stringResource(R.string.admin_common_not_set))
                InfoLine(stringResource(R.string.admin_user_phone), user.phone ?: stringResource(R.string.admin_common_not_set))
                InfoLine(stringResource(R.string.admin_user_country), user.countryCode ?: stringResource(R.string.admin_common_not_set))
                InfoLine(
                    stringResource(R.string.admin_user_status),
                    stringResource(if (user.isBanned) R.string.admin_user_status_banned else R.string.admin_user_status_active),
                )
                user.banReason?.let { InfoLine(stringResource(R.string.admin_user_reason), it) }
                InfoLine(stringResource(R.string.admin_user_risk_score), stringResource(R.string.admin_user_risk_value, user.riskScore))
                InfoLine(stringResource(R.string.admin_user_created), user.createdAt.formatted())
                InfoLine(stringResource(R.string.admin_user_updated), user.updatedAt.formatted())
                InfoLine(stringResource(R.string.admin_user_last_active), user.lastActiveAt.formatted())
            }
        }
        item {
            PNRedesignBlock(Modifier.fillMaxWidth()) {
                InfoLine(stringResource(R.string.admin_user_balance), stringResource(R.string.admin_user_balance_value, user.balanceCredits))
                InfoLine(stringResource(R.string.admin_user_total_earned), stringResource(R.string.admin_user_total_earned_value, user.totalEarnedCredits))
                InfoLine(stringResource(R.string.admin_user_total_spent), stringResource(R.string.admin_user_total_spent_value, user.totalSpentCredits))
                InfoLine(stringResource(R.string.admin_user_nodes), user.nodesCount.toString())
                InfoLine(stringResource(R.string.admin_user_tasks_created), user.tasksCreated.toString())
                InfoLine(stringResource(R.string.admin_user_tasks_completed), user.tasksCompleted.toString())
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (state.canBanUsers) {
                    PNRedesignButton(
                        text = stringResource(if (user.isBanned) R.string.admin_user_unban else R.string.admin_user_ban),
                        onClick = { onIntent(UserDetailsIntent.ToggleBan) },
                        enabled = !state.isActionLoading,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
                PNRedesignButton(
                    text = stringResource(R.string.admin_user_change_balance),
                    onClick = { onIntent(UserDetailsIntent.ShowBalanceDialog) },
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignButton(
                    text = stringResource(R.string.admin_user_message),
                    onClick = { onIntent(UserDetailsIntent.NavigateToInbox) },
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
                if (user.anonymizedAt == null) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_user_anonymize),
                        onClick = { onIntent(UserDetailsIntent.ShowAnonymizeDialog) },
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }

        item { Section(stringResource(R.string.admin_user_referral_tree)) }
        if (state.referralChildren.isEmpty()) {
            item { Hint(stringResource(R.string.admin_user_referral_tree_empty)) }
        }
        items(state.referralChildren, key = { "ref_${it.id}" }) { child ->
            PNRedesignBlock(Modifier.fillMaxWidth()) {
                InfoLine(child.nickname, stringResource(R.string.admin_user_referral_level, child.level))
                InfoLine(stringResource(R.string.admin_user_referral_stats), "${child.directReferrals} / ${child.totalTeamSize}")
                InfoLine(stringResource(R.string.admin_user_referral_earnings), "%.2f".format(child.totalEarnings))
            }
        }

        item { Section(stringResource(R.string.admin_user_financial_history)) }
        if (state.ledgerEntries.isEmpty()) {
            item { Hint(stringResource(R.string.admin_user_financial_history_empty)) }
        }
        items(state.ledgerEntries, key = { "ledger_${it.id}" }) { entry ->
            PNRedesignBlock(Modifier.fillMaxWidth()) {
                InfoLine(entry.operation, "${entry.amount} ${entry.currency}")
                InfoLine(stringResource(R.string.admin_user_financial_balance_after), entry.balanceAfter.toString())
                entry.description?.let { Hint(it) }
                Hint(entry.createdAt.formatted())
            }
        }

        item { Section(stringResource(R.string.admin_user_notes_title)) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignTextField(
                    value = state.userNoteInput,
                    onValueChange = { onIntent(UserDetailsIntent.UpdateUserNote(it)) },
                    modifier = Modifier.weight(1f),
                    placeholder = stringResource(R.string.admin_user_notes_placeholder),
                )
                PNRedesignButton(
                    text = stringResource(R.string.admin_common_send),
                    onClick = { onIntent(UserDetailsIntent.SubmitUserNote) },
                    enabled = state.userNoteInput.isNotBlank() && !state.userNoteSubmitting,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
        if (state.userNotes.isEmpty()) {
            item { Hint(stringResource(R.string.admin_user_notes_empty)) }
        }
        items(state.userNotes, key = { "note_${it.id}" }) { note ->
            PNRedesignBlock(Modifier.fillMaxWidth()) {
                Text(note.note, style = PNRedesignTypography.infoNote, color = colors.textPrimary)
                Hint(note.createdAt.formatted())
            }
        }

        item { Section(stringResource(R.string.admin_user_activity_title)) }
        if (user.activities.isEmpty()) {
            item { Hint(stringResource(R.string.admin_user_activity_empty)) }
        }
        items(user.activities) { activity -> Hint(activity.toString()) }
    }
}

@Composable
private fun UserDetailsDialogs(state: UserDetailsState, onIntent: (UserDetailsIntent) -> Unit) {
    if (state.showBanDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(UserDetailsIntent.HideBanDialog) },
            title = { Text(stringResource(R.string.admin_user_ban_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.admin_user_ban_dialog_hint))
                    PNRedesignTextField(
                        value = state.banReasonInput,
                        onValueChange = { onIntent(UserDetailsIntent.UpdateBanReason(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_user_ban_reason),
                        placeholder = stringResource(R.string.admin_user_ban_reason_placeholder),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { onIntent(UserDetailsIntent.ConfirmBan) },
                    enabled = state.banReasonInput.isNotBlank() && !state.banActionLoading,
                ) { Text(stringResource(R.string.admin_user_ban)) }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(UserDetailsIntent.HideBanDialog) }) { Text(stringResource(R.string.admin_common_cancel)) }
            },
        )
    }
    if (state.showBalanceDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(UserDetailsIntent.HideBalanceDialog) },
            title = { Text(stringResource(R.string.admin_user_change_balance_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.admin_user_operation), style = PNRedesignTypography.hint)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PNRedesignChip(
                            text = stringResource(R.string.admin_user_operation_add),
                            selected = state.balanceOperation == "add",
                            onClick = { onIntent(UserDetailsIntent.UpdateBalanceOperation("add")) },
                        )
                        PNRedesignChip(
                            text = stringResource(R.string.admin_user_operation_subtract),
                            selected = state.balanceOperation == "subtract",
                            onClick = { onIntent(UserDetailsIntent.UpdateBalanceOperation("subtract")) },
                        )
                    }
                    PNRedesignTextField(
                        value = state.balanceAmount,
                        onValueChange = { onIntent(UserDetailsIntent.UpdateBalanceAmount(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_user_amount_credits),
                        singleLine = true,
                    )
                    PNRedesignTextField(
                        value = state.balanceReason,
                        onValueChange = { onIntent(UserDetailsIntent.UpdateBalanceReason(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_user_reason),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { onIntent(UserDetailsIntent.SubmitBalanceChange) },
                    enabled = !state.balanceActionLoading,
                ) { Text(stringResource(R.string.admin_user_change_balance)) }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(UserDetailsIntent.HideBalanceDialog) }) { Text(stringResource(R.string.admin_common_cancel)) }
            },
        )
    }
    if (state.showAnonymizeDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(UserDetailsIntent.HideAnonymizeDialog) },
            title = { Text(stringResource(R.string.admin_user_anonymize_title)) },
            text = { Text(stringResource(R.string.admin_user_anonymize_message)) },
            confirmButton = {
                TextButton(
                    onClick = { onIntent(UserDetailsIntent.ConfirmAnonymize) },
                    enabled = !state.anonymizeLoading,
                ) { Text(stringResource(R.string.admin_user_anonymize_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(UserDetailsIntent.HideAnonymizeDialog) }) { Text(stringResource(R.string.admin_common_cancel)) }
            },
        )
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f), style = PNRedesignTypography.hint, color = LocalPNRedesignColors.current.textNote)
        Text(value, style = PNRedesignTypography.infoNote, color = LocalPNRedesignColors.current.textPrimary)
    }
}

@Composable
private fun Section(title: String) {
    Text(title, modifier = Modifier.padding(top = 8.dp), style = PNRedesignTypography.blockName, color = LocalPNRedesignColors.current.textPrimary)
}

@Composable
private fun Hint(text: String) {
    Text(text, style = PNRedesignTypography.hint, color = LocalPNRedesignColors.current.textNote)
}
