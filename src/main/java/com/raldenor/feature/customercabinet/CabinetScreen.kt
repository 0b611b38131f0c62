/*
 * Renders the customer cabinet as a Compose screen driven by CabinetViewModel: the screen reads
 * its state flow, turns each tap or edit into a CabinetIntent passed to onIntent, and answers the
 * one-shot CabinetEffect flow with navigation callbacks or snackbars. A lifecycle observer sends
 * LoadData on each resume, so data reloads when the screen first appears and whenever the user
 * returns to it. The layout runs top to bottom: top bar, role bar, a height-capped scrolling
 * header, the tab bar, then a spinner, a load error or the selected tab's content, with dialogs
 * composed over it whenever their state flags are set. Two extension functions also map repository
 * network journal data onto the design system's snapshot types.
 */
package com.raldenor.feature.customercabinet

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AutoGraph
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalEventData
import com.raldenor.core.designsystem.component.PNBalanceBar
import com.raldenor.core.designsystem.component.PNNetworkJournalEvent
import com.raldenor.core.designsystem.component.PNNetworkJournalSnapshot
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.customercabinet.R

/**
 * Fraction of the screen height the header column may take; the load-error strip below uses half
 * of it. On an 800 dp tall screen the header is capped at 320 dp and the strip at 160 dp.
 */
private const val CABINET_HEADER_MAX_SCREEN_SHARE = 0.4f

/**
 * Customer cabinet: role bar, balance bar, trade entries and tabs, with the dialogs they open.
 */
