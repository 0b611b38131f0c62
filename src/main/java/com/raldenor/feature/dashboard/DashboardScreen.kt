/*
 * Renders the provider dashboard home screen from DashboardViewModel and sends user actions back
 * to it as DashboardIntent values. Three view-model flows (state, networkPulse, networkJournal)
 * are collected with lifecycle awareness and drive every card. One-time effects from
 * viewModel.effect are handled by DashboardEffectCollector, which holds the navigation callbacks,
 * the snackbar host and the clipboard, so most taps depend on what the view model emits as an
 * effect rather than navigating at once. A lifecycle observer reports resume and pause to the view
 * model. Two private mappers copy network journal data into the design-system snapshot types.
 */
package com.raldenor.feature.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.zIndex
import com.raldenor.core.common.R as CoreCommon
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalEventData
import com.raldenor.core.designsystem.component.NetworkQualityLevel
import com.raldenor.core.designsystem.component.NetworkTypeDisplay
import com.raldenor.core.designsystem.component.OfflineBannerType
import com.raldenor.core.designsystem.component.PNBalanceBar
import com.raldenor.core.designsystem.component.PNMyServerCard
import com.raldenor.core.designsystem.component.PNNetworkJournalCard
import com.raldenor.core.designsystem.component.PNNetworkJournalEvent
import com.raldenor.core.designsystem.component.PNNetworkJournalSnapshot
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNOfflineBanner
import com.raldenor.core.designsystem.component.PNProviderInsightsCard
import com.raldenor.core.designsystem.component.PNProviderStartHeroCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.rememberProviderBalanceCardPalette
import com.raldenor.core.designsystem.component.redesign.PNRedesignGradientDivider
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.loading.SkeletonCard
import com.raldenor.core.designsystem.loading.SkeletonNodeCard
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.network.model.campaign.ProviderAdResponse
import com.raldenor.feature.dashboard.wifi.WorkNetworkState
import java.math.BigDecimal

/**
 * Only the first four navigation callbacks are required; the rest default to no-ops, so a caller
 * that leaves one out gets a tap that does nothing. selectedRoleId is used only by RoleSwitchBar,
 * and viewModel comes from hiltViewModel() unless a caller passes its own.
 */
