/*
 * Renders the admin console by reading AdminViewModel state and acting on its one-shot effects.
 * Every user action goes back as an AdminIntent through viewModel.onIntent. The screen itself
 * holds only a snackbar host and the pending confirm dialog. Three dialogs (generic confirm, set
 * master password, device trust) are composed before the loading check, so they can appear over
 * the full-screen spinner as well as over the scaffold. Content is chosen by the current bottom
 * section and, inside More, by the selected tab. Private helpers map sections and tabs to titles,
 * icons and labels, and build the ops queue overview and the More menu.
 */
package com.raldenor.feature.admin

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCartCheckout
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.network.retrofit.ApiEndpointResolver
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

/**
 * Entry composable for the admin area. The three detail callbacks default to empty lambdas, so a
 * caller that omits them gets no navigation from the matching effects. All four callbacks, the
 * snackbar host and the confirm-dialog holder are handed to AdminEffectCollector, which receives
 * every effect the view model emits.
 */
@Composable
fun AdminScreen(
    onNavigateBack: () -> Unit,
    onShowUserDetails: (String) -> Unit = {},
    onShowNodeDetails: (String) -> Unit = {},
    onShowTaskDetails: (String) -> Unit = {},
    viewModel: AdminViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes afterwards. Every branch below reads this one snapshot during a recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    // Remembered so that the same host instance survives recomposition. That instance goes both to
    // the effect collector and to the scaffold's SnackbarHost, which is how effect-driven messages
    // reach the screen.
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the confirm effect waiting for the user's answer; null means no dialog is shown. This
    // is plain remember rather than AdminState, so a pending confirmation lasts only as long as
    // this composition.
    val confirmDialog = remember { mutableStateOf<AdminEffect.ShowConfirmDialog?>(null) }

    // Route system back through the view model.
    BackHandler {
        // Because the system back press is intercepted here, it never pops the screen directly.
        // Leaving the screen has to come from an effect that the view model emits in response to
        // GoBack.
        viewModel.onIntent(AdminIntent.GoBack)
    }

    // ── Event Collection ──
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts once when the screen enters composition and is cancelled
        // when it leaves. The collector is built with the callback values from that first
        // composition, and it is not rebuilt if AdminScreen later receives different lambdas.
        viewModel.effect.collect(
            AdminEffectCollector(
                onNavigateBack, onShowUserDetails, onShowNodeDetails, onShowTaskDetails,
                snackbarHostState, confirmDialog,
            ),
        )
    }

    // ── Confirm Dialog ──
    val dialog = confirmDialog.value
    // The dialog shows whenever an effect has been stored. Dismissing clears it without running
    // the action. Confirming runs dialog.onConfirm first and only then clears the holder, so the
    // action runs exactly once per confirmation.
    if (dialog != null) {
        PNRedesignDialog(
            onDismissRequest = { confirmDialog.value = null },
            title = dialog.title,
            text = dialog.message,
            confirmText = stringResource(R.string.admin_action_confirm),
            onConfirm = {
                dialog.onConfirm()
                confirmDialog.value = null
            },
            dismissText = stringResource(R.string.admin_action_cancel)
        )
    }

    // ── Set Master Password Dialog ──
    if (state.showSetMasterPassword) {
        // Visibility, field contents, loading and error all come from AdminState. Each field is
        // fully controlled: a keystroke sends an intent, and the new text appears only after the
        // view model publishes updated state. The confirm button is disabled while
        // setMasterPasswordLoading is true, which blocks a second submit during a request. Cancel
        // stays enabled and sends DismissSetMasterPassword, the same intent used for an outside
        // tap.
        PNRedesignDialog(
            onDismissRequest = { viewModel.onIntent(AdminIntent.DismissSetMasterPassword) },
            title = { Text(stringResource(R.string.admin_set_master_password_title)) },
            text = {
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
                    // Current password input, masked by PasswordVisualTransformation. The password
                    // keyboard type also asks the IME to treat the input as a password.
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
                    // New master password input. Unlike the current-password field it carries a
                    // hint string, which gives the expected format before the user submits.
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
                    // The when has no else branch, so the compiler requires it to cover every
                    // SetMasterPasswordError subtype, and adding a new subtype forces an update
                    // here. The two validation cases show localized text. Api shows the server
                    // message unchanged.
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
        // Same controlled-dialog pattern as the master password dialog, but with a single password
        // field. Verify is disabled while deviceTrustLoading is true. Cancel and an outside tap
        // both send DismissDeviceTrust.
        PNRedesignDialog(
            onDismissRequest = { viewModel.onIntent(AdminIntent.DismissDeviceTrust) },
            title = { Text(stringResource(R.string.admin_device_trust_title)) },
            text = {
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
                    // Writes go through UpdateMasterPassword, so this field uses
                    // masterPasswordInput, a separate value from the two set-master-password
                    // inputs.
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
                    // MissingPassword is a local validation result. Api errors are classified by
                    // matching substrings of the server message, so only the phrasing of the
                    // server text decides which localized string is shown.
                    state.deviceTrustError?.let { error ->
                        val msg = when (error) {
                            is DeviceTrustError.MissingPassword ->
                                stringResource(R.string.admin_device_trust_password_required)
                            is DeviceTrustError.Api -> when {
                                // The match is a case-insensitive substring test, so "Error:
                                // Master Password Not Set" also matches. Branches are tried in
                                // order: a message containing both phrases gets the not-set text.
                                // A message matching neither phrase is shown raw.
                                error.message.contains("master password not set", ignoreCase = true) ->
                                    stringResource(R.string.admin_device_trust_master_not_set)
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
        // The full-screen spinner appears only while loading and before admin status is known.
        // Once isAdmin is true, later loads keep the scaffold on screen and each tab shows its own
        // progress. The return at the end skips the scaffold, but any dialog composed above still
        // shows.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }

    // The top bar title and the bottom bar both come from the same state snapshot, so the title
    // always matches the highlighted section and any More subsection.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = screenTitle(state),
                onBackClick = {
                    // When inside a More subsection, go back to the More menu; otherwise go back
                    if (state.currentSection == AdminSection.MORE && state.moreSelectedTab != null) {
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
            // Each bottom section gets its own composable, and each receives the whole state and
            // the intent callback. None of them is given a narrower slice of state.
            when (state.currentSection) {
                AdminSection.OPS -> OpsSection(state = state, onIntent = viewModel::onIntent)
                AdminSection.USERS -> UsersTab(state = state, onIntent = viewModel::onIntent)
                AdminSection.TASKS -> TasksTab(state = state, onIntent = viewModel::onIntent)
                AdminSection.ADS -> CampaignsTab(state = state, onIntent = viewModel::onIntent)
                // Inside More, a null moreSelectedTab shows the menu, and a non-null tab replaces
                // the menu with that tab's content. USERS, TASKS and CAMPAIGNS are not given their
                // tab content here: if one is selected while in More, only a short placeholder
                // text is shown.
                AdminSection.MORE -> {
                    val tab = state.moreSelectedTab
                    if (tab == null) {
                        MoreMenuSection(
                            state = state,
                            onSelectTab = { viewModel.onIntent(AdminIntent.SelectMoreTab(it)) }
                        )
                    } else when (tab) {
                        AdminTab.NODES -> NodesTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.MESSAGING -> MessagingTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.ANALYTICS -> AnalyticsTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.MESSAGES_MGMT -> MessagesMgmtTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.SEGMENTS -> SegmentsTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.ADMINS_MGMT -> AdminsMgmtTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.AUDIT_LOG -> AuditLogTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.PUSH_HISTORY -> PushHistoryTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.DASHBOARD -> DashboardTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.FINANCE -> FinanceTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.INVESTORS -> InvestorsTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.SUPPORT -> SupportTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.SECURITY -> SecurityTab(state = state, onIntent = viewModel::onIntent)
                        AdminTab.PROMO_CODES -> PromoTab(state = state, onIntent = viewModel::onIntent)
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

/**
 * Returns the current value of a State holder. Reading value inside composition subscribes the
 * reader to later changes.
 */
private fun adminScreenState(stateDelegate: State<AdminState>): AdminState = stateDelegate.value

/**
 * Internal, so code elsewhere in the module can open or close the confirm dialog. A non-null value
 * makes AdminScreen recompose and show the dialog; null hides it.
 */
internal fun setAdminScreenConfirmDialog(
    confirmDialog: MutableState<AdminEffect.ShowConfirmDialog?>,
    dialog: AdminEffect.ShowConfirmDialog?,
) {
    confirmDialog.value = dialog
}

/**
 * Reads the pending confirm effect from the holder, or null when no dialog is open.
 */
private fun adminScreenConfirmDialog(
    confirmDialog: MutableState<AdminEffect.ShowConfirmDialog?>,
): AdminEffect.ShowConfirmDialog? = confirmDialog.value

/**
 * A selected More tab takes priority over the section name. Example: MORE with FINANCE selected
 * gives the finance tab label, and MORE with no tab gives the More label. The USERS and TASKS
 * sections reuse the tab string resources, so their titles match the tab labels.
 */
@Composable
private fun screenTitle(state: AdminState): String {
    val moreTab = state.moreSelectedTab
    return when {
        state.currentSection == AdminSection.MORE && moreTab != null ->
            moreTab.label()
        else -> when (state.currentSection) {
            AdminSection.OPS -> stringResource(R.string.admin_section_ops)
            AdminSection.USERS -> stringResource(R.string.admin_tab_users)
            AdminSection.TASKS -> stringResource(R.string.admin_tab_tasks)
            AdminSection.ADS -> stringResource(R.string.admin_section_ads)
            AdminSection.MORE -> stringResource(R.string.admin_section_more)
        }
    }
}

/**
 * Draws one item per entry in sections, in list order. A section missing from the list has no
 * item, so it cannot be reached from the bar. These labels mirror screenTitle's section strings,
 * so the bar and the title stay in sync.
 */
@Composable
private fun AdminBottomNav(
    sections: List<AdminSection>,
    current: AdminSection,
    onSelect: (AdminSection) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    NavigationBar(
        containerColor = colors.blockFill,
        contentColor = colors.primaryCyan,
    ) {
        sections.forEach { section ->
            val (label, icon) = when (section) {
                AdminSection.OPS -> stringResource(R.string.admin_section_ops) to Icons.AutoMirrored.Filled.PlaylistAddCheck
                AdminSection.USERS -> stringResource(R.string.admin_tab_users) to Icons.Default.People
                AdminSection.TASKS -> stringResource(R.string.admin_tab_tasks) to Icons.AutoMirrored.Filled.Assignment
                AdminSection.ADS -> stringResource(R.string.admin_section_ads) to Icons.Default.Campaign
                AdminSection.MORE -> stringResource(R.string.admin_section_more) to Icons.Default.MoreHoriz
            }
            // Drives the selected indicator. The icon and label tints repeat the same comparison,
            // and that is what gives the selected item the cyan color.
            val selected = current == section
            // The click lambda is remembered with onSelect and section as keys. Its identity stays
            // the same across recompositions until one of those keys changes.
            NavigationBarItem(
                selected = selected,
                onClick = remember(onSelect, section) { { onSelect(section) } },
                icon = {
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        tint = if (current == section) colors.primaryCyan else colors.textDisabledDark,
                    )
                },
                label = {
                    Text(
                        text = label,
                        color = if (current == section) colors.primaryCyan else colors.textDisabledDark,
                    )
                },
            )
        }
    }
}

// Builds the operations section: the queue header with refresh, the queue cards, and the quick actions.
@Composable
private fun OpsSection(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    // The colors and the URI handler are read once from composition locals and captured by the
    // click handlers below.
    val colors = LocalPNRedesignColors.current
    val uriHandler = LocalUriHandler.current
    val openHealth = {
        uriHandler.openUri("https://api.service.example/health")
        Unit
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.admin_queues_title),
                style = PNRedesignTypography.blockName,
                color = colors.textNote,
            )
            PNRedesignButton(
                text = stringResource(R.string.admin_refresh),
                onClick = { onIntent(AdminIntent.RefreshOpsOverview) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }

        // The spinner appears only on the first load, when there is no overview yet. During a
        // refresh with data already present, the old cards stay visible. return@Column leaves just
        // the Column content lambda, so the header row with Refresh is still drawn.
        if (state.opsLoading && state.opsOverview == null) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            return@Column
        }

        val overview = state.opsOverview
        // Reached when no load is running and there is still no overview, for example before the
        // first result or after a load that produced nothing. The empty-data message shows below
        // the Refresh header.
        if (overview == null) {
            Text(
                text = stringResource(R.string.admin_no_data_yet),
                color = colors.textNote,
            )
            return@Column
        }

        // Each queue group is optional, and a null group draws no card. The failed highlight
        // appears only when failed is above zero. Example: pending 4, assigned 2, running 1,
        // failed 3 gives a subtitle built from 4, 2 and 1 plus a red line built from 3. With
        // failed 0, the red line is left out.
        overview.queues.tasks?.let { tasks ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_tasks),
                subtitle = stringResource(
                    R.string.admin_ops_tasks_subtitle,
                    tasks.pending,
                    tasks.assigned,
                    tasks.running,
                ),
                highlight = if (tasks.failed > 0) {
                    stringResource(R.string.admin_ops_tasks_failed, tasks.failed)
                } else {
                    null
                },
                onOpen = { onIntent(AdminIntent.SwitchSection(AdminSection.TASKS)) },
            )
        }

        // Shows the count of campaigns waiting for review. Tapping the card switches to the ADS
        // section, where CampaignsTab is shown.
        overview.queues.campaigns?.let { campaigns ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_campaigns),
                subtitle = stringResource(R.string.admin_ops_campaigns_subtitle, campaigns.pendingReview),
                highlight = null,
                onOpen = { onIntent(AdminIntent.SwitchSection(AdminSection.ADS)) },
            )
        }

        overview.queues.withdrawals?.let { withdrawals ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_withdrawals),
                subtitle = stringResource(R.string.admin_ops_withdrawals_subtitle, withdrawals.pending),
                highlight = null,
                onOpen = {},
            )
        }

        // Offline nodes are left out of the subtitle and appear only as the red highlight when
        // their count is above zero. Tapping sends SwitchSection(MORE) first and
        // SelectMoreTab(NODES) second, so the tab choice is requested after the section change.
        overview.queues.nodes?.let { nodes ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_nodes),
                subtitle = stringResource(
                    R.string.admin_ops_nodes_subtitle,
                    nodes.online,
                    nodes.busy,
                    nodes.maintenance,
                ),
                highlight = if (nodes.offline > 0) {
                    stringResource(R.string.admin_ops_nodes_offline, nodes.offline)
                } else {
                    null
                },
                onOpen = {
                    onIntent(AdminIntent.SwitchSection(AdminSection.MORE))
                    onIntent(AdminIntent.SelectMoreTab(AdminTab.NODES))
                },
            )
        }

        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.admin_quick_actions),
            style = PNRedesignTypography.blockName,
            color = colors.textNote,
        )
        // The lambda runs inside the Column content, so this is the ColumnScope receiver passed as
        // the first argument.
        OpsQuickActionRow(
            label = stringResource(R.string.admin_api_health),
            onClick = { openApiHealth(this, uriHandler) },
        )
    }
}

