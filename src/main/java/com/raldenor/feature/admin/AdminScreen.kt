package com.raldenor.feature.admin

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.admin.tabs.AdminsMgmtTab
import com.raldenor.feature.admin.tabs.AnalyticsTab
import com.raldenor.feature.admin.tabs.AuditLogTab
import com.raldenor.feature.admin.tabs.CampaignsTab
import com.raldenor.feature.admin.tabs.DashboardTab
import com.raldenor.feature.admin.tabs.FinanceTab
import com.raldenor.feature.admin.tabs.InvestorsTab
import com.raldenor.feature.admin.tabs.MessagesMgmtTab
import com.raldenor.feature.admin.tabs.MessagingTab
import com.raldenor.feature.admin.tabs.NodesTab
import com.raldenor.feature.admin.tabs.PromoTab
import com.raldenor.feature.admin.tabs.PushHistoryTab
import com.raldenor.feature.admin.tabs.SecurityTab
import com.raldenor.feature.admin.tabs.SegmentsTab
import com.raldenor.feature.admin.tabs.SupportTab
import com.raldenor.feature.admin.tabs.TasksTab
import com.raldenor.feature.admin.tabs.UsersTab

@Composable
fun AdminScreen(
    onNavigateBack: () -> Unit,
    onShowUserDetails: (String) -> Unit = {},
    onShowNodeDetails: (String) -> Unit = {},
    onShowTaskDetails: (String) -> Unit = {},
    viewModel: AdminViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED. The last state is still used for
    // recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val snackbarHostState = remember { SnackbarHostState() }
    // Held in plain remember rather than in view-model state, so a pending confirmation is lost if
    // the activity is recreated. Only one is held: a second ShowConfirmDialog replaces the first
    // before it is answered.
    val confirmDialog = remember { mutableStateOf<AdminEffect.ShowConfirmDialog?>(null) }

    // Route system back through the view model.
    BackHandler {
        viewModel.onIntent(AdminIntent.GoBack)
    }

    // ── Event Collection ──
    LaunchedEffect(Unit) {
        // Collection starts once and lasts as long as this screen stays in composition.
        // showSnackbar suspends until the snackbar is dismissed or times out, so any effect after
        // it, including navigation, is handled only after that.
        viewModel.effect.collect { effect ->
            when (effect) {
                is AdminEffect.NavigateBack -> onNavigateBack()
                is AdminEffect.ShowSnackbar -> snackbarHostState.showSnackbar(effect.message)
                is AdminEffect.NavigateToUserDetails -> onShowUserDetails(effect.userId)
                is AdminEffect.NavigateToNodeDetails -> onShowNodeDetails(effect.nodeId)
                is AdminEffect.NavigateToTaskDetails -> onShowTaskDetails(effect.taskId)
                is AdminEffect.ShowConfirmDialog -> confirmDialog.value = effect
            }
        }
    }

    // ── Confirm Dialog ──
    val dialog = confirmDialog.value
    if (dialog != null) {
        // Confirm runs the action before clearing the dialog. Dismissing clears it without running
        // the action.
        PNRedesignDialog(
            onDismiss = { confirmDialog.value = null },
            title = dialog.title,
            message = dialog.message,
            confirmText = stringResource(R.string.admin_action_confirm),
            onConfirm = {
                dialog.onConfirm()
                confirmDialog.value = null
            },
            cancelText = stringResource(R.string.admin_action_cancel)
        )
    }

    // ── Set Master Password Dialog ──
    if (state.showSetMasterPassword) {
        // Confirm is disabled while the request is loading, so it cannot be sent twice. Cancel
        // stays enabled throughout.
        PNRedesignDialog(
            onDismiss = { viewModel.onIntent(AdminIntent.DismissSetMasterPassword) },
            title = { Text(stringResource(R.string.admin_set_master_password_title)) },
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.admin_set_master_password_body),
                        color = colors.textPrimary,
                        style = PNRedesignTypography.infoNote
                    )
                    // The current password and the new master password are kept in separate state
                    // fields, UpdateCurrentPassword and UpdateNewMasterPassword. Both are masked
                    // and use the password keyboard.
                    PNRedesignTextField(
                        value = state.currentPasswordInput,
                        onValueChange = { viewModel.onIntent(AdminIntent.UpdateCurrentPassword(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_set_master_password_current_label),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password
                        )
                    )
                    PNRedesignTextField(
                        value = state.newMasterPasswordInput,
                        onValueChange = { viewModel.onIntent(AdminIntent.UpdateNewMasterPassword(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_set_master_password_new_label),
                        hint = stringResource(R.string.admin_set_master_password_hint),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password
                        )
                    )
                    // The view model does the validation; this only maps the error to text. Api
                    // errors show the server message unchanged, and the other cases use localized
                    // strings.
                    state.setMasterPasswordError?.let { error ->
                        val msg = when (error) {
                            is SetMasterPasswordError.CurrentPasswordRequired ->
                                stringResource(R.string.admin_set_master_password_current_required)
                            is SetMasterPasswordError.MasterPasswordMustBe64 ->
                                stringResource(R.string.admin_set_master_password_must_be_64)
                            is SetMasterPasswordError.Api -> error.message
                        }
                        Text(msg, color = colors.error, style = PNRedesignTypography.hint)
                    }
                }
            },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.admin_set_master_password_confirm),
                    onClick = { viewModel.onIntent(AdminIntent.ConfirmSetMasterPassword) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    enabled = !state.setMasterPasswordLoading
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.admin_action_cancel),
                    onClick = { viewModel.onIntent(AdminIntent.DismissSetMasterPassword) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm
                )
            }
        )
    }

    // ── Device Trust Dialog ──
    if (state.showDeviceTrust) {
        PNRedesignDialog(
            onDismiss = { viewModel.onIntent(AdminIntent.DismissDeviceTrust) },
            title = { Text(stringResource(R.string.admin_device_trust_title)) },
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.admin_device_trust_body),
                        color = colors.textPrimary,
                        style = PNRedesignTypography.infoNote
                    )
                    // This dialog reads masterPasswordInput, a different field from the two used
                    // by the set-master-password dialog. Typing here does not fill those.
                    PNRedesignTextField(
                        value = state.masterPasswordInput,
                        onValueChange = { viewModel.onIntent(AdminIntent.UpdateMasterPassword(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.admin_device_trust_password_label),
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password
                        )
                    )
                    // A missing password is reported from the error state, not prevented in the
                    // field. The verify button stays enabled whenever no request is loading.
                    state.deviceTrustError?.let { error ->
                        val msg = when (error) {
                            is DeviceTrustError.MissingPassword ->
                                stringResource(R.string.admin_device_trust_password_required)
                            is DeviceTrustError.Api -> when {
                                // The server's error text is matched by substring, ignoring case,
                                // to pick a localized message. If the server changes this wording,
                                // the raw server message is shown instead.
                                error.message.contains("master password not set", ignoreCase = true) ->
                                    stringResource(R.string.admin_device_trust_master_not_set)
                                // Checked only after the "not set" match fails, so a message
                                // containing both phrases gets the "not set" text.
                                error.message.contains("invalid master password", ignoreCase = true) ->
                                    stringResource(R.string.admin_device_trust_invalid_password)
                                else -> error.message
                            }
                        }
                        Text(msg, color = colors.error, style = PNRedesignTypography.hint)
                    }
                }
            },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.admin_device_trust_verify),
                    onClick = { viewModel.onIntent(AdminIntent.ConfirmDeviceTrust) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    enabled = !state.deviceTrustLoading
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(R.string.admin_device_trust_cancel),
                    onClick = { viewModel.onIntent(AdminIntent.DismissDeviceTrust) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm
                )
            }
        )
    }

    // ── Loading ──
    if (state.isLoading && !state.isAdmin) {
        // The spinner replaces the whole screen only until admin status is known. Once isAdmin is
        // true, later loads keep the current content visible.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        // The early return skips the scaffold. The dialogs above are already composed, so they can
        // still appear over the spinner.
        return
    }

    // Snackbars are hosted inside the scaffold, so they are not shown while the full-screen
    // spinner is up.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = screenTitle(state),
                onNavigationClick = {
                    // When inside a More subsection, go back to the More menu; otherwise go back
                    if (state.currentSection == AdminSection.MORE && state.moreSelectedTab != null) {
                        // Only the top-bar arrow does this step back to the More menu. System back
                        // always sends GoBack and leaves the decision to the view model.
                        viewModel.onIntent(AdminIntent.BackToMore)
                    } else {
                        viewModel.onIntent(AdminIntent.GoBack)
                    }
                }
            )
        },
        bottomBar = {
            AdminBottomNav(
                sections = state.availableSections,
                current = state.currentSection,
                onSelect = { viewModel.onIntent(AdminIntent.SwitchSection(it)) }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues()), contentAlignment = Alignment.TopStart) {
            // The bottom bar offers only availableSections, but this when renders whatever
            // currentSection holds.
            when (state.currentSection) {
                AdminSection.OPS -> OpsSection(state = state, onAction = viewModel::onIntent)
                AdminSection.USERS -> UsersTab(state = state, onAction = viewModel::onIntent)
                AdminSection.TASKS -> TasksTab(state = state, onAction = viewModel::onIntent)
                AdminSection.ADS -> CampaignsTab(state = state, onAction = viewModel::onIntent)
                AdminSection.MORE -> {
                    val tab = state.moreSelectedTab
                    // A null tab means the More menu itself is showing. Choosing an entry sets the
                    // tab, and BackToMore clears it again.
                    if (tab == null) {
                        MoreMenuSection(
                            state = state,
                            onSelect = { viewModel.onIntent(AdminIntent.SelectMoreTab(it)) }
                        )
                    } else when (tab) {
                        // This when lists every AdminTab, so a new tab needs a branch here. USERS,
                        // TASKS and CAMPAIGNS belong to bottom sections and only get a placeholder
                        // text when reached through More.
                        AdminTab.NODES -> NodesTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.MESSAGING -> MessagingTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.ANALYTICS -> AnalyticsTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.MESSAGES_MGMT -> MessagesMgmtTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.SEGMENTS -> SegmentsTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.ADMINS_MGMT -> AdminsMgmtTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.AUDIT_LOG -> AuditLogTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.PUSH_HISTORY -> PushHistoryTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.DASHBOARD -> DashboardTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.FINANCE -> FinanceTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.INVESTORS -> InvestorsTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.SUPPORT -> SupportTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.SECURITY -> SecurityTab(state = state, onAction = viewModel::onIntent)
                        AdminTab.PROMO_CODES -> PromoTab(state = state, onAction = viewModel::onIntent)
                        // Tabs served by the bottom sections
                        AdminTab.USERS,
                        AdminTab.TASKS,
                        AdminTab.CAMPAIGNS -> Text(stringResource(R.string.admin_not_available_here), modifier = Modifier.padding(16.dp))
                    }
                }
            }
        }
    }
}