@Composable
fun DashboardScreen(
    onNavigateToResourceAllocation: () -> Unit,
    onNavigateToPersonalServer: () -> Unit,
    onNavigateToNetworkProvider: () -> Unit,
    onNavigateToSettings: () -> Unit,
    selectedRoleId: String = "provider",
    onNavigateToMarketplace: () -> Unit = {},
    onNavigateToReferralMarket: () -> Unit = {},
    onNavigateToTopUp: () -> Unit = {},
    onNavigateToCabinet: () -> Unit = {},
    onNavigateToInvestorCabinet: () -> Unit = {},
    onNavigateToAdvertiserCabinet: () -> Unit = {},
    onNavigateToValidatorCabinet: () -> Unit = {},
    onNavigateToAgentCabinet: () -> Unit = {},
    onNavigateToProviderCabinet: () -> Unit = {},
    onNavigateToReferral: () -> Unit = {},
    onNavigateToPartnerKit: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToInbox: () -> Unit = {},
    onNavigateToNotificationCenter: () -> Unit = {},
    onNavigateToBalanceDetails: () -> Unit = {},
    onNavigateToRoleSelection: () -> Unit = {},
    onNavigateToStreakInfo: () -> Unit = {},
    onNavigateToRankInfo: () -> Unit = {},
    onNavigateToNetworkInfo: () -> Unit = {},
    onNavigateToBonusInfo: () -> Unit = {},
    onNavigateToVsNetworkInfo: () -> Unit = {},
    onNavigateToMultipliersInfo: () -> Unit = {},
    onNavigateToSupport: () -> Unit = {},
    onNavigateToTokenInfo: () -> Unit = {},
    onNavigateToMyDevices: () -> Unit = {},
    onNavigateToWorkloadDetail: (String) -> Unit = {},
    selfUserId: String? = null,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting, by default, when the lifecycle drops below
    // STARTED and restarts on return; until then the screen keeps the last value it received.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Pulse and journal are nullable. A null value is passed on to its card as null metrics or a
    // null snapshot rather than removing the card.
    val networkPulse by viewModel.networkPulse.collectAsStateWithLifecycle()
    val networkJournal by viewModel.networkJournal.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val isDarkTheme = isSystemInDarkTheme()
    // Remembered so one host survives recomposition; the effect collector and the SnackbarHost
    // below must share this instance for effect-driven messages to show.
    val snackbarHostState = remember { SnackbarHostState() }
    // The server card's copy buttons only send intents; in this screen the clipboard manager
    // reaches nothing but the effect collector.
    val clipboardManager = LocalClipboardManager.current

    // Lifecycle management
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new one is
    // registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // The view model is told about the resume first, then asked to refresh the
                    // inbox count, so that count is requested again every time the screen returns
                    // to the foreground.
                    viewModel.onScreenResumed()
                    viewModel.onIntent(DashboardIntent.RefreshInboxCount)
                }
                Lifecycle.Event.ON_PAUSE -> {
                    viewModel.onScreenPaused()
                }
                else -> { /* no-op */ }
            }
        }
        // addObserver replays the events needed to reach the current state, so if the owner is
        // already resumed this observer gets ON_RESUME right away on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer on dispose stops lifecycle callbacks into the view model once
            // the screen leaves composition.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Collect effects (one-time events)
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once when the screen enters composition and is
        // cancelled when it leaves; the collector is built from the callbacks of that first
        // composition and keeps them. Role selection, referral market, partner kit, token info and
        // workload detail are not part of it; they are wired straight to the UI below.
        viewModel.effect.collect(DashboardEffectCollector(onNavigateToResourceAllocation, onNavigateToPersonalServer, onNavigateToNetworkProvider, onNavigateToSettings, onNavigateToMarketplace, onNavigateToTopUp, onNavigateToCabinet, onNavigateToInvestorCabinet, onNavigateToAdvertiserCabinet, onNavigateToValidatorCabinet, onNavigateToAgentCabinet, onNavigateToProviderCabinet, onNavigateToReferral, onNavigateToProfile, onNavigateToInbox, onNavigateToNotificationCenter, onNavigateToBalanceDetails, onNavigateToStreakInfo, onNavigateToRankInfo, onNavigateToNetworkInfo, onNavigateToBonusInfo, onNavigateToVsNetworkInfo, onNavigateToMultipliersInfo, onNavigateToMyDevices, snackbarHostState, clipboardManager))
    }

    // Derive offline banner type from state
    val offlineBannerType: OfflineBannerType? = when {
        // Don't show banner if we don't know the actual connection state yet
        state.networkState is com.raldenor.core.connectivity.model.NetworkState.Connected &&
            state.networkQuality == com.raldenor.core.connectivity.model.NetworkQuality.UNKNOWN -> null
        // Branch order decides the banner. The Connected-with-UNKNOWN-quality case above returns
        // null first, so even an active sync shows nothing until quality is known, and
        // Disconnected and Unstable both win over syncing.
        state.networkState is com.raldenor.core.connectivity.model.NetworkState.Disconnected ->
            OfflineBannerType.Disconnected
        // A smart cast does not hold for a property read through the delegated state, so the state
        // is cast again; the 0 count applies only if that cast fails.
        state.networkState is com.raldenor.core.connectivity.model.NetworkState.Unstable ->
            OfflineBannerType.Unstable(
                (state.networkState as? com.raldenor.core.connectivity.model.NetworkState.Unstable)?.disconnectCount ?: 0
            )
        // processed is the progress fraction times the pending count, truncated toward zero:
        // progress 0.5 with 10 pending gives 5, and 0.33 with 10 gives 3.3, shown as 3.
        state.isSyncing -> OfflineBannerType.Syncing(
            progress = state.syncProgress,
            current = (state.syncProgress * state.pendingOperationsCount).toInt(),
            total = state.pendingOperationsCount
        )
        // Reached only for a network state that is neither Connected, Disconnected nor Unstable,
        // since the last two returned earlier; a count of zero yields no banner.
        state.pendingOperationsCount > 0 &&
            state.networkState !is com.raldenor.core.connectivity.model.NetworkState.Connected ->
            OfflineBannerType.PendingOperations(state.pendingOperationsCount)
        else -> null
    }

    // Map NetworkConnectionType to NetworkTypeDisplay
    val networkTypeDisplay = when (state.networkType) {
        // This when is an expression over the enum with no else branch, so adding a
        // NetworkConnectionType value stops compilation until it is mapped here.
        com.raldenor.core.connectivity.model.NetworkConnectionType.WIFI -> NetworkTypeDisplay.WIFI
        // Every cellular generation collapses into the single MOBILE display.
        com.raldenor.core.connectivity.model.NetworkConnectionType.LTE,
        com.raldenor.core.connectivity.model.NetworkConnectionType.MOBILE_5G,
        com.raldenor.core.connectivity.model.NetworkConnectionType.MOBILE_3G,
        com.raldenor.core.connectivity.model.NetworkConnectionType.MOBILE_2G -> NetworkTypeDisplay.MOBILE
        com.raldenor.core.connectivity.model.NetworkConnectionType.ETHERNET -> NetworkTypeDisplay.ETHERNET
        // An unknown connection type shows as DISCONNECTED only when the network state is
        // Disconnected; in any other state it stays UNKNOWN.
        com.raldenor.core.connectivity.model.NetworkConnectionType.UNKNOWN ->
            if (state.networkState is com.raldenor.core.connectivity.model.NetworkState.Disconnected)
                NetworkTypeDisplay.DISCONNECTED
            else NetworkTypeDisplay.UNKNOWN
    }

    // Map NetworkQuality to NetworkQualityLevel
    val networkQualityLevel = when (state.networkQuality) {
        // Known qualities map one to one; only UNKNOWN needs the network state to choose a level.
        com.raldenor.core.connectivity.model.NetworkQuality.EXCELLENT -> NetworkQualityLevel.EXCELLENT
        com.raldenor.core.connectivity.model.NetworkQuality.GOOD -> NetworkQualityLevel.GOOD
        com.raldenor.core.connectivity.model.NetworkQuality.FAIR -> NetworkQualityLevel.FAIR
        com.raldenor.core.connectivity.model.NetworkQuality.POOR -> NetworkQualityLevel.POOR
        // An unknown quality is shown as DISCONNECTED when disconnected and as FAIR otherwise, so
        // a connected device whose quality is still unmeasured reads FAIR.
        com.raldenor.core.connectivity.model.NetworkQuality.UNKNOWN ->
            if (state.networkState is com.raldenor.core.connectivity.model.NetworkState.Disconnected)
                NetworkQualityLevel.DISCONNECTED
            else NetworkQualityLevel.FAIR  // Default fallback when state is Unknown/Connected/etc
    }

    // Mobile-data consent dialog while the work network awaits a user decision.
    if (state.workNetworkState is WorkNetworkState.AwaitingMobileConsent) {
        // Copied to a local and re-cast for the same smart-cast reason as the banner code; mbLeft
        // falls back to 0 only if the cast fails.
        val currentWorkNetworkState = state.workNetworkState
        val mbLeft = (currentWorkNetworkState as? WorkNetworkState.AwaitingMobileConsent)?.mbLeft ?: 0
        // Composed outside the scaffold whenever the work network awaits consent and removed as
        // soon as the state moves on. It receives only the two choices, so from this call the
        // state changes through AllowMobileData, DenyMobileData or the view model itself.
        MobileConsentDialog(
            mbLeft = mbLeft,
            onAllow = remember(viewModel) { { viewModel.onIntent(DashboardIntent.AllowMobileData) } },
            onDeny = remember(viewModel) { { viewModel.onIntent(DashboardIntent.DenyMobileData) } }
        )
    }

    // The top bar's status and actions are built from the same state and view model as the body,
    // so they recompose with every state change.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(CoreCommon.string.dashboard_title),
                selfUserId = selfUserId,
                navigationIcon = { DashboardTopBarStatus(state, viewModel, colors) },
                actions = { DashboardTopBarActions(onNavigateToSettings, viewModel, state, colors) },
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        }
    ) { innerPadding ->
        if (state.isLoading) {
            // Skeleton placeholders while loading
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding.sanitizedPaddingValues())
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium)
            ) {
                // While loading, the whole body, banners included, is replaced by a small gap, one
                // node-shaped placeholder and two generic ones.
                Spacer(modifier = Modifier.height(4.dp))
                SkeletonNodeCard()
                SkeletonCard()
                SkeletonCard()
            }
        } else {
            // Banners, role bar and divider sit outside the scrolling column, so they stay in
            // place while the cards scroll.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding.sanitizedPaddingValues())
            ) {
                // A null type hides the banner; the type comes from the branch order derived
                // above.
                PNOfflineBanner(
                    bannerType = offlineBannerType,
                    modifier = Modifier.fillMaxWidth()
                )
                // Receives the raw work network state, independent of the consent dialog above.
                WorkNetworkStatusBanner(state.workNetworkState, Modifier.fillMaxWidth())
                // If systemLoad is null, both battery values arrive as null.
                BatteryModeBanner(
                    state.systemLoad?.batteryPercent,
                    state.systemLoad?.isCharging,
                    Modifier.fillMaxWidth()
                )
                // zIndex 1 draws the role bar above its later siblings, so anything it renders
                // beyond its own bounds overlaps the divider and the cards instead of being hidden
                // under them.
                Box(modifier = Modifier.zIndex(1f)) {
                    // Each role tap goes through an intent; only role selection calls its
                    // navigation callback directly.
                    RoleSwitchBar(
                        selectedRoleId,
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToCabinet) } },
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToInvestorCabinet) } },
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToAdvertiserCabinet) } },
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToValidatorCabinet) } },
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToAgentCabinet) } },
                        remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToProviderCabinet) } },
                        onNavigateToRoleSelection
                    )
                }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                PNRedesignGradientDivider(
                    modifier = Modifier.padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                )
                // weight(1f) gives this column all the height left after the fixed header, and the
                // scroll works inside that bound, so only the cards move.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium)
                ) {
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    // The Box centres the bar, which is capped at 720dp, so on wide screens it
                    // stays centred instead of stretching edge to edge.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        val palette = rememberProviderBalanceCardPalette()
                        // Amounts are shown with four decimals. The container colour is the
                        // palette surface at 95% opacity and the border the secondary colour at
                        // 30%.
                        PNBalanceBar(
                            available = state.balance,
                            pending = state.pendingBalance,
                            modifier = Modifier
                                .widthIn(max = 720.dp)
                                .fillMaxWidth(),
                            decimals = 4,
                            availableLabel = stringResource(CoreCommon.string.balance_bar_pnode_account),
                            pendingLabel = stringResource(CoreCommon.string.balance_pending_label),
                            actionLabel = stringResource(CoreCommon.string.balance_top_up_action),
                            onAction = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToTopUp) } },
                            containerColor = palette.surfaceColor.copy(alpha = 0.95f),
                            chipColor = palette.surfaceColor2,
                            borderColor = palette.secondaryColor.copy(alpha = 0.3f),
                            availableColor = palette.primaryColor,
                            pendingColor = palette.successColor,
                            actionColor = palette.primaryColor,
                        )
                    }
                    // isActive counts either isMining or a RUNNING node as active, and isBusy
                    // covers the STARTING and STOPPING transitions. onStart is not wrapped in
                    // remember because it reads state: a lambda remembered only on viewModel would
                    // keep choosing with stale state. A tap while active sends StopNode, otherwise
                    // StartNode.
                    PNProviderStartHeroCard(
                        balance = state.providerAvailableBalance,
                        hourlyRate = state.hourlyEarningRate,
                        priceUsd = state.priceUsd,
                        isRunning = state.isMining || state.nodeStatus == NodeStatus.RUNNING,
                        isTransitioning = state.nodeStatus == NodeStatus.STARTING || state.nodeStatus == NodeStatus.STOPPING,
                        onStartClick = {
                            if (state.isMining || state.nodeStatus == NodeStatus.RUNNING)
                                viewModel.onIntent(DashboardIntent.StopNode)
                            else
                                viewModel.onIntent(DashboardIntent.StartNode)
                        },
                    )
                    // compareTo is used instead of equals because BigDecimal equals also compares
                    // scale: BigDecimal("0.00").equals(BigDecimal.ZERO) is false, while compareTo
                    // returns 0, so a zero balance of any scale still shows these cards.
                    if (!state.isMining && state.balance.compareTo(BigDecimal.ZERO) <= 0) {
                        // Shown only before any value exists: not mining and a balance of zero or
                        // below.
                        FirstValueActionCards(
                            onStartNode = remember(viewModel) { { viewModel.onIntent(DashboardIntent.StartNode) } },
                            onBuyPosition = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToInvestorCabinet) } },
                            onShareReferral = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToReferral) } }
                        )
                    }
                    // Idle node explainer: not mining, node idle, positive balance.
                    if (!state.isMining &&
                        state.nodeStatus == NodeStatus.IDLE &&
                        state.balance.compareTo(BigDecimal.ZERO) > 0) {
                        // Cannot appear together with the first-value cards, since it needs a
                        // balance above zero and those need zero or below.
                        IdleNodeExplainerCard(
                            onStartNode = remember(viewModel) { { viewModel.onIntent(DashboardIntent.StartNode) } }
                        )
                    }
                    // Earning visibility (streak / rank / TOP% / network progress)
                    PNProviderInsightsCard(
                        isMining = state.isMining,
                        currentStreak = state.currentStreak,
                        streakMultiplier = state.streakMultiplier,
                        topPercent = state.topPercent,
                        bonusProgress = state.bonusProgress,
                        bonusTarget = state.bonusTarget,
                        activeMinersCount = state.activeMinersCount,
                        networkRealtimeEarnings = state.networkRealtimeEarnings,
                        userDailyEarnings = state.userDailyEarnings,
                        avgDailyEarnings = state.avgDailyEarnings,
                        vsNetworkPercent = state.vsNetworkPercent,
                        hasStreakBonus = state.hasStreakBonus,
                        hasMobileBonus = state.hasMobileBonus,
                        hasTopRankBonus = state.hasTopRankBonus,
                        onStreakClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToStreakInfo) } },
                        onRankClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToRankInfo) } },
                        onNetworkActivityClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToNetworkInfo) } },
                        onBonusProgressClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToBonusInfo) } },
                        onVsNetworkClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToVsNetworkInfo) } },
                        onMultipliersClick = remember(viewModel) { { viewModel.onIntent(DashboardIntent.NavigateToMultipliersInfo) } }
                    )
                    // The manage-commission action sends the balance-details intent rather than a
                    // separate commission intent.
                    HomeDecisionSummaryBanner(
                        summary = state.homeDecisionSummary,
                        onOpenWallet = remember(viewModel) {
                            { viewModel.onIntent(DashboardIntent.NavigateToBalanceDetails) }
                        },
                    )
                    // Gets its own slice of state, homeContextExtras, and no callbacks.
                    HomeContextExtrasCard(
                        extras = state.homeContextExtras,
                    )
                    PNRedesignGradientDivider()
                    // nodeModel is null when deviceInfo is null. The three copy buttons only send
                    // intents; nothing is copied here directly.
                    PNMyServerCard(
                        state = state.myServerState,
                        nodeStatus = state.nodeStatus,
                        deviceModel = state.deviceInfo?.deviceModel,
                        showActions = true,
                        onCopyNodeId = remember(viewModel) { { viewModel.onIntent(DashboardIntent.CopyNodeId) } },
                        onCopyApiKey = remember(viewModel) { { viewModel.onIntent(DashboardIntent.CopyApiKey) } },
                        onCopyServerAddress = remember(viewModel) { { viewModel.onIntent(DashboardIntent.CopyServerAddress) } }
                    )
                    PNRedesignGradientDivider()
                    // The divider sits inside the condition, so an empty workload list leaves no
                    // doubled divider; the card's tap goes straight to onNavigateToWorkloadDetail.
                    if (state.currentWorkloads.isNotEmpty()) {
                        WorkloadCard(state, onNavigateToWorkloadDetail)
                        PNRedesignGradientDivider()
                    }
                    // Running uses the same rule as the hero card's isActive, so both cards agree
                    // on whether the node is working.
                    ProviderActivityCard(
                        isMining = state.isMining || state.nodeStatus == NodeStatus.RUNNING,
                        todayEarned = state.userDailyEarnings,
                        weekEarned  = state.weekEarned,
                        totalBalance   = state.totalEarned,
                        hourlyRate    = state.hourlyEarningRate,
                        priceUsd      = state.priceUsd,
                        topPercent    = state.topPercent,
                        vsNetworkPercent  = state.vsNetworkPercent,
                        currentStreak = state.currentStreak,
                    )
                    PNRedesignGradientDivider()
                    // Receives the view model's onIntent itself, so every action in this card
                    // becomes a DashboardIntent.
                    CustomerActionsCard(viewModel::onIntent)
                    // The banner appears only with at least one active auction, and its tap calls
                    // onNavigateToReferralMarket directly, not through an intent.
                    if (state.activeAuctionCount > 0) {
                        // Hot auctions banner
                        PNRedesignGradientDivider()
                        HotAuctionsBanner(
                            count = state.activeAuctionCount,
                            onClick = onNavigateToReferralMarket
                        )
                    }

                    PNRedesignGradientDivider()
                    // The section is shown while ads are loading even if the list is still empty,
                    // and its trailing divider appears only with it.
                    if (state.providerAds.isNotEmpty() || state.isAdsLoading) {
                        // Read here because the click handler below needs a Context to start an
                        // activity.
                        val ctx = LocalContext.current
                        ProviderAdsSectionDashboard(
                            ads = state.providerAds,
                            isLoading = state.isAdsLoading,
                            onImpression = remember(viewModel) { { ad: ProviderAdResponse -> viewModel.reportAdImpression(ad) } },
                            onAdClick = remember(viewModel, ctx) { { ad: ProviderAdResponse ->
                                viewModel.reportAdClick(ad)
                                // The click is reported before anything opens, so it is recorded
                                // even when the ad has no link.
                                val url = ad.targetUrl
                                // A null or blank targetUrl only reports the click; any other
                                // value is opened with an ACTION_VIEW intent. The handler is
                                // remembered on both viewModel and ctx, so a new context gives a
                                // new handler.
                                if (!url.isNullOrBlank()) try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: ActivityNotFoundException) { }
                            } }
                        )
                        PNRedesignGradientDivider()
                    }
                    // Mixes both routes: onIntent for actions handled by the view model, and
                    // direct callbacks for token info, referral market, partner kit and devices.
                    NavigationCard(
                        onIntent = viewModel::onIntent,
                        onNavigateToTokenInfo = onNavigateToTokenInfo,
                        onNavigateToReferralMarket = onNavigateToReferralMarket,
                        onNavigateToPartnerKit = onNavigateToPartnerKit,
                        onNavigateToMyDevices = onNavigateToMyDevices
                    )
                    PNRedesignGradientDivider()

                    // Network Pulse
                    PNNetworkPulseCard(
                        metrics = networkPulse?.let {
                            // Copies pulse fields one for one into the card's model; a null pulse
                            // skips this and passes null metrics.
                            PNPulseMetrics(
                                connectedDevices   = it.connectedDevices,
                                connectedUsers     = it.connectedUsers,
                                activeDevices      = it.activeDevices,
                                activeUsers        = it.activeUsers,
                                computePower       = it.computePower,
                                websiteViewers     = it.websiteViewers,
                                status             = it.status,
                                degradedReasons    = it.degradedReasons,
                            )
                        },
                    )
                    // Network Journal
                    PNNetworkJournalCard(
                        journal = networkJournal?.toPNNetworkJournalSnapshot(),
                    )
                    // Bottom gap so the last card does not end flush against the scroll edge.
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                }
            }
        }
    }
}

