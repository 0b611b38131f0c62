/*
 * Renders the agent cabinet screen from two AgentCabinetViewModel flows, state and networkPulse,
 * which are collected with lifecycle awareness and redrawn whenever they emit. A fixed header
 * holds the top bar, the role row and the balance bar. Below it, one scrolling column holds the
 * tab row, the active tab's content, the business action sections and the network pulse card. Taps
 * inside the cabinet go back to the view model as AgentCabinetIntent values, and every other
 * destination goes through caller-supplied navigation callbacks. A Palette built from the semantic
 * theme is passed to each private composable, and loading and error overlays are stacked over the
 * content inside one Box.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNBalanceBar
import com.raldenor.core.designsystem.component.PNBusinessActionItem
import com.raldenor.core.designsystem.component.PNBusinessActionSections
import com.raldenor.core.designsystem.component.PNGlobalTopControlsActions
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.UserIdHint
import com.raldenor.core.designsystem.component.redesign.AutoSizeTopBarTitle
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab
import com.raldenor.core.designsystem.component.redesign.PNRedesignTabRow
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.ServerStatus
import com.raldenor.feature.agentcabinet.R as AgentR

/**
 * Copies nine semantic theme colors into a Palette by position, so their order must match the
 * Palette constructor's parameter order. Nothing is held with remember, so each call reads the
 * theme again and builds a new Palette.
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

/**
 * Every navigation callback defaults to a no-op, so a destination the host does not wire up
 * silently does nothing when tapped. A null selfUserId hides the user id hint under the top bar.
 * The view model defaults to hiltViewModel(), so it is shared with anything else that asks for it
 * from the same owner.
 */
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
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // screen keeps showing the last collected value until collection resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // networkPulse is nullable, and a null value reaches PNNetworkPulseCard as null metrics rather
    // than hiding the card.
    val networkPulse by viewModel.networkPulse.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Refresh the balance each time the screen resumes
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a refresh. If the lifecycle is already resumed when the observer
        // is added, it still receives the catch-up events, so the balance also refreshes on first
        // display and not only after returning.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshBalance()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, including when lifecycleOwner changes and the effect
        // restarts, stops a stale observer from piling up extra refresh calls.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The raw semantic colors are used only for the overlay scrim, and all other colors come from
    // the palette t.
    val s = PNSemanticTheme.colors
    val t = rememberAgentPalette()

    PNRedesignScaffold { padding ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Inside this column the header has a natural height and the content column below
            // takes weight(1f), so only the tab area scrolls while the top bar, roles and balance
            // stay fixed.
            Column(modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues())) {
                // Top bar
                AgentTopBar(
                    t = t, onBack = onNavigateBack, canNavigateBack = canNavigateBack,
                    onRoleSelection = onNavigateToRoleSelection,
                    onInbox = onNavigateToInbox,
                    onNotificationCenter = onNavigateToNotificationCenter,
                    onProfile = onNavigateToProfile,
                    onSettings = onNavigateToSettings,
                    onSupport = onNavigateToSupport,
                    selfUserId = selfUserId,
                )

                // Role selector
                Column(
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = PNRedesignSpacing.screenPaddingHorizontal,
                    ),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // Adds an extra gap on top of the column's spacedBy spacing before the role
                    // row.
                    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                    // RoleRow takes its callbacks by position in the order customer, provider,
                    // investor, advertiser, validator, so swapping two arguments here would send a
                    // role to the wrong cabinet.
                    RoleRow(t, onNavigateToCustomerCabinet, onNavigateToProviderDashboard,
                        onNavigateToInvestorCabinet, onNavigateToAdvertiserCabinet, onNavigateToValidatorCabinet)

                    // Balance bar
                    PNBalanceBar(
                        available = state.availableBalanceUsd,
                        pending = state.pendingBalanceUsd,
                        containerColor = t.bgAccent, chipColor = t.bgCard,
                        borderColor = t.border, availableColor = t.accent,
                        actionColor = t.accentLight,
                        modifier = Modifier.fillMaxWidth(),
                        availableLabel = stringResource(AgentR.string.agent_balance_label),
                        pendingLabel = stringResource(AgentR.string.agent_pending_label),
                        actionLabel = stringResource(AgentR.string.agent_top_up_label),
                        onAction = onNavigateToTopUp,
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
                        // Tabs are emitted in enum declaration order, and the row's selected index
                        // is activeTab.ordinal, so the indicator lines up only because loop order
                        // equals ordinal order. A new AgentCabinetTab entry needs a branch in both
                        // exhaustive when blocks below.
                        AgentCabinetTab.entries.forEach { tab ->
                            PNRedesignTab(
                                selected = state.activeTab == tab,
                                onClick = { viewModel.onIntent(AgentCabinetIntent.SwitchTab(tab)) },
                                text = when (tab) {
                                    AgentCabinetTab.DASHBOARD -> stringResource(AgentR.string.agent_tab_dashboard)
                                    AgentCabinetTab.SERVERS -> stringResource(AgentR.string.agent_tab_servers)
                                    AgentCabinetTab.ORDERS -> stringResource(AgentR.string.agent_tab_orders)
                                    AgentCabinetTab.REVIEWS -> stringResource(AgentR.string.agent_tab_reviews)
                                    AgentCabinetTab.TASKS -> stringResource(AgentR.string.agent_tab_tasks)
                                },
                            )
                        }
                    }
                    // Extra space between the tab row and the tab body, added to the column's own
                    // spacedBy gap.
                    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                    // Keying remember on viewModel keeps the same lambda instance across
                    // recompositions, so tab composables receiving it see an unchanged parameter.
                    // The inline lambdas below are held the same way.
                    val onRetry = remember(viewModel) {
                        { viewModel.onIntent(AgentCabinetIntent.RetryCurrentTab) }
                    }
                    // Only the active tab's composable is in the composition, so switching tabs
                    // drops any remembered state inside the tab that was left.
                    when (state.activeTab) {
                        // The dashboard gets the general intent callback because its plan cards
                        // send PurchaseAccess with a plan id.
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
                        // Each server callback wraps the server id it is given into the matching
                        // intent, and the view model handles the server actions and the dismissal
                        // of task errors.
                        AgentCabinetTab.TASKS ->
                            AgentTasksTab(
                                t = t, state = state, onRetry = onRetry,
                                onStartServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.StartServer(id)) } },
                                onStopServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.StopServer(id)) } },
                                onRestartServer = remember(viewModel) { { id: String -> viewModel.onIntent(AgentCabinetIntent.RestartServer(id)) } },
                                onDismissError = remember(viewModel) { { viewModel.onIntent(AgentCabinetIntent.DismissTaskError) } },
                            )
                    }

                    // Both action lists are rebuilt on each recomposition. Some labels map to
                    // other screens: the network action opens the provider dashboard, the same
                    // target as the provider role item, and the auctions action opens the referral
                    // market.
                    PNBusinessActionSections(
                        quickActionsTitle = stringResource(com.raldenor.core.common.R.string.dashboard_quick_actions),
                        customerServicesTitle = stringResource(com.raldenor.core.common.R.string.dashboard_customer_services),
                        quickActions = listOf(
                            PNBusinessActionItem(Icons.Default.Tune, stringResource(com.raldenor.core.common.R.string.dashboard_action_resources), onNavigateToResourceAllocation),
                            PNBusinessActionItem(Icons.Default.Dns, stringResource(com.raldenor.core.common.R.string.dashboard_action_server), onNavigateToPersonalServer),
                            PNBusinessActionItem(Icons.Default.Cloud, stringResource(com.raldenor.core.common.R.string.dashboard_action_network), onNavigateToProviderDashboard),
                            PNBusinessActionItem(Icons.Default.Settings, stringResource(com.raldenor.core.common.R.string.dashboard_action_settings), onNavigateToSettings),
                            PNBusinessActionItem(Icons.Default.AccountBalanceWallet, stringResource(com.raldenor.core.common.R.string.dashboard_action_wallet), onNavigateToWallet),
                            PNBusinessActionItem(Icons.Outlined.Mail, stringResource(com.raldenor.core.common.R.string.dashboard_action_messenger), onNavigateToInbox),
                            PNBusinessActionItem(Icons.Default.Gavel, stringResource(com.raldenor.core.common.R.string.dashboard_action_auctions), onNavigateToReferralMarket),
                        ),
                        customerServices = listOf(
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
                // Drawn after the main column inside the same Box, so the scrim and spinner sit
                // above the content while isBalanceLoading is true.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(s.overlayScrim.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) { PNLoadingIndicator() }
            }

            // Declared after the loading overlay, so when both flags are set the error panel is
            // drawn on top. The overlay stays until state.error becomes null.
            if (state.error != null) {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(s.overlayScrim.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The panel takes 85 percent of the width and adds 16 dp padding, and it shows
                    // the error's toString() text.
                    PNRedesignBlock(
                        modifier = Modifier.fillMaxWidth(0.85f).padding(16.dp),
                    ) {
                        Text(
                            text = state.error?.toString().orEmpty(),
                            color = t.text,
                        )
                        // Sends the same RetryCurrentTab intent as the tab-level onRetry, and the
                        // overlay itself has no separate dismiss action.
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

// This file holds part of the agent cabinet screen: the top bar composable, with its back,
// agent, inbox, support, notification, role switch, profile and settings controls.

@Composable
private fun AgentTopBar(
    t: Palette,
    canNavigateBack: Boolean = false,
    onBack: () -> Unit,
    onRoleSelection: () -> Unit,
    onInbox: () -> Unit,
    onNotificationCenter: () -> Unit = {},
    onProfile: () -> Unit,
    onSettings: () -> Unit,
    onSupport: () -> Unit,
    selfUserId: String? = null,
) {
    // Widths up to 430 dp count as compact. A 411 dp phone gets 8 dp vertical padding and a 30 dp
    // badge, while a 600 dp tablet gets 10 dp and 36 dp.
    val compact = LocalConfiguration.current.screenWidthDp <= 430
    Column(Modifier.fillMaxWidth().background(t.bgAccent)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = if (compact) 8.dp else 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The back arrow is left out entirely, not just disabled, when the screen cannot
            // navigate back, so the agent badge then starts the row.
            if (canNavigateBack) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.action_back), tint = t.text)
                }
            }
            // minimumInteractiveComponentSize comes before size, so the layout reserves a
            // touch-target-sized slot and the 30 or 36 dp gradient badge is centred inside it.
            Box(
                Modifier
                    .minimumInteractiveComponentSize()
                    .size(if (compact) 30.dp else 36.dp)
                    .clip(RoundedCornerShape(PNRedesignRadius.small))
                    .background(Brush.linearGradient(listOf(t.accent, t.accentLight))),
                contentAlignment = Alignment.Center,
            ) {
                // Tinted with the palette background color so the icon contrasts with the accent
                // gradient behind it.
                Icon(Icons.Default.SmartToy, stringResource(AgentR.string.cd_agent_icon), Modifier.size(20.dp), t.bg)
            }
            // Fixed gap between the badge and the title column.
            Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
            // weight(1f) gives the title column whatever width the icon buttons leave, so on
            // narrow screens this column shrinks first.
            Column(Modifier.weight(1f)) {
                AutoSizeTopBarTitle(
                    stringResource(AgentR.string.agent_cabinet_title),
                    PNRedesignTypography.blockName,
                    t.text,
                )
                // The subtitle may shrink down to a 10 sp minimum, and the title keeps
                // AutoSizeTopBarTitle's default minimum.
                AutoSizeTopBarTitle(
                    stringResource(AgentR.string.agent_cabinet_subtitle),
                    PNRedesignTypography.hint,
                    t.textMuted,
                    minFontSize = 10f,
                )
            }
            // The icon buttons run inbox, support, notifications, role switch, global controls,
            // profile, settings, and the parameter order of AgentTopBar does not follow this
            // order.
            IconButton(onClick = onInbox) {
                Icon(Icons.Default.Email, stringResource(R.string.cd_inbox), tint = t.text)
            }
            IconButton(onClick = onSupport) {
                Icon(Icons.Default.SupportAgent, stringResource(R.string.cd_support), tint = t.text)
            }
            IconButton(onClick = onNotificationCenter) {
                Icon(Icons.Outlined.Notifications, stringResource(R.string.cd_notifications), tint = t.text)
            }
            IconButton(onClick = onRoleSelection) {
                Icon(Icons.Default.SwapHoriz, stringResource(R.string.cd_role_switch), tint = t.text)
            }
            // Only the icon tint is passed here, and what these shared controls show comes from
            // the design system component.
            PNGlobalTopControlsActions(themeIconTint = t.text)
            IconButton(onClick = onProfile) {
                Icon(Icons.Default.Person, stringResource(R.string.cd_profile), tint = t.text)
            }
            IconButton(onClick = onSettings) {
                Icon(Icons.Default.Settings, stringResource(R.string.cd_settings), tint = t.text)
            }
        }
        // The id hint row is added only when a user id is present, so the bar gets shorter when
        // selfUserId is null.
        if (selfUserId != null) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                UserIdHint(selfUserId)
            }
        }
    }
}