// Opens the backend health endpoint; a failure to open the URL is ignored.
private fun openApiHealth(
    column: ColumnScope,
    uriHandler: UriHandler,
) {
    // Any exception thrown while opening the URI is caught and discarded, so the tap does not
    // crash the screen.
    runCatching {
        // The base URL is read at click time, so the link follows whatever ApiEndpointResolver
        // holds at that moment. A base value B produces B/api/health. A B that already ends in a
        // slash gives a doubled slash.
        uriHandler.openUri(
            ApiEndpointResolver.currentBaseUrl +
                "/api/health",
        )
    }
}

/**
 * The whole block is one click target that calls onOpen. The title row pairs the title with a
 * fixed cyan icon at the far end. The subtitle is always shown.
 */
@Composable
private fun OpsQueueCard(
    title: String,
    subtitle: String,
    highlight: String?,
    onOpen: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen() },
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = title,
                    color = colors.textPrimary,
                    style = PNRedesignTypography.blockName,
                )
                Icon(Icons.Default.CheckCircle, contentDescription = "Done", tint = colors.primaryCyan)
            }
            Text(
                text = subtitle,
                color = colors.textNote,
                style = PNRedesignTypography.hint,
            )
            // A null highlight adds no row, so the card keeps its compact two-line height when
            // nothing needs attention.
            if (highlight != null) {
                Text(
                    text = highlight,
                    color = colors.error,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}

// A clickable block that shows a label with a cart icon on one line.
@Composable
private fun OpsQuickActionRow(label: String, onClick: () -> Unit) {
    val colors = LocalPNRedesignColors.current
    // The block fills the width and handles the click. The label and the icon sit in a padded row
    // inside it.
    PNRedesignBlock(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, style = PNRedesignTypography.infoNote)
            Icon(Icons.Default.ShoppingCartCheckout, contentDescription = "Orders", tint = colors.primaryCyan)
        }
    }
}