/**
 * Copies journal data field for field into the design-system snapshot, mapping each event in list
 * order, so the card sees only its own model types.
 */
private fun NetworkJournalData.toPNNetworkJournalSnapshot(): PNNetworkJournalSnapshot =
    PNNetworkJournalSnapshot(
        status = status,
        events = events.map { it.toPNNetworkJournalEvent() },
        degradedReasons = degradedReasons,
        asOf = asOf,
        proofBoundary = proofBoundary,
        suppressedByGate = suppressedByGate,
    )

/**
 * Flattens the nested financeGate into three fields (state as financeGateMode, reason and
 * requiredProofLayers); all other fields are copied unchanged.
 */
private fun NetworkJournalEventData.toPNNetworkJournalEvent(): PNNetworkJournalEvent =
    PNNetworkJournalEvent(
        eventFamily = eventFamily,
        safeLabel = safeLabel,
        status = status,
        operationStatus = operationStatus,
        reconciliationStatus = reconciliationStatus,
        coarseTimestamp = coarseTimestamp,
        freshnessStatus = freshnessStatus,
        freshnessAsOf = freshnessAsOf,
        digestPrefix = digestPrefix,
        financeVisibilityState = financeVisibilityState,
        financeGateState = financeGate.state,
        financeGateReason = financeGate.reason,
        requiredProofLayers = financeGate.requiredProofLayers,
    )