// Draws the bar of role items; the agent role is the current one, the others
// switch to the customer, provider, investor, advertiser or validator cabinet.
@Composable
private fun RoleRow(
    palette: Palette,
    onCustomer: () -> Unit,
    onProvider: () -> Unit,
    onInvestor: () -> Unit,
    onAdvertiser: () -> Unit,
    onValidator: () -> Unit,
) {
    // The agent item sets enabled and selected explicitly, and its onClick does nothing
    // because this screen is already the agent cabinet. The other five items leave both flags at
    // the PNRoleBarItem defaults. The list runs agent, provider, customer, investor, advertiser,
    // validator, which differs from the parameter order. Each callback is bound by name, so
    // reordering entries or parameters keeps every role paired with its own handler.
    val items = listOf(
        PNRoleBarItem(
            id = "agent",
            icon = Icons.Default.SmartToy,
            label = stringResource(R.string.role_label_agent),
            enabled = true,
            selected = true,
            onClick = { /* already on agent cabinet flow */ },
        ),
        PNRoleBarItem(
            id = "provider",
            icon = Icons.Default.Groups,
            label = stringResource(R.string.role_label_provider),
            onClick = onProvider,
        ),
        PNRoleBarItem(
            id = "customer",
            icon = Icons.Default.ShoppingCart,
            label = stringResource(R.string.role_label_customer),
            onClick = onCustomer,
        ),
        PNRoleBarItem(
            id = "investor",
            icon = Icons.Default.AccountBalanceWallet,
            label = stringResource(R.string.role_label_investor),
            onClick = onInvestor,
        ),
        PNRoleBarItem(
            id = "advertiser",
            icon = Icons.Default.Campaign,
            label = stringResource(R.string.role_label_advertiser),
            onClick = onAdvertiser,
        ),
        PNRoleBarItem(
            id = "validator",
            icon = Icons.Default.VerifiedUser,
            label = stringResource(R.string.role_label_validator),
            onClick = onValidator,
        ),
    )

    // The six role items go to the breadcrumbs bar in list order, with 16 dp horizontal and 4 dp
    // vertical padding inside it.
    PNBreadcrumbsBar(
        items = items,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
    )
}