// More menu section of the admin screen: the heading, an empty-state message,
// and one clickable block per available tab.
@Composable
private fun MoreMenuSection(
    state: AdminState,
    onSelectTab: (AdminTab) -> Unit,
) {
    // Lists state.availableMoreTabs in its stored order. Choosing an entry calls onSelectTab,
    // which AdminScreen turns into SelectMoreTab, and that swaps this menu for the tab's content.
    val colors = LocalPNRedesignColors.current

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.admin_tools),
            color = colors.textNote,
            style = PNRedesignTypography.blockName,
        )

        // With no tools available, only the heading and this message are drawn, so there is
        // nothing to click.
        if (state.availableMoreTabs.isEmpty()) {
            Text(
                text = stringResource(id = R.string.admin_no_tools),
                color = colors.textNote,
            )
        } else {
            // Each block is clickable across its full width. Inside, the tab's own icon and label
            // sit at the start and a fixed list icon sits at the end.
            state.availableMoreTabs.forEach { tab ->
                PNRedesignBlock(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable { onSelectTab(tab) },
                ) {
                    Row(
                        modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Icon(
                                imageVector = tab.icon(),
                                contentDescription = "Tab",
                                tint = colors.primaryCyan,
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                text = tab.label(),
                                style = PNRedesignTypography.infoNote,
                            )
                        }
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.PlaylistAddCheck,
                            contentDescription = "Task list",
                            tint = colors.textNote,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The when is an expression with no else branch, so a new AdminTab entry will not compile until it
 * gets an icon here. Many tabs share the same list icon, and FINANCE and INVESTORS share one icon.
 */
private fun AdminTab.icon(): ImageVector = when (this) {
    AdminTab.DASHBOARD   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.USERS       -> Icons.Default.People
    AdminTab.NODES       -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.TASKS       -> Icons.AutoMirrored.Filled.Assignment
    AdminTab.MESSAGING   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.ANALYTICS      -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.MESSAGES_MGMT  -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.SEGMENTS       -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.ADMINS_MGMT    -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.AUDIT_LOG      -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.PUSH_HISTORY   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.CAMPAIGNS   -> Icons.Default.Campaign
    AdminTab.FINANCE     -> Icons.Default.AccountBalance
    AdminTab.INVESTORS   -> Icons.Default.AccountBalance
    AdminTab.SUPPORT     -> Icons.Default.HeadsetMic
    AdminTab.SECURITY    -> Icons.Default.Security
    AdminTab.PROMO_CODES -> Icons.AutoMirrored.Filled.PlaylistAddCheck
}

@Composable
private fun AdminTab.label(): String = when (this) {
    AdminTab.DASHBOARD   -> stringResource(R.string.admin_tab_dashboard)
    AdminTab.USERS       -> stringResource(R.string.admin_tab_users)
    AdminTab.NODES       -> stringResource(R.string.admin_tab_nodes)
    AdminTab.TASKS       -> stringResource(R.string.admin_tab_tasks)
    AdminTab.MESSAGING   -> stringResource(R.string.admin_tab_messaging)
    AdminTab.ANALYTICS      -> stringResource(R.string.admin_tab_analytics)
    AdminTab.MESSAGES_MGMT  -> stringResource(R.string.admin_tab_messages_mgmt)
    AdminTab.SEGMENTS       -> stringResource(R.string.admin_tab_segments)
    AdminTab.ADMINS_MGMT    -> stringResource(R.string.admin_tab_admins)
    AdminTab.AUDIT_LOG      -> stringResource(R.string.admin_tab_audit_log)
    AdminTab.PUSH_HISTORY   -> stringResource(R.string.admin_tab_push_history)
    AdminTab.CAMPAIGNS   -> stringResource(R.string.admin_tab_campaigns)
    AdminTab.FINANCE     -> stringResource(R.string.admin_tab_finance)
    AdminTab.INVESTORS   -> stringResource(R.string.admin_tab_investors)
    AdminTab.SUPPORT     -> stringResource(R.string.admin_tab_support)
    AdminTab.SECURITY    -> stringResource(R.string.admin_tab_security)
    AdminTab.PROMO_CODES -> stringResource(R.string.admin_tab_promo_codes)
}