@Composable
fun CabinetScreen(
    onNavigateToMarketplace: () -> Unit,
    onNavigateToResourceAllocation: () -> Unit = {},
    onNavigateToPersonalServer: () -> Unit = {},
    onNavigateToProviderDashboard: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onNavigateToReferral: () -> Unit = {},
    onNavigateToInvestorCabinet: () -> Unit = {},
    onNavigateToAdvertiserCabinet: () -> Unit = {},
    onNavigateToValidatorCabinet: () -> Unit = {},
    onNavigateToAgentCabinet: () -> Unit = {},
    onNavigateToRoleSelection: () -> Unit = {},
    onNavigateToTopUp: () -> Unit = {},
    onNavigateToSupport: () -> Unit = {},
    onNavigateToInbox: () -> Unit = {},
    onNavigateToNotificationCenter: () -> Unit = {},
    onNavigateToWallet: () -> Unit = {},
    onNavigateToReferralMarket: () -> Unit = {},
    onNavigateToSwap: () -> Unit = {},
    onNavigateToArbitrage: () -> Unit = {},
    onNavigateToExchangeOrders: () -> Unit = {},
    onNavigateToBuyPnode: () -> Unit = {},
    onNavigateToTerminal: (String) -> Unit = {},
    onNavigateToTransferHistory: () -> Unit = {},
    onNavigateToProxy: () -> Unit = {},
    onNavigateToPrivateVms: (() -> Unit)? = null,
    selfUserId: String? = null,
    viewModel: CabinetViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so updates pause while the screen is below STARTED and resume
    // with the latest value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Copied into a local val because a delegated property cannot be smart-cast; this lets the
    // null check at the error block hand a non-null resource id to stringResource.
    val loadErrorRes = state.loadErrorRes
    // True only when a load failed before any content arrived. Then the balance bar and tab
    // content are skipped and the error fills the remaining height; once content has loaded, the
    // same error shows as a short strip above the still-visible tab content.
    val showOnlyLoadError = loadErrorRes != null && !state.hasLoadedContent
    // Kept as State objects rather than delegated values, so they are handed down unread and their
    // values are read only inside the footer sections.
    val networkPulse = viewModel.networkPulse.collectAsStateWithLifecycle()
    val networkJournal = viewModel.networkJournal.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Needed because the effect collector runs in a coroutine, where the composable stringResource
    // cannot be called; getString resolves the messages there instead.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read once here and shared by the top bar actions and the balance bar colours.
    val redesignColors = LocalPNRedesignColors.current

    // Keyed on the lifecycle owner: if the owner changes, the old observer is disposed and a new
    // one registered. An observer added to an already resumed lifecycle still receives ON_RESUME,
    // so the first load also arrives through this path.
    DisposableEffect(lifecycleOwner) {
        observeLifecycle(lifecycleOwner, viewModel, this)
    }

    // Consume one-shot effects (navigation, messages).
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once per entry into composition and is cancelled on
        // exit. Effects are handled one at a time and showSnackbar suspends until the snackbar is
        // dismissed, so a navigation effect queued behind a message waits for it. Effect types not
        // matched below are consumed and dropped.
        viewModel.effects.collect { effect ->
            when (effect) {
                is CabinetEffect.NavigateToTopUp -> onNavigateToTopUp()
                is CabinetEffect.NavigateToTerminal -> onNavigateToTerminal(effect.serverId)
                is CabinetEffect.ShowSuccess -> {
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes))
                }
                is CabinetEffect.ShowError -> {
                    // The effect's args collection is spread as vararg format arguments, so its
                    // size and order must match the placeholders in the string resource.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes, *effect.args.toTypedArray()))
                }
                else -> Unit
            }
        }
    }

    // Dialogs are composed after this scaffold, outside its padding and content layout.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.cabinet_title),
                selfUserId = selfUserId,
                onBackClick = null,
                actions = {
                    CabinetTopBarActions(
                        onNavigateToNotificationCenter = onNavigateToNotificationCenter,
                        onNavigateToProfile = onNavigateToProfile,
                        onNavigateToInbox = onNavigateToInbox,
                        onNavigateToSupport = onNavigateToSupport,
                        onNavigateToRoleSelection = onNavigateToRoleSelection,
                        redesignColors = redesignColors,
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each role other than customer navigates to its own cabinet on tap; the customer
            // entry, the current screen, is built positionally with a no-op click handler.
            val roleItems = arrayOf(
                PNRoleBarItem("customer", Icons.Default.ShoppingCart, stringResource(com.raldenor.core.common.R.string.role_label_customer), true, false, {}),
                PNRoleBarItem("provider", Icons.Default.Groups, stringResource(com.raldenor.core.common.R.string.role_label_provider), onClick = onNavigateToProviderDashboard),
                PNRoleBarItem("investor", Icons.Default.AccountBalanceWallet, stringResource(com.raldenor.core.common.R.string.role_label_investor), onClick = onNavigateToInvestorCabinet),
                PNRoleBarItem("advertiser", Icons.Default.Campaign, stringResource(com.raldenor.core.common.R.string.role_label_advertiser), onClick = onNavigateToAdvertiserCabinet),
                PNRoleBarItem("validator", Icons.Default.VerifiedUser, stringResource(com.raldenor.core.common.R.string.role_label_validator), onClick = onNavigateToValidatorCabinet),
                PNRoleBarItem("agent", Icons.Default.SmartToy, stringResource(com.raldenor.core.common.R.string.role_label_agent), onClick = onNavigateToAgentCabinet),
            )
            PNBreadcrumbsBar(
                items = roleItems.toList(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall),
            )

            // Read from the current configuration, so the cap is recomputed when the screen size
            // or orientation changes.
            val screenHeightDp = LocalConfiguration.current.screenHeightDp
            // The header scrolls internally once its content exceeds the cap, leaving the rest of
            // the height for the tab bar and tab content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = screenHeightDp.dp * CABINET_HEADER_MAX_SCREEN_SHARE)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Hidden while loading and whenever showOnlyLoadError holds.
                if (!state.isLoading && !showOnlyLoadError) {
                    PNBalanceBar(
                        available = state.availableBalanceUsd,
                        pending = state.pendingBalanceUsd,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = PNRedesignSpacing.gapSmall),
                        availableLabel = stringResource(com.raldenor.core.common.R.string.balance_bar_pnode_account),
                        pendingLabel = "",
                        actionLabel = stringResource(R.string.cabinet_top_up_button),
                        onAction = onNavigateToTopUp,
                        containerColor = redesignColors.blockFill.copy(alpha = 0.45f),
                        chipColor = redesignColors.blockFill,
                        borderColor = redesignColors.blockFill.copy(alpha = 0.22f),
                        actionColor = redesignColors.textAccent,
                        availableColor = redesignColors.textAccent,
                    )
                }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                // Trade entries are shown in every state, including loading and error, so
                // arbitrage and exchange orders stay reachable.
                CabinetTradeEntries(
                    onNavigateToArbitrage = onNavigateToArbitrage,
                    onNavigateToExchangeOrders = onNavigateToExchangeOrders,
                )
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                // The marketplace promo appears only for a successfully loaded, empty account:
                // loading finished, no error, and both the server and order lists empty. A user
                // with one server and no orders does not see it.
                if (
                    !state.isLoading &&
                    loadErrorRes == null &&
                    state.servers.isEmpty() &&
                    state.orders.isEmpty()
                ) {
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    MarketplacePromoBanner(onNavigateToMarketplace = onNavigateToMarketplace)
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                }
            }

            // Built from every CabinetTab entry in declaration order. The selected flag comes from
            // state and a tap only sends SelectTab, so the highlight moves once the view model
            // updates selectedTab.
            val tabItems = CabinetTab.entries.map { tab ->
                PNRoleBarItem(
                    id = tab.name,
                    icon = Icons.Default.Info,
                    label = when (tab) {
                        // This when is an expression over the enum with no else, so adding a
                        // CabinetTab entry fails to compile until it gets a label here.
                        CabinetTab.SERVERS -> stringResource(R.string.cabinet_tab_servers)
                        CabinetTab.ORDERS -> stringResource(R.string.cabinet_tab_orders)
                        CabinetTab.BILLING -> stringResource(R.string.cabinet_tab_billing)
                        CabinetTab.REVIEWS -> stringResource(R.string.cabinet_tab_reviews)
                        CabinetTab.TASKS -> stringResource(R.string.cabinet_tab_tasks)
                        CabinetTab.API_KEYS -> stringResource(R.string.cabinet_tab_api_keys)
                    },
                    selected = state.selectedTab == tab,
                    onClick = { viewModel.onIntent(CabinetIntent.SelectTab(tab)) },
                )
            }
            // The tab bar stays visible in every state, including loading and error, so tabs can
            // be switched while content is missing.
            PNBreadcrumbsBar(
                items = tabItems,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // Shown only after loading ends and an error resource is set; whether it fills the
            // space or stays a strip depends on showOnlyLoadError.
            if (!state.isLoading && loadErrorRes != null) {
                // Retry below sends LoadData, the same intent the resume observer sends.
                val message = stringResource(loadErrorRes)
                CabinetLoadError(
                    message = message,
                    onRetry = { viewModel.onIntent(CabinetIntent.LoadData) },
                    modifier = if (showOnlyLoadError) {
                        // Takes all remaining height of the outer column, centring the message
                        // since no tab content follows.
                        Modifier.weight(1f)
                    } else {
                        // Half the header cap keeps the strip short enough that the tab content
                        // below stays visible; on a 700 dp tall screen that is 700 × 0.4 / 2 = 140
                        // dp.
                        val listHintHeight = LocalConfiguration.current.screenHeightDp.dp * CABINET_HEADER_MAX_SCREEN_SHARE / 2
                        Modifier.heightIn(max = listHintHeight)
                    },
                )
            }

            // While loading, only the spinner is composed below the tab bar; no tab, and so no
            // footer section, is built until loading ends.
            if (state.isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    PNRedesignLoadingIndicator()
                }
            } else {
                if (!showOnlyLoadError) {
                    // One lambda is built per composition and handed to whichever tab is selected,
                    // under the name footer or footerSections depending on the tab; where it is
                    // placed is up to that tab.
                    val footerSections: @Composable () -> Unit = {
                        CabinetFooterSections(
                            viewModel = viewModel,
                            onNavigateToSupport = onNavigateToSupport,
                            onNavigateToSettings = onNavigateToSettings,
                            onNavigateToWallet = onNavigateToWallet,
                            onNavigateToInbox = onNavigateToInbox,
                            onNavigateToReferralMarket = onNavigateToReferralMarket,
                            onNavigateToMarketplace = onNavigateToMarketplace,
                            onNavigateToReferral = onNavigateToReferral,
                            onNavigateToProxy = onNavigateToProxy,
                            networkPulseDelegate = networkPulse,
                            networkJournalDelegate = networkJournal,
                        )
                    }
                    // Only the selected tab is composed; switching tabs disposes the previous one
                    // together with any state it remembered.
                    when (state.selectedTab) {
                    // Each server action forwards its argument unchanged inside the matching
                    // intent; health, logs and action progress all come from the view model's
                    // selected-server state.
                    CabinetTab.SERVERS -> ServersTab(
                        servers = state.servers,
                        selectedServer = state.selectedServer,
                        selectedServerHealth = state.serverHealth,
                        isHealthLoading = state.healthLoading,
                        selectedServerLogs = state.serverLogs,
                        isLogsLoading = state.logsLoading,
                        actionInProgress = state.actionInProgress,
                        onSelectServer = { viewModel.onIntent(CabinetIntent.SelectServer(it)) },
                        onCloseServerDetail = { viewModel.onIntent(CabinetIntent.DeselectServer) },
                        onStartServer = { viewModel.onIntent(CabinetIntent.StartServer(it)) },
                        onStopServer = { viewModel.onIntent(CabinetIntent.StopServer(it)) },
                        onRestartServer = { viewModel.onIntent(CabinetIntent.RestartServer(it)) },
                        onRefreshLogs = { viewModel.onIntent(CabinetIntent.LoadServerLogs(it)) },
                        onDeployToServer = { viewModel.onIntent(CabinetIntent.ShowDeploy(it)) },
                        onOpenTerminal = { viewModel.onIntent(CabinetIntent.OpenTerminal(it)) },
                        onBrowseMarketplace = onNavigateToMarketplace,
                        onNavigateToPrivateVms = onNavigateToPrivateVms,
                        footerSections = footerSections,
                    )

                    // The upgrade and review dialogs are drawn by OrdersTab, but their visibility
                    // and target order come from state, so they open and close only through the
                    // Show and Hide intents.
                    CabinetTab.ORDERS -> OrdersTab(
                        orders = state.orders,
                        isLoading = state.isLoading,
                        actionInProgress = state.actionInProgress,
                        onCancelOrder = { viewModel.onIntent(CabinetIntent.CancelOrder(it)) },
                        onShowUpgradeDialog = { viewModel.onIntent(CabinetIntent.ShowUpgradeDialog(it)) },
                        onRenewOrder = { viewModel.onIntent(CabinetIntent.RenewOrder(it)) },
                        upgradingOrderId = state.upgradingOrderId,
                        renewingOrderId = state.renewingOrderId,
                        showUpgradeDialog = state.showUpgradeDialog,
                        upgradeOrderId = state.upgradeOrderId,
                        onUpgradeConfirm = { orderId, newPlanId ->
                            viewModel.onIntent(CabinetIntent.UpgradeOrder(orderId, newPlanId))
                        },
                        onUpgradeDismiss = { viewModel.onIntent(CabinetIntent.HideUpgradeDialog) },
                        onNavigateToMarketplace = onNavigateToMarketplace,
                        reviewedOrderIds = state.reviewedOrderIds,
                        submittingReviewForOrderId = state.submittingReviewForOrderId,
                        showReviewDialog = state.showReviewDialog,
                        reviewOrderId = state.reviewOrderId,
                        onShowReviewDialog = { viewModel.onIntent(CabinetIntent.ShowReviewDialog(it)) },
                        onSubmitReview = { orderId, rating, text, isAnonymous ->
                            viewModel.onIntent(CabinetIntent.SubmitReview(orderId, rating, text, isAnonymous))
                        },
                        onHideReviewDialog = { viewModel.onIntent(CabinetIntent.HideReviewDialog) },
                        footer = footerSections,
                    )

                    // Transfer opens the transfer dialog below through ShowTransfer, while top-up,
                    // swap, buy and history leave the screen through navigation callbacks.
                    CabinetTab.BILLING -> BillingTab(
                        billingInfo = state.billingInfo,
                        transactions = state.transactions,
                        onNavigateToTopUp = onNavigateToTopUp,
                        onNavigateToTransfer = { viewModel.onIntent(CabinetIntent.ShowTransfer) },
                        onNavigateToSwap = onNavigateToSwap,
                        onNavigateToBuyPnode = onNavigateToBuyPnode,
                        onNavigateToTransferHistory = onNavigateToTransferHistory,
                        footer = footerSections,
                    )

                    CabinetTab.REVIEWS -> ReviewsTab(
                        reviews = state.reviews,
                        onNavigateToMarketplace = onNavigateToMarketplace,
                        footer = footerSections,
                    )

                    // The tasks and API keys tabs receive the whole state rather than single
                    // fields.
                    CabinetTab.TASKS -> TasksTab(
                        state = state,
                        onCreateTask = { viewModel.onIntent(CabinetIntent.ShowCreateTask) },
                        onCancelTask = { viewModel.onIntent(CabinetIntent.CancelTask(it)) },
                        onRefreshTask = { viewModel.onIntent(CabinetIntent.RefreshTaskStatus(it)) },
                        onRefreshAll = { viewModel.onIntent(CabinetIntent.LoadTasks) },
                        footer = footerSections,
                    )

                    // Revoking sends DeleteApiKey; creating opens the API key dialog through
                    // ShowCreateApiKey.
                    CabinetTab.API_KEYS -> ApiKeysTab(
                        state = state,
                        onRefresh = { viewModel.onIntent(CabinetIntent.LoadApiKeys) },
                        onCreateApiKey = { viewModel.onIntent(CabinetIntent.ShowCreateApiKey) },
                        onRevokeApiKey = { viewModel.onIntent(CabinetIntent.DeleteApiKey(it)) },
                        footerSections = footerSections,
                    )
                    }
                }
            }
        }
    }

    // Dialogs
    if (state.showDeployDialog) {
        // Every field is held in state and each edit goes through an intent, so the dialog shows
        // exactly what the view model holds; it stays open until the view model clears
        // showDeployDialog.
        DeployDialog(
            code = state.deployCode,
            mode = state.deployMode,
            language = state.deployLanguage,
            isInProgress = state.deployInProgress,
            onCodeChange = { viewModel.onIntent(CabinetIntent.UpdateDeployCode(it)) },
            onModeChange = { viewModel.onIntent(CabinetIntent.UpdateDeployMode(it)) },
            onLanguageChange = { viewModel.onIntent(CabinetIntent.UpdateDeployLanguage(it)) },
            onSubmit = { viewModel.onIntent(CabinetIntent.SubmitDeploy) },
            onDismiss = { viewModel.onIntent(CabinetIntent.HideDeploy) },
        )
    }

    if (state.apiKeyDialog.isOpen) {
        // Name and scopes are edited through intents and read back from apiKeyDialog, the same
        // state object passed in whole.
        CreateApiKeyDialog(
            state = state.apiKeyDialog,
            onNameChange = { viewModel.onIntent(CabinetIntent.UpdateApiKeyName(it)) },
            onScopesChange = { viewModel.onIntent(CabinetIntent.UpdateApiKeyScopes(it)) },
            onSubmit = { viewModel.onIntent(CabinetIntent.SubmitCreateApiKey) },
            onDismiss = { viewModel.onIntent(CabinetIntent.HideCreateApiKey) },
        )
    }

    // Shown whenever createdKey is non-null, independently of isOpen, and stays until the view
    // model handles DismissCreatedKey; the full key is passed only to this dialog.
    state.apiKeyDialog.createdKey?.let { fullKey ->
        CreatedKeyDialog(
            fullKey = fullKey,
            onDismiss = { viewModel.onIntent(CabinetIntent.DismissCreatedKey) },
        )
    }

    // Task dialogs
    if (state.showCreateTaskDialog) {
        // Type, priority and payload live in state, and isLoading is fed from
        // createTaskInProgress.
        CreateTaskDialog(
            taskType = state.createTaskType,
            priority = state.createTaskPriority,
            payload = state.createTaskPayload,
            isLoading = state.createTaskInProgress,
            onTypeChange = { viewModel.onIntent(CabinetIntent.UpdateTaskType(it)) },
            onPriorityChange = { viewModel.onIntent(CabinetIntent.UpdateTaskPriority(it)) },
            onPayloadChange = { viewModel.onIntent(CabinetIntent.UpdateTaskPayload(it)) },
            onCreate = { viewModel.onIntent(CabinetIntent.SubmitCreateTask) },
            onDismiss = { viewModel.onIntent(CabinetIntent.HideCreateTask) },
        )
    }

    // Transfer dialog
    if (state.showTransferDialog) {
        // The dialog only renders: fee preview, net amount, per-asset balances and daily, weekly
        // and monthly usage against limits come from state, and the percentage buttons send
        // SetTransferAmountPercentage so the view model works out the amount. The confirmation
        // warning is a second step the user either dismisses or confirms despite, each through its
        // own intent.
        TransferDialog(
            targetDiff = state.transferTarget,
            amount = state.transferAmount,
            password = state.transferPassword,
            isLoading = state.transferInProgress,
            isRecipientValid = state.isRecipientValid,
            showSuccess = state.showSuccessAnimation,
            selectedAsset = state.selectedTransferAsset,
            feeRate = state.transferFeeRate,
            feeAmount = state.transferFeeAmount,
            netAmount = state.transferNetAmount,
            isLoadingFeePreview = state.isLoadingFeePreview,
            assetBalances = state.transferAssetBalances,
            dailyUsed = state.transferDailyUsed,
            dailyLimit = state.transferDailyLimit,
            weeklyUsed = state.transferWeeklyUsed,
            weeklyLimit = state.transferWeeklyLimit,
            monthlyUsed = state.transferMonthlyUsed,
            monthlyLimit = state.transferMonthlyLimit,
            recentRecipients = state.recentRecipients,
            isLoadingRecipients = state.isLoadingRecipients,
            isSubmitting = state.isTransferSubmitting,
            showConfirmWarning = state.showTransferConfirmWarning,
            onTargetChange = { viewModel.onIntent(CabinetIntent.UpdateTransferTarget(it)) },
            onAmountChange = { viewModel.onIntent(CabinetIntent.UpdateTransferAmount(it)) },
            onPasswordChange = { viewModel.onIntent(CabinetIntent.UpdateTransferPassword(it)) },
            onPercentageClick = { viewModel.onIntent(CabinetIntent.SetTransferAmountPercentage(it)) },
            onAssetSelect = { viewModel.onIntent(CabinetIntent.SelectTransferAsset(it)) },
            onTransfer = { viewModel.onIntent(CabinetIntent.SubmitTransfer) },
            onDismiss = { viewModel.onIntent(CabinetIntent.HideTransfer) },
            onDismissConfirmWarning = { viewModel.onIntent(CabinetIntent.DismissTransferConfirmWarning) },
            onConfirmDespiteWarning = { viewModel.onIntent(CabinetIntent.ConfirmTransferDespiteWarning) },
            onSelectRecipient = { viewModel.onIntent(CabinetIntent.SelectRecentRecipient(it)) },
        )
    }
}

