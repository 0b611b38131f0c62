/*
 * Renders the validator cabinet screen. It collects the view model's state and network pulse
 * flows, asks for a balance refresh on every resume, and stacks a fixed header (top bar, role row,
 * balance bar) above a scrolling column whose middle section changes with the active tab. User
 * actions either leave through the navigation lambdas or go back to the view model as
 * ValidatorCabinetIntent values through onIntent; the screen then redraws from the resulting
 * state. Loading and error overlays share one Box with the content and cover it. The settings and
 * withdraw dialogs sit outside the scaffold and appear only while their state flags are true.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R as CommonR
import com.raldenor.core.designsystem.component.PNBalanceBar
import com.raldenor.core.designsystem.component.PNBusinessActionItem
import com.raldenor.core.designsystem.component.PNBusinessActionSections
import com.raldenor.core.designsystem.component.PNEtalonBalanceCard
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.rememberValidatorBalanceCardPalette
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Every navigation lambda defaults to a no-op, so a caller can wire only the routes it supports;
 * buttons bound to unset routes do nothing when tapped. selfUserId is only forwarded to TopBar.
 * The view model comes from hiltViewModel(), so it is scoped to the current ViewModelStoreOwner
 * and survives recomposition.
 */
@Composable
fun ValidatorCabinetScreen(
    canNavigateBack: Boolean = false,
    onNavigateBack: () -> Unit = {},
    onNavigateToRoleSelection: () -> Unit = {},
    onNavigateToCustomerCabinet: () -> Unit = {},
    onNavigateToProviderDashboard: () -> Unit = {},
    onNavigateToInvestorCabinet: () -> Unit = {},
    onNavigateToAdvertiserCabinet: () -> Unit = {},
    onNavigateToAgentCabinet: () -> Unit = {},
    onNavigateToResourceAllocation: () -> Unit = {},
    onNavigateToPersonalServer: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToMarketplace: () -> Unit = {},
    onNavigateToReferral: () -> Unit = {},
    onNavigateToTopUp: () -> Unit = {},
    onNavigateToSupport: () -> Unit = {},
    onNavigateToInbox: () -> Unit = {},
    onNavigateToNotificationCenter: () -> Unit = {},
    onNavigateToWallet: () -> Unit = {},
    onNavigateToReferralMarket: () -> Unit = {},
    selfUserId: String? = null,
    viewModel: ValidatorCabinetViewModel = hiltViewModel(),
) {
    // The State object is kept, and not only its delegated value, because the error overlay passes
    // this holder itself to ValidatorCabinetErrorContent. collectAsStateWithLifecycle stops
    // collecting while the lifecycle is below STARTED.
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    val state by stateHolder
    // networkPulse may be null; in that case the pulse card near the bottom receives a null pulse
    // and not an empty metrics object.
    val networkPulse by viewModel.networkPulse.collectAsStateWithLifecycle()
    // The owner is used as the DisposableEffect key, so a new owner removes the old observer and
    // registers a new one.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refresh the balance every time the screen is resumed
    DisposableEffect(lifecycleOwner) {
        // The observer reacts only to ON_RESUME. A lifecycle that is already resumed replays its
        // events to a newly added observer, so registration triggers one refresh at once, and
        // every later return to the foreground triggers another.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.onIntent(ValidatorCabinetIntent.RefreshBalance)
            }
        }
        // The observer is added inside the effect, so it exists only while the composable is in
        // composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here stops a stale observer, which holds the view model, from
        // sending refresh intents after the screen leaves composition. Without this, each re-keyed
        // effect would add a duplicate observer and duplicate refreshes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // One palette is remembered per composition and passed to every section; TopBar takes it under
    // the parameter name t.
    val p = rememberValidatorPalette()

    // Scaffold insets pass through sanitizedPaddingValues before use.
    PNRedesignScaffold { padding ->
        // screen content
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The outer Column holds the pinned header and the scrolling column. Column measures
            // its children in order, so the scrolling column's fillMaxSize takes only the height
            // left under the header.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues()),
            ) {
                // The theme toggle is the only TopBar action that goes through the view model; the
                // other TopBar actions are navigation callbacks.
                TopBar(
                    t = p,
                    canNavigateBack = canNavigateBack,
                    onBack = onNavigateBack,
                    onRoleSelection = onNavigateToRoleSelection,
                    onInbox = onNavigateToInbox,
                    onSettings = onNavigateToSettings,
                    onProfile = onNavigateToProfile,
                    onNavigateToSupport = onNavigateToSupport,
                    onNavigateToNotificationCenter = onNavigateToNotificationCenter,
                    onToggleTheme = { viewModel.onIntent(ValidatorCabinetIntent.ToggleTheme) },
                    selfUserId = selfUserId,
                )
                // This header column does not scroll, so the role row and balance bar stay visible
                // while the tab content scrolls beneath them.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // spacedBy adds gapMedium after this spacer as well, so the gap above the role
                    // row is 4dp plus gapMedium.
                    Spacer(Modifier.height(4.dp))

                    // --- Role Row ---
                    RoleRow(
                        palette = p,
                        onCustomer = onNavigateToCustomerCabinet,
                        onProvider = onNavigateToProviderDashboard,
                        onInvest = onNavigateToInvestorCabinet,
                        onAds = onNavigateToAdvertiserCabinet,
                        onPartner = onNavigateToAgentCabinet,
                    )

                    // Top-up leaves the screen through navigation and sends no intent. The
                    // container uses bgAccent at 90% alpha inside a border of the full bgAccent
                    // color.
                    PNBalanceBar(
                        available = state.availableBalanceUsd,
                        pending = state.pendingBalanceUsd,
                        modifier = Modifier.fillMaxWidth(),
                        availableLabel = stringResource(R.string.validator_balance_label),
                        pendingLabel = stringResource(R.string.validator_pending_label),
                        actionLabel = stringResource(R.string.validator_top_up_label),
                        onAction = onNavigateToTopUp,
                        containerColor = p.bgAccent.copy(alpha = 0.9f),
                        borderColor = p.bgAccent,
                        chipColor = p.border,
                        availableColor = PNSemanticTheme.colors.accent,
                        pendingColor = PNSemanticTheme.colors.success,
                        actionColor = PNSemanticTheme.colors.accent,
                    )
                }

                // --- Scrollable content ---
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // Only the balance, the active server count and today's earnings follow state
                    // here; every other argument is a constant.
                    PNEtalonBalanceCard(
                        balance = state.availableBalanceUsd,
                        hourlyRate = 0.0,
                        isMining = state.activeServersCount > 0,
                        currentStreak = 0,
                        streakMultiplier = 1f,
                        topPercent = 100,
                        bonusProgress = 0,
                        bonusTarget = 100,
                        activeMinersCount = state.activeServersCount,
                        networkRealtimeEarnings = 0.0,
                        userDailyEarnings = state.todayEarnedUsd.toDouble(),
                        avgDailyEarnings = 0.0,
                        vsNetworkPercent = 0,
                        hasStreakBonus = false,
                        hasMobileBonus = false,
                        hasTopRankBonus = false,
                        priceUsd = 1.0,
                        isPulsing = false,
                        onClick = { viewModel.onIntent(ValidatorCabinetIntent.OpenWithdraw) },
                        palette = rememberValidatorBalanceCardPalette(),
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // --- Tabs ---
                    Tabs(
                        palette = p,
                        activeTab = state.activeTab,
                        onTabChange = { viewModel.onIntent(ValidatorCabinetIntent.SelectTab(it)) },
                    )

                    // Only one tab section is composed at a time. Any remembered local state
                    // inside a section is dropped when the user switches away and starts fresh on
                    // return. A new tab value needs its own branch here before it can show
                    // anything.
                    when (state.activeTab) {
                        // The "show earnings" action switches to the EARNINGS tab in place instead
                        // of navigating away.
                        ValidatorCabinetTab.OVERVIEW -> Overview(
                            palette = p,
                            availableBalanceUsd = state.availableBalanceUsd,
                            pendingBalanceUsd = state.pendingBalanceUsd,
                            todayEarnedUsd = state.todayEarnedUsd,
                            weekEarnedUsd = state.weekEarnedUsd,
                            totalServers = state.totalServersCount,
                            activeServers = state.activeServersCount,
                            onShowEarnings = {
                                viewModel.onIntent(ValidatorCabinetIntent.SelectTab(ValidatorCabinetTab.EARNINGS))
                            },
                        )

                        // The transactions list comes straight from state.recentTransactions, and
                        // its help link switches to the HOW_IT_WORKS tab.
                        ValidatorCabinetTab.TRANSACTIONS -> Transactions(
                            palette = p,
                            transactions = state.recentTransactions,
                            onShowHowItWorks = {
                                viewModel.onIntent(ValidatorCabinetIntent.SelectTab(ValidatorCabinetTab.HOW_IT_WORKS))
                            },
                        )

                        // The storage figures are read from state as they are; this screen does no
                        // conversion.
                        ValidatorCabinetTab.STORAGE -> Storage(
                            palette = p,
                            totalServers = state.totalServersCount,
                            activeServers = state.activeServersCount,
                            usedGb = state.usedStorageGb,
                            totalGb = state.totalStorageGb,
                        )

                        // Earnings is the only section that gets the month total. Its withdraw
                        // action sends the same OpenWithdraw intent as a tap on the balance card,
                        // so both open the same dialog.
                        ValidatorCabinetTab.EARNINGS -> Earnings(
                            palette = p,
                            availableBalanceUsd = state.availableBalanceUsd,
                            pendingBalanceUsd = state.pendingBalanceUsd,
                            todayEarnedUsd = state.todayEarnedUsd,
                            weekEarnedUsd = state.weekEarnedUsd,
                            monthEarnedUsd = state.monthEarnedUsd,
                            onWithdraw = { viewModel.onIntent(ValidatorCabinetIntent.OpenWithdraw) },
                        )

                        // The network tab draws from two sources, validator data and the
                        // distributed ledger, and chooses among three outcomes based on their
                        // flags.
                        ValidatorCabinetTab.NETWORK -> {
                            // The full-tab spinner appears only when both sources are loading at
                            // once. If, for example, validator data has loaded but the ledger is
                            // still loading, the Network branch renders and handles the partial
                            // load through isDistributedLedgerLoading.
                            if (state.isValidatorLoading && state.isDistributedLedgerLoading) {
                                ValidatorNetworkLoadingState()
                            } else if (state.validatorDataUnavailable && state.distributedLedgerUnavailable) {
                                // The error block replaces the tab only when both sources are
                                // unavailable. Its retry sends the RefreshBalance intent, the same
                                // one used on resume.
                                ValidatorNetworkErrorState(
                                    palette = p,
                                    onRetry = { viewModel.onIntent(ValidatorCabinetIntent.RefreshBalance) },
                                )
                            } else {
                                // Network receives both data sets together with each source's own
                                // flags. If validatorDataUnavailable is true while the ledger has
                                // loaded, this branch still renders, and validatorNodesUnavailable
                                // lets it mark just the node part as missing. Ledger toggles and
                                // node connect or disconnect actions pass their Boolean or
                                // blockchain id straight into intents.
                                Network(
                                    palette = p,
                                    totalServers = state.totalServersCount,
                                    activeServers = state.activeServersCount,
                                    totalNodes = state.providerTotalNodes,
                                    onlineNodes = state.providerOnlineNodes,
                                    tasksCompleted = state.providerTasksCompleted,
                                    tasksFailed = state.providerTasksFailed,
                                    uptimePercent = state.providerUptimePercent,
                                    reliabilityScore = state.providerReliabilityScore,
                                    validatorBlockchains = state.validatorBlockchains,
                                    validatorNodes = state.validatorNodes,
                                    validatorNodesUnavailable = state.validatorDataUnavailable,
                                    distributedLedgerProfile = state.distributedLedgerProfile,
                                    distributedLedgerStatus = state.distributedLedgerStatus,
                                    distributedLedgerRewards = state.distributedLedgerRewards,
                                    isDistributedLedgerLoading = state.isDistributedLedgerLoading,
                                    isDistributedLedgerUpdating = state.isDistributedLedgerUpdating,
                                    distributedLedgerUnavailable = state.distributedLedgerUnavailable,
                                    distributedLedgerError = state.distributedLedgerError,
                                    onRefreshDistributedLedger = {
                                        viewModel.onIntent(ValidatorCabinetIntent.RefreshDistributedLedger)
                                    },
                                    onUpdateDistributedLedgerValidation = { enabled ->
                                        viewModel.onIntent(
                                            ValidatorCabinetIntent.UpdateDistributedLedgerValidation(enabled),
                                        )
                                    },
                                    onUpdateDistributedLedgerStorage = { enabled ->
                                        viewModel.onIntent(
                                            ValidatorCabinetIntent.UpdateDistributedLedgerStorage(enabled),
                                        )
                                    },
                                    onConnectNode = { bcId ->
                                        viewModel.onIntent(ValidatorCabinetIntent.ConnectNode(bcId))
                                    },
                                    onDisconnectNode = { bcId ->
                                        viewModel.onIntent(ValidatorCabinetIntent.DisconnectNode(bcId))
                                    },
                                )
                            }
                        }

                        // HowItWorks gets only the palette, so its content does not depend on
                        // state.
                        ValidatorCabinetTab.HOW_IT_WORKS -> HowItWorks(palette = p)
                    }

                    // The quick actions mix intents with navigation. The VerifiedUser item sends
                    // OpenSettings to the view model, while the separate Settings item calls
                    // onNavigateToSettings. The Earnings and Transactions items only change the
                    // active tab. Both lists are rebuilt on each recomposition, with labels
                    // resolved from string resources.
                    PNBusinessActionSections(
                        quickActionsTitle = stringResource(CommonR.string.dashboard_quick_actions),
                        customerServicesTitle = stringResource(CommonR.string.dashboard_customer_services),
                        quickActions = listOf(
                            PNBusinessActionItem(
                                icon = Icons.Default.VerifiedUser,
                                label = stringResource(R.string.validator_settings_label),
                                onClick = { viewModel.onIntent(ValidatorCabinetIntent.OpenSettings) },
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.TrendingUp,
                                label = stringResource(R.string.validator_tab_earnings),
                                onClick = {
                                    viewModel.onIntent(ValidatorCabinetIntent.SelectTab(ValidatorCabinetTab.EARNINGS))
                                },
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.Receipt,
                                label = stringResource(R.string.validator_tab_transactions),
                                onClick = {
                                    viewModel.onIntent(ValidatorCabinetIntent.SelectTab(ValidatorCabinetTab.TRANSACTIONS))
                                },
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.HeadsetMic,
                                label = stringResource(CommonR.string.support_title),
                                onClick = onNavigateToSupport,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.Settings,
                                label = stringResource(CommonR.string.dashboard_action_settings),
                                onClick = onNavigateToSettings,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.AccountBalanceWallet,
                                label = stringResource(CommonR.string.dashboard_action_wallet),
                                onClick = onNavigateToWallet,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Outlined.Mail,
                                label = stringResource(CommonR.string.dashboard_action_messenger),
                                onClick = onNavigateToInbox,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.Gavel,
                                label = stringResource(CommonR.string.dashboard_action_auctions),
                                onClick = onNavigateToReferralMarket,
                            ),
                        ),
                        customerServices = listOf(
                            PNBusinessActionItem(
                                icon = Icons.Default.ShoppingCart,
                                label = stringResource(CommonR.string.dashboard_action_marketplace),
                                onClick = onNavigateToMarketplace,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.ManageAccounts,
                                label = stringResource(CommonR.string.dashboard_action_cabinet),
                                onClick = onNavigateToCustomerCabinet,
                            ),
                            PNBusinessActionItem(
                                icon = Icons.Default.Groups,
                                label = stringResource(CommonR.string.dashboard_action_partner),
                                onClick = onNavigateToReferral,
                            ),
                        ),
                    )

                    // Each field of the view model's pulse is copied one by one into
                    // PNPulseMetrics. Any field added to the design-system type must also be
                    // mapped here.
                    PNNetworkPulseCard(
                        pulse = networkPulse?.let {
                            // This runs only when networkPulse is non-null, because of the
                            // safe-call let.
                            PNPulseMetrics(
                                connectedDevices = it.connectedDevices,
                                connectedUsers = it.connectedUsers,
                                activeDevices = it.activeDevices,
                                activeUsers = it.activeUsers,
                                computePower = it.computePower,
                                websiteViewers = it.websiteViewers,
                                status = it.status,
                                degradedReasons = it.degradedReasons,
                            )
                        },
                    )

                    // This bottom spacer comes after a gapMedium from spacedBy, so the space below
                    // the pulse card is 16dp plus gapMedium.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

            // loading overlay
            if (state.isBalanceLoading) {
                // The overlay is declared after the content Column in the same Box, so it draws on
                // top and fills it. The 30% overlay color dims the screen while isBalanceLoading
                // is true.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(LocalPNRedesignColors.current.overlayColor.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) {
                    PNLoadingIndicator()
                }
            }

            // error overlay
            if (state.error != null) {
                // The error overlay is declared after the loading overlay. When both flags are
                // set, the error block draws above the spinner.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(LocalPNRedesignColors.current.overlayColor.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The block takes 85% of the overlay's width, with 16dp padding around it.
                    PNRedesignBlock(
                        modifier = Modifier
                            .fillMaxWidth(0.85f)
                            .padding(16.dp),
                    ) {
                        // ValidatorCabinetErrorContent is called first, and its result is then
                        // invoked with this block's content receiver. It gets the palette, the
                        // view model and the State holder, not a snapshot of state.
                        ValidatorCabinetErrorContent(p, viewModel, stateHolder)(this)
                    }
                }
            }
        }
    }

    // --- Dialogs ---
    if (state.isSettingsOpen) {
        // The dialog is driven by state: each change to the storage limit or auto-update switch is
        // sent as an intent, and the shown values are read back from state. Save and dismiss are
        // also intents, so the dialog closes only when the view model clears isSettingsOpen.
        SettingsDialog(
            palette = p,
            storageLimitGb = state.settingsStorageLimitGb,
            autoUpdateEnabled = state.settingsAutoUpdateEnabled,
            onStorageLimitChange = {
                viewModel.onIntent(ValidatorCabinetIntent.UpdateSettingsStorageLimit(it))
            },
            onAutoUpdateChange = {
                viewModel.onIntent(ValidatorCabinetIntent.UpdateSettingsAutoUpdate(it))
            },
            onSave = { viewModel.onIntent(ValidatorCabinetIntent.SaveSettings) },
            onDismiss = { viewModel.onIntent(ValidatorCabinetIntent.CloseSettings) },
        )
    }
    // The withdraw dialog opens through OpenWithdraw from either the balance card or the Earnings
    // tab, and closes only through the CloseWithdraw intent.
    if (state.isWithdrawOpen) {
        // The amount shown comes from state.availableBalanceUsd, passed under the parameter name
        // pendingUsd.
        WithdrawDialog(
            palette = p,
            pendingUsd = state.availableBalanceUsd,
            onDismiss = { viewModel.onIntent(ValidatorCabinetIntent.CloseWithdraw) },
        )
    }
}

/**
 * This placeholder takes its own full-width slot with 24dp vertical padding inside the scrolling
 * column. It does not overlay the screen, so the rest of the page stays visible while network data
 * loads.
 */
@Composable
private fun ValidatorNetworkLoadingState() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        PNLoadingIndicator()
    }
}

/**
 * This block is shown only when both network sources are unavailable. The caller decides what
 * onRetry does; it holds no state of its own.
 */
@Composable
private fun ValidatorNetworkErrorState(
    palette: Palette,
    onRetry: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        // Title, detail and button are centered and spaced 16dp apart inside 20dp padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The headline uses the primary text color and the blockName style.
            Text(
                text = stringResource(R.string.validator_error_loading),
                color = palette.text,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.blockName,
            )

            // The explanation uses the secondary text color and the smaller hint style, so it
            // reads below the headline.
            Text(
                text = stringResource(R.string.validator_network_unavailable),
                color = palette.textSecondary,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.hint,
            )

            // Tapping the button only calls onRetry; clearing the error is left to the state that
            // comes back afterwards.
            PNRedesignButton(
                text = stringResource(R.string.validator_retry_label),
                onClick = onRetry,
            )
        }
    }
}
