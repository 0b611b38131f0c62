package com.raldenor.feature.agentcabinet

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
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNBalanceBar
import com.raldenor.core.designsystem.component.PNBusinessActionItem
import com.raldenor.core.designsystem.component.PNBusinessActionSections
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab
import com.raldenor.core.designsystem.component.redesign.PNRedesignTabRow
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Palette is built from positional arguments, so this order must match Palette's constructor
 * parameter order. Swapping two entries of the same type still compiles but silently swaps the
 * colors on screen.
 */
@Composable
private fun rememberAgentPalette(): Palette {
    val s = PNSemanticTheme.colors
    return Palette(
        s.canvas,
        s.surface,
        s.surfaceHover,
        s.textPrimary,
        s.textSecondary,
        s.textMuted,
        s.accent,
        s.accentMuted,
        s.borderDefault,
    )
}

@Composable
fun AgentCabinetScreen(
    canNavigateBack: Boolean = false,
    onNavigateBack: () -> Unit = {},
    onNavigateToRoleSelection: () -> Unit = {},
    onNavigateToCustomerCabinet: () -> Unit = {},
    onNavigateToProviderDashboard: () -> Unit = {},
    onNavigateToInvestorCabinet: () -> Unit = {},
    onNavigateToAdvertiserCabinet: () -> Unit = {},
    onNavigateToValidatorCabinet: () -> Unit = {},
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
    viewModel: AgentCabinetViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates arriving in the
    // background do not recompose until the screen is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val networkPulse by viewModel.networkPulse.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Refresh the balance each time the screen resumes
    DisposableEffect(lifecycleOwner) {
        // The lifecycle registry replays events up to the current state when an observer is added.
        // If the screen is already resumed, this also fires ON_RESUME once at registration, so the
        // balance refreshes on first entry as well as on every return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshBalance()
        }
        // The effect is keyed on the lifecycle owner. If the owner changes, the old observer is
        // removed in onDispose before a new one is registered, so at most one observer per screen
        // triggers refreshes.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The overlay scrim is not one of the values passed into the palette, so the raw semantic
    // colors are kept for it alongside the palette.
    val s = PNSemanticTheme.colors
    val t = rememberAgentPalette()

    PNRedesignScaffold { padding ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The top bar and the role/balance section sit outside the scrolling column below, so
            // they stay pinned while only the tab content scrolls.
            Column(modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues())) {
                // Top bar
                AgentTopBar(
                    t = t, onNavigateBack = onNavigateBack, canNavigateBack = canNavigateBack,
                    onNavigateToRoleSelection = onNavigateToRoleSelection,
                    onNavigateToInbox = onNavigateToInbox,
                    onNavigateToNotificationCenter = onNavigateToNotificationCenter,
                    onNavigateToProfile = onNavigateToProfile,
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateToSupport = onNavigateToSupport,
                    selfUserId = selfUserId,
                )

                // Role selector
                Column(
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = PNRedesignSpacing.screenPaddingHorizontal,
                    ),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // With spacedBy, this spacer adds gapXSmall above the role row plus a
                    // gapMedium gap after it.
                    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                    RoleRow(t, onNavigateToCustomerCabinet, onNavigateToProviderDashboard,
                        onNavigateToInvestorCabinet, onNavigateToAdvertiserCabinet, onNavigateToValidatorCabinet)

                    // Balance bar
                    PNBalanceBar(
                        availableBalanceUsd = state.availableBalanceUsd,
                        pendingBalanceUsd = state.pendingBalanceUsd,
                        bgPrimary = t.bgAccent, bgCard = t.bgCard,
                        border = t.border, accent = t.accent,
                        accentLight = t.accentLight, textPrimary = t.accent,
                        modifier = Modifier.fillMaxWidth(),
                        pendingCountLabel = stringResource(R.string.agent_balance_label),
                        availableLabel = stringResource(R.string.agent_pending_label),
                        pendingLabel = stringResource(R.string.agent_top_up_label),
                        onTopUp = onNavigateToTopUp,
                    )
                }

                // Tab content
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // Tab row
                    PNRedesignTabRow(
                        selectedTabIndex = state.activeTab.ordinal,
                        scrollable = true,
                    ) {
                        // The tab row is selected by ordinal while tabs are emitted in entries
                        // order. Both follow the enum's declaration order, so reordering the enum
                        // keeps the highlighted tab and its label in step.
                        AgentCabinetTab.entries.forEach { tab ->
                            PNRedesignTab(
                                selected = state.activeTab == tab,
                                onClick = { viewModel.onIntent(AgentCabinetIntent.LoadTab(tab)) },
                                text = when (tab) {
                                    // This when is exhaustive over the enum, so adding a tab fails
                                    // to compile until it gets a label here and content below.
                                    AgentCabinetTab.DASHBOARD -> stringResource(R.string.agent_tab_dashboard)
                                    AgentCabinetTab.SERVERS -> stringResource(R.string.agent_tab_servers)
                                    AgentCabinetTab.ORDERS -> stringResource(R.string.agent_tab_orders)
                                    AgentCabinetTab.REVIEWS -> stringResource(R.string.agent_tab_reviews)
                                    AgentCabinetTab.TASKS -> stringResource(R.string.agent_tab_tasks)
                                },
                            )
                        }
                    }
                    // Inside spacedBy this adds to the gap: tab row to content is gapMedium +
                    // gapSmall + gapMedium.
                    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                    // Remembered per view model so every tab receives the same lambda instance
                    // across recompositions, letting the tabs skip recomposition when only
                    // unrelated state changes.
                    val onRetry = remember(viewModel) {
                        { viewModel.onIntent(AgentCabinetIntent.RetryCurrentTab) }
                    }
                    // Only the active tab's content is composed. Switching tabs disposes the
                    // previous tab's composition, along with any state it remembered.
                    when (state.activeTab) {
                        AgentCabinetTab.DASHBOARD ->
                            AgentDashboardTab(
                                t = t,
                                state = state,
                                onIntent = remember(viewModel) { { intent: AgentCabinetIntent -> viewModel.onIntent(intent) } },
                            )
                        AgentCabinetTab.SERVERS ->
                            AgentServersTab(t = t, state = state, onRetry = onRetry)
                        AgentCabinetTab.ORDERS ->
                            AgentOrdersTab(t = t, state = state, onRetry = onRetry)
                        AgentCabinetTab.REVIEWS ->
                            AgentReviewsTab(t = t, state = state, onRetry = onRetry)
                        AgentCabinetTab.TASKS ->
                            AgentTasksTab(
                                t = t, state = state, onRetry = onRetry,
                                onStartServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.StartServer(id)) } },
                                onStopServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.StopServer(id)) } },
                                onRestartServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.RestartServer(id)) } },
                                onDismissError = remember(viewModel) { { viewModel.onIntent(AgentCabinetIntent.DismissTaskError) } },
                            )
                    }

                    // The action lists are rebuilt on every recomposition of this column. Labels
                    // come from the shared common resources rather than this feature's own R.
                    PNBusinessActionSections(
                        operationTitle = stringResource(com.raldenor.core.common.R.string.dashboard_quick_actions),
                        serviceTitle = stringResource(com.raldenor.core.common.R.string.dashboard_customer_services),
                        operationActions = listOf(
                            PNBusinessActionItem(Icons.Default.Tune, stringResource(com.raldenor.core.common.R.string.dashboard_action_resources), onNavigateToResourceAllocation),
                            PNBusinessActionItem(Icons.Default.Dns, stringResource(com.raldenor.core.common.R.string.dashboard_action_server), onNavigateToPersonalServer),
                            PNBusinessActionItem(Icons.Default.Cloud, stringResource(com.raldenor.core.common.R.string.dashboard_action_network), onNavigateToProviderDashboard),
                            PNBusinessActionItem(Icons.Default.Settings, stringResource(com.raldenor.core.common.R.string.dashboard_action_settings), onNavigateToSettings),
                            PNBusinessActionItem(Icons.Default.AccountBalanceWallet, stringResource(com.raldenor.core.common.R.string.dashboard_action_wallet), onNavigateToWallet),
                            PNBusinessActionItem(Icons.Outlined.Mail, stringResource(com.raldenor.core.common.R.string.dashboard_action_messenger), onNavigateToInbox),
                            PNBusinessActionItem(Icons.Default.Gavel, stringResource(com.raldenor.core.common.R.string.dashboard_action_auctions), onNavigateToReferralMarket),
                        ),
                        serviceActions = listOf(
                            PNBusinessActionItem(Icons.Default.ShoppingCart, stringResource(com.raldenor.core.common.R.string.dashboard_action_marketplace), onNavigateToMarketplace),
                            PNBusinessActionItem(Icons.Default.ManageAccounts, stringResource(com.raldenor.core.common.R.string.dashboard_action_cabinet), onNavigateToCustomerCabinet),
                            PNBusinessActionItem(Icons.Default.Groups, stringResource(com.raldenor.core.common.R.string.dashboard_action_partner), onNavigateToReferral),
                        ),
                    )

                    // Network Pulse — always visible on cabinet level
                    PNNetworkPulseCard(
                        metrics = networkPulse?.let { data ->
                            PNPulseMetrics(
                                connectedDevices = data.connectedDevices,
                                connectedUsers = data.connectedUsers,
                                activeDevices = data.activeDevices,
                                activeUsers = data.activeUsers,
                                computePower = data.computePower,
                                websiteViewers = data.websiteViewers,
                                status = data.status,
                                degradedReasons = data.degradedReasons,
                            )
                        },
                    )
                }
            }

            // Loading overlay while the balance loads
            if (state.isBalanceLoading) {
                // Children of the Box draw in order, so this overlay covers the content and the
                // error overlay below covers it in turn. If both show, the two 0.3 scrims stack
                // into a darker one.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(s.overlayScrim.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) { PNLoadingIndicator() }
            }

            // The error overlay checks only state.error and does not depend on the loading flag,
            // so it stays up until a state update clears the error.
            if (state.error != null) {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(s.overlayScrim.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) {
                    PNRedesignBlock(
                        modifier = Modifier.fillMaxWidth(0.85f).padding(16.dp),
                    ) {
                        // state.error is read again here rather than smart-cast from the check
                        // above. orEmpty() keeps the text non-null if the value changes between
                        // reads.
                        Text(
                            text = state.error?.toString().orEmpty(),
                            color = t.textPrimary,
                        )
                        // This retries the current tab through the view model. It is not a balance
                        // refresh; the balance reloads on resume.
                        TextButton(onClick = { viewModel.onIntent(AgentCabinetIntent.RetryCurrentTab) }) {
                            Text(
                                text = stringResource(com.raldenor.core.common.R.string.retry),
                                color = t.accent,
                            )
                        }
                    }
                }
            }
        }
    }
}