// Maps the repository journal into the design system snapshot.
internal fun NetworkJournalData.toPNNetworkJournalSnapshot(): PNNetworkJournalSnapshot =
    PNNetworkJournalSnapshot(
        status,
        events.map { it.toPNNetworkJournalEvent() },
        degradedReasons,
        asOf,
        proofBoundary,
        suppressedByGate,
    )

/**
 * Arguments are passed by position, so their order must match the PNNetworkJournalEvent
 * constructor; swapping two of the same type would compile and put values in the wrong fields. The
 * nested financeGate is flattened into three separate arguments.
 */
private fun NetworkJournalEventData.toPNNetworkJournalEvent(): PNNetworkJournalEvent =
    PNNetworkJournalEvent(
        eventFamily,
        safeLabel,
        status,
        operationStatus,
        reconciliationStatus,
        coarseTimestamp,
        freshnessStatus,
        freshnessAsOf,
        digestPrefix,
        financeVisibilityState,
        financeGate.state,
        financeGate.reason,
        financeGate.requiredProofLayers,
    )

// Marketplace promotion banner: an icon, a title, a subtitle and a button that opens the marketplace.
@Composable
private fun MarketplacePromoBanner(
    onNavigateToMarketplace: () -> Unit,
) {
    val c = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    com.raldenor.core.designsystem.component.redesign.PNRedesignBlock(
        Modifier.fillMaxWidth().padding(horizontal = PNRedesignSpacing.gapSmall),
        strokes.bright,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Filled.RocketLaunch,
                contentDescription = "Launch",
                tint = c.primaryCyan,
                modifier = Modifier.size(48.dp),
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            Text(
                text = stringResource(R.string.cabinet_promo_title),
                style = PNRedesignTypography.blockName,
                color = c.textPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

            Text(
                text = stringResource(R.string.cabinet_promo_subtitle),
                style = PNRedesignTypography.hint,
                color = c.textNote,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            com.raldenor.core.designsystem.component.redesign.PNRedesignButton(
                text = stringResource(R.string.cabinet_promo_button),
                onClick = onNavigateToMarketplace,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Error message above a retry button. The caller's modifier comes first, so its weight or height
 * cap bounds the box before fillMaxWidth applies. The inner column scrolls, so a long message
 * inside a capped strip keeps the button reachable, and the button is at most 360 dp wide on large
 * screens.
 */
@Composable
private fun CabinetLoadError(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = PNRedesignSpacing.gapSmall,
                    vertical = PNRedesignSpacing.gapXSmall,
                ),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                style = PNRedesignTypography.blockName,
                color = LocalPNRedesignColors.current.error,
                textAlign = TextAlign.Center,
            )
            PNRedesignButton(
                label = stringResource(R.string.cabinet_error_retry),
                onClick = onRetry,
                modifier = Modifier
                    .widthIn(max = 360.dp)
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Groups the arbitrage and exchange order entries in one accent-stroked block, arbitrage first,
 * split by a faint divider.
 */
@Composable
private fun CabinetTradeEntries(
    onNavigateToArbitrage: () -> Unit,
    onNavigateToExchangeOrders: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapSmall),
        strokeBrush = strokes.accent,
    ) {
        ArbitrageEntryBanner(onNavigateToArbitrage = onNavigateToArbitrage)
        HorizontalDivider(
            modifier = Modifier.padding(vertical = PNRedesignSpacing.gapXSmall),
            color = colors.textNote.copy(alpha = 0.25f),
        )
        ExchangeOrdersEntryBanner(onNavigateToExchangeOrders = onNavigateToExchangeOrders)
    }
}

/**
 * Exchange orders entry: chart icon, with title, description and action label from string
 * resources, opening exchange orders on tap.
 */
@Composable
private fun ExchangeOrdersEntryBanner(
    onNavigateToExchangeOrders: () -> Unit,
) {
    CabinetEntryRow(
        icon = Icons.Default.ShowChart,
        title = stringResource(R.string.exchange_orders_entry_title),
        description = stringResource(R.string.exchange_orders_entry_desc),
        actionLabel = stringResource(R.string.exchange_orders_entry_button),
        onClick = onNavigateToExchangeOrders,
    )
}

/**
 * Same entry row for arbitrage, with the auto-graph icon.
 */
@Composable
private fun ArbitrageEntryBanner(onNavigateToArbitrage: () -> Unit) {
    CabinetEntryRow(
        icon = Icons.Default.AutoGraph,
        title = stringResource(R.string.arbitrage_entry_title),
        description = stringResource(R.string.arbitrage_entry_subtitle),
        actionLabel = stringResource(R.string.arbitrage_entry_button),
        onClick = onNavigateToArbitrage,
    )
}

// Clickable row used by the cabinet's entry banners: icon, title with description, trailing arrow.
@Composable
private fun CabinetEntryRow(
    icon: ImageVector,
    title: String,
    description: String,
    actionLabel: String,
    onClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current

    // The whole row is the click target; actionLabel is not drawn and serves only as the
    // accessibility click label, alongside the Button role.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClickLabel = actionLabel,
                role = Role.Button,
                onClick = onClick,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        // Both icons are decorative, with null descriptions, because the title and description
        // already carry the meaning for screen readers.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.primaryCyan,
            modifier = Modifier.size(28.dp),
        )

        // Weight 1 lets the text take all width left after the icons, keeping the arrow pinned at
        // the end.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary,
            )
            // Capped at two lines with an ellipsis so a long translation cannot stretch the row.
            Text(
                text = description,
                style = PNRedesignTypography.hint,
                color = colors.textNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.primaryCyan,
        )
    }
}

// Reloads the cabinet each time the screen resumes; the returned result removes the observer.
private fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: CabinetViewModel,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Only ON_RESUME triggers work; all other lifecycle events are ignored.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) viewModel.onIntent(CabinetIntent.LoadData)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Returned to DisposableEffect, which calls its dispose when the key changes or the screen
    // leaves composition.
    return LifecycleObserverDisposable(lifecycleOwner, observer)
}