/**
 * Lays out the dashboard tab in up to three parts: a header with four count cards, an access block
 * with status, sessions, token balance, rate and purchase error, and a plan list shown only when
 * access is not active. All values come straight from AgentCabinetState, and the only action it
 * sends is PurchaseAccess through onIntent.
 */
@Composable
private fun AgentDashboardTab(
    t: Palette,
    state: AgentCabinetState,
    onIntent: (AgentCabinetIntent) -> Unit,
) {
    // Servers that are neither running nor migrating count as pending tasks.
    val activeTasks = state.servers.count {
        // For servers in states RUNNING, STOPPED and MIGRATING, only the STOPPED one counts, so
        // activeTasks is 1.
        it.status != ServerStatus.RUNNING && it.status != ServerStatus.MIGRATING
    }
    val access = state.accessInfo
    // Access counts as active only when the status string is exactly "active", so a case
    // difference such as "Active" is treated as inactive. This flag picks the status label and
    // color, the session progress and the plan list.
    val hasActiveAccess = access.status == "active"
    val semantic = PNSemanticTheme.colors

    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium)) {
        PNRedesignBlock(Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(PNRedesignRadius.small))
                            .background(Brush.linearGradient(listOf(t.accent, t.accentLight))),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.SmartToy,
                            contentDescription = stringResource(AgentR.string.cd_agent_icon),
                            modifier = Modifier.size(24.dp),
                            tint = t.bg,
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            text = stringResource(AgentR.string.agent_tab_dashboard),
                            color = t.text,
                            style = PNRedesignTypography.blockName,
                        )
                        Text(
                            text = stringResource(AgentR.string.agent_aaas_label),
                            color = t.textMuted,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The servers and orders cards show the raw list sizes, so an empty list shows
                    // 0 rather than hiding the card.
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(AgentR.string.agent_dashboard_servers),
                        value = "${state.servers.size}",
                    )
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(AgentR.string.agent_dashboard_orders),
                        value = "${state.orders.size}",
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The reviews card shows the size of the reviews list, and it sits in a second
                    // row of two equal-weight cards.
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(AgentR.string.agent_dashboard_reviews),
                        value = "${state.reviews.size}",
                    )
                    // The tasks value turns to the warning color as soon as one pending server
                    // exists, and it stays accent-colored at zero.
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(AgentR.string.agent_dashboard_tasks),
                        value = "$activeTasks",
                        valueColor = if (activeTasks > 0) semantic.warning else t.accent,
                    )
                }
            }
        }

        PNRedesignBlock(Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The status text and its color both switch on hasActiveAccess: the success
                    // color when active, muted text otherwise.
                    Text(
                        text = if (hasActiveAccess) {
                            stringResource(AgentR.string.agent_status_active)
                        } else {
                            stringResource(AgentR.string.agent_status_inactive)
                        },
                        color = if (hasActiveAccess) semantic.success else t.textMuted,
                        style = PNRedesignTypography.blockName,
                    )
                    // The expiry date is shown only when present and is passed as the format
                    // argument of the agent_expires_at string.
                    if (access.expiresAt != null) {
                        Text(
                            text = stringResource(AgentR.string.agent_expires_at, access.expiresAt),
                            color = t.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }

                // Requiring sessionsLimit > 0 keeps the division below from dividing by zero, and
                // the session line is hidden whenever access is inactive.
                if (hasActiveAccess && access.sessionsLimit > 0) {
                    // The ratio is clamped to 0..1. For example, 45 of 50 gives 0.9, 60 of 50
                    // gives 1.2 and becomes 1.0, and a negative count becomes 0.
                    val progress = (access.sessionsUsed.toFloat() / access.sessionsLimit).coerceIn(0f, 1f)
                    Text(
                        text = "${access.sessionsUsed} / ${access.sessionsLimit} сессий",
                        color = t.textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )
                    // The bar turns to the error color from 90 percent usage upward, so 45 of 50
                    // sessions already shows as error.
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = if (progress >= 0.9f) semantic.error else t.accent,
                        trackColor = t.bgAccent,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(AgentR.string.agent_pnode_balance),
                        color = t.textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )
                    // The balance is shown through its string form with a fixed PNODE suffix, with
                    // no number formatting.
                    Text(
                        text = "${state.pnodeBalance} PNODE",
                        color = t.accent,
                        style = PNRedesignTypography.number,
                    )
                }

                // The rate line is hidden when pnodeRate is zero or negative, and the value fills
                // the agent_current_rate format string.
                if (access.pnodeRate > 0) {
                    Text(
                        text = stringResource(AgentR.string.agent_current_rate, access.pnodeRate),
                        color = t.textMuted,
                        style = PNRedesignTypography.hint,
                    )
                }

                // A purchase error is shown inside the access block in the error color, and it
                // stays as long as the state keeps it set.
                state.purchaseError?.let { err ->
                    Text(text = err, color = semantic.error, style = PNRedesignTypography.hint)
                }
            }
        }

        // Plans are offered only when access is not active and at least one plan exists, so an
        // active user never sees the purchase list.
        if (!hasActiveAccess && access.availablePlans.isNotEmpty()) {
            Text(
                text = stringResource(AgentR.string.agent_purchase_access_title),
                color = t.text,
                style = PNRedesignTypography.sectionTitle,
            )
            // Each card sends PurchaseAccess with its own plan id. All cards share one
            // isPurchasing flag, so one purchase in flight disables every plan button.
            access.availablePlans.forEach { plan ->
                AgentAccessPlanCard(
                    palette = t,
                    plan = plan,
                    isPurchasing = state.isPurchasing,
                    onPurchase = {
                        onIntent(
                            AgentCabinetIntent.PurchaseAccess(planId = plan.id),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Shows one access plan as a row with the plan name, a line with its session count and USDT price,
 * and a buy button labelled with the PNODE price. The caller decides what onPurchase does and when
 * purchasing is in progress.
 */
@Composable
private fun AgentAccessPlanCard(
    palette: Palette,
    plan: AgentAccessPlan,
    isPurchasing: Boolean,
    onPurchase: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) lets the name and details take the width the button leaves, so a long
            // plan name wraps instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = plan.name,
                    color = palette.text,
                    style = PNRedesignTypography.blockName,
                )
                // The first dollar sign is a literal placed before the template, so a priceUsdt of
                // 9.99 renders as $9.99 after the session count and separator.
                Text(
                    text = "${plan.sessions} сессий · $${plan.priceUsdt}",
                    color = palette.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            Spacer(Modifier.width(PNRedesignSpacing.gapSmall))
            // The button label is the PNODE price, and the button is disabled while isPurchasing
            // is true, so repeated taps cannot send several purchase intents during one purchase.
            PNRedesignButton(
                text = "${plan.pricePnode} PNODE",
                onClick = onPurchase,
                size = PNRedesignButtonSize.Sm,
                enabled = !isPurchasing,
            )
        }
    }
}

// Small metric card that shows a labelled value on a tinted background.
@Composable
private fun AgentMetricCard(
    modifier: Modifier = Modifier,
    t: Palette,
    label: String,
    value: String,
    valueColor: Color = t.accent,
) {
    // The caller's modifier comes first so a weight from the calling Row applies. The rounded
    // background is set before padding, so the tint also covers the padded area around the two
    // texts.
    Column(
        modifier = modifier
            .background(t.bgAccent, RoundedCornerShape(PNRedesignRadius.small))
            .padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        // The value is shown above the label, in the number style and in valueColor, which
        // defaults to the accent color.
        Text(
            text = value,
            style = PNRedesignTypography.number,
            color = valueColor,
        )
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = t.textSecondary,
        )
    }
}
