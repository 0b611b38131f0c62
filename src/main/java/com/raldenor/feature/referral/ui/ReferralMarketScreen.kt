/*
 * Renders the referral auction market: a top bar, a four-tab row, the content for the selected
 * tab, and a set of dialogs and a detail sheet drawn over the scaffold. State lives in two places.
 * The view model's uiState drives the lists, loading flags, operation statuses and the create and
 * auto-overbid dialog flags. Local remembered variables pick which auction the bid, deferred-bid,
 * detail and auto-overbid overlays target. User actions call view model methods, and each
 * resulting status change is picked up by a LaunchedEffect keyed on that status, which shows a
 * snackbar and then calls the matching reset method.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.raldenor.feature.referral.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.viewmodel.AuctionTab
import com.raldenor.feature.referral.viewmodel.AuctionViewModel
import com.raldenor.feature.referral.viewmodel.AutoOverbidStatus
import com.raldenor.feature.referral.viewmodel.CreateAuctionStatus
import com.raldenor.feature.referral.viewmodel.DeferredBidStatus
import com.raldenor.feature.referral.viewmodel.PlaceBidStatus

/**
 * Referral Market screen.
 *
 * Material top bar, tabs and dialogs hosted in [PNRedesignScaffold].
 */
@Composable
fun ReferralMarketScreen(
    onNavigateBack: () -> Unit,
    viewModel: AuctionViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so updates are only gathered while the screen's
    // lifecycle is at least STARTED; every read of uiState below recomposes when it changes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Captured here because the snackbar effects run in coroutines, where the composable
    // stringResource cannot be called, so they use context.getString instead.
    val context = LocalContext.current

    // Dialog states
    var showBidDialog by remember { mutableStateOf<ReferralAuction?>(null) }
    // Non-null means the deferred-bid dialog is open for that auction; it is set from the bid
    // dialog's queue action and cleared on dismiss or on DeferredBidStatus.Success.
    var showDeferredBidAuction by remember { mutableStateOf<ReferralAuction?>(null) }
    // Auction shown in the detail sheet; it also serves as the fallback target of the auto-overbid
    // dialog when autoOverbidTargetAuction is null.
    var showDetailAuction by remember { mutableStateOf<ReferralAuction?>(null) }
    // Set together with viewModel.showAutoOverbidDialog() from both the bid dialog and the detail
    // sheet, and cleared only by the auto-overbid dialog's onDismiss.
    var autoOverbidTargetAuction by remember { mutableStateOf<ReferralAuction?>(null) }

    // Remembered so the snackbar queue survives recomposition; showSnackbar suspends until the
    // message is dismissed or times out, so each effect's following steps run only after that.
    val snackbarHostState = remember { SnackbarHostState() }

    // Side effects: snackbars for status changes
    LaunchedEffect(uiState.placeBidStatus) {
        // The effect restarts whenever placeBidStatus changes by equality; Loading and any other
        // state fall into else and do nothing.
        when (val status = uiState.placeBidStatus) {
            is PlaceBidStatus.Success -> {
                snackbarHostState.showSnackbar(context.getString(R.string.market_bid_placed))
                // Runs after the snackbar has finished, so the bid dialog stays open while the
                // success message is visible.
                showBidDialog = null
                // Resetting changes the key, so a later Success counts as a new value; without it
                // an equal Success would not restart this effect and no snackbar would show.
                viewModel.resetBidStatus()
            }
            is PlaceBidStatus.Error -> {
                // On error the bid dialog is left open so the user can retry, and the status
                // message is formatted into the market_error_prefix string.
                snackbarHostState.showSnackbar(
                    context.getString(R.string.market_error_prefix, status.message)
                )
                // Reset on error as well, so the same error reported twice in a row still produces
                // a snackbar.
                viewModel.resetBidStatus()
            }
            else -> {}
        }
    }

    // Same show-then-reset pattern as bids, keyed on deferredBidStatus.
    LaunchedEffect(uiState.deferredBidStatus) {
        when (val status = uiState.deferredBidStatus) {
            is DeferredBidStatus.Success -> {
                snackbarHostState.showSnackbar(context.getString(R.string.market_deferred_queued_ok))
                // Only the deferred-bid dialog closes on success; showBidDialog is not touched, so
                // the bid dialog beneath stays open.
                showDeferredBidAuction = null
                viewModel.resetDeferredBidStatus()
            }
            is DeferredBidStatus.Error -> {
                // Error leaves the deferred-bid dialog open with its entered amounts.
                snackbarHostState.showSnackbar(
                    context.getString(R.string.market_error_prefix, status.message)
                )
                viewModel.resetDeferredBidStatus()
            }
            else -> {}
        }
    }

    // Unlike the bid effects, this one does not close the create dialog; its visibility is
    // uiState.showCreateDialog, which the view model owns.
    LaunchedEffect(uiState.createStatus) {
        when (val status = uiState.createStatus) {
            is CreateAuctionStatus.Success -> {
                snackbarHostState.showSnackbar(context.getString(R.string.market_auction_created))
                // Reset after success so another auction created later triggers its own snackbar.
                viewModel.resetCreateStatus()
            }
            is CreateAuctionStatus.Error -> {
                snackbarHostState.showSnackbar(
                    context.getString(R.string.market_error_prefix, status.message)
                )
                viewModel.resetCreateStatus()
            }
            else -> {}
        }
    }

    // New auction alert
    LaunchedEffect(uiState.newAuctionAlert) {
        // The alert text is shown as is; clearing it sets the key to null, which restarts the
        // effect, but the let then skips it.
        uiState.newAuctionAlert?.let { alert ->
            snackbarHostState.showSnackbar(alert)
            viewModel.clearNewAuctionAlert()
        }
    }

    // Dialogs and the detail sheet are declared after this scaffold, so they show on top of it.
    PNRedesignScaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.market_referral_market))
                        // The subtitle counts the auctions currently held in uiState.auctions,
                        // e.g. 12 loaded auctions show 12; it is hidden on other tabs and when the
                        // list is empty.
                        if (uiState.auctions.isNotEmpty() && uiState.currentTab == AuctionTab.MARKET) {
                            Text(
                                stringResource(R.string.market_auction_count, uiState.auctions.size),
                                style = MaterialTheme.typography.labelLarge,
                                color = PNSemanticTheme.colors.textSecondary,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onNavigateBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.common_back),
                        )
                    }
                },
                actions = {
                    IconButton(viewModel::refreshCurrentTab) {
                        // Delegates to refreshCurrentTab, the same handler each tab's
                        // pull-to-refresh uses.
                        Icon(
                            Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.common_refresh),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PNSemanticTheme.colors.surface,
                    navigationIconContentColor = PNSemanticTheme.colors.textPrimary,
                    titleContentColor = PNSemanticTheme.colors.textPrimary,
                    actionIconContentColor = PNSemanticTheme.colors.textPrimary,
                ),
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        floatingActionButton = {
            if (uiState.currentTab == AuctionTab.MARKET) {
                // Shown only on the MARKET tab; it sets the view model's create flag, exactly as
                // MarketTabContent's onCreateClick does.
                ExtendedFloatingActionButton(
                    onClick = viewModel::showCreateAuctionDialog,
                    containerColor = PNSemanticTheme.colors.accent,
                    contentColor = PNSemanticTheme.colors.textPrimary,
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    text = { Text(stringResource(R.string.market_create)) },
                )
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Tab row
            TabRow(
                selectedTabIndex = uiState.currentTab.ordinal,
                containerColor = PNSemanticTheme.colors.surface,
            ) {
                // Tabs are emitted in enum declaration order while TabRow selects by
                // currentTab.ordinal, so the highlight matches the tapped tab only because both
                // follow that same order.
                AuctionTab.values().forEach { tab ->
                    val label = stringResource(
                        id = when (tab) {
                            // Exhaustive when, so a new AuctionTab value needs a label here before
                            // this compiles.
                            AuctionTab.MARKET -> R.string.market_tab_market
                            AuctionTab.MY_AUCTIONS -> R.string.market_tab_my_auctions
                            AuctionTab.MY_BIDS -> R.string.market_tab_my_bids
                            AuctionTab.HISTORY -> R.string.market_tab_history
                        }
                    )
                    val badge = when (tab) {
                        // Only MY_BIDS gets a badge, and it shows whatever myBidsTotal holds, e.g.
                        // 3 shows "3" and 0 still shows "0".
                        AuctionTab.MY_BIDS -> uiState.myBidsTotal.toString()
                        else -> null
                    }
                    // Other tabs pass a null icon so no badge slot is reserved for them.
                    Tab(
                        selected = uiState.currentTab == tab,
                        onClick = { viewModel.setTab(tab) },
                        text = {
                            Text(label, style = MaterialTheme.typography.labelLarge)
                        },
                        icon = if (badge != null) {
                            {
                                Badge(
                                    containerColor = PNSemanticTheme.colors.accent,
                                    contentColor = PNSemanticTheme.colors.textPrimary,
                                ) {
                                    Text(badge, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        } else null,
                    )
                }
            }

            // Tab content
            when (uiState.currentTab) {
                // Tapping a market card opens the detail sheet and starts loading both the bid
                // list and the user's auto-overbid for that auction.
                AuctionTab.MARKET -> {
                    MarketTabContent(
                        auctions = uiState.auctions,
                        isLoading = uiState.isLoading,
                        isRefreshing = uiState.isRefreshing,
                        error = uiState.error,
                        sortOrder = uiState.sortOrder,
                        onSortChange = viewModel::setSortOrder,
                        onBidClick = { auction -> showBidDialog = auction },
                        onAuctionClick = { auction ->
                            showDetailAuction = auction
                            viewModel.loadBids(auction.id)
                            viewModel.loadAutoOverbid(auction.id)
                        },
                        onRefresh = viewModel::refreshCurrentTab,
                        onLoadMore = viewModel::loadAuctions,
                        onCreateClick = viewModel::showCreateAuctionDialog,
                    )
                }
                // Paging is driven by hasMoreAuctions and loadMoreMyAuctions; isRefreshing is
                // shared by every tab.
                AuctionTab.MY_AUCTIONS -> {
                    MyAuctionsTabContent(
                        auctions = uiState.myAuctions,
                        isLoading = uiState.myAuctionsLoading,
                        isRefreshing = uiState.isRefreshing,
                        hasMore = uiState.hasMoreAuctions,
                        isLoadingMore = uiState.isLoadingMoreAuctions,
                        onRefresh = viewModel::refreshCurrentTab,
                        onLoadMore = viewModel::loadMoreMyAuctions,
                    )
                }
                // Same paging shape as My Auctions, with its own hasMoreBids and isLoadingMoreBids
                // flags.
                AuctionTab.MY_BIDS -> {
                    MyBidsTabContent(
                        bids = uiState.myBids,
                        isLoading = uiState.myBidsLoading,
                        isRefreshing = uiState.isRefreshing,
                        hasMore = uiState.hasMoreBids,
                        isLoadingMore = uiState.isLoadingMoreBids,
                        onRefresh = viewModel::refreshCurrentTab,
                        onLoadMore = viewModel::loadMoreMyBids,
                    )
                }
                // History opens the same detail sheet but loads only bids, not the auto-overbid,
                // so the sheet shows whatever myAutoOverbid is already in state.
                AuctionTab.HISTORY -> {
                    HistoryTabContent(
                        auctions = uiState.historyAuctions,
                        isLoading = uiState.historyLoading,
                        isRefreshing = uiState.isRefreshing,
                        selectedFilter = uiState.selectedHistoryFilter,
                        onFilterChange = viewModel::setHistoryFilter,
                        onRefresh = viewModel::refreshCurrentTab,
                        onAuctionClick = { auction ->
                            showDetailAuction = auction
                            viewModel.loadBids(auction.id)
                        },
                    )
                }
            }
        }
    }

    // ── Dialogs ──────────────────────────────────────────────────────────

    showBidDialog?.let { auction ->
        BidDialog(
            auction = auction,
            onDismiss = { showBidDialog = null },
            onConfirm = { amount -> viewModel.placeBid(auction.id, amount) },
            isPlacing = uiState.placeBidStatus == PlaceBidStatus.Loading,
            onQueueAutoBids = {
                showDeferredBidAuction = auction
            },
            onShowAutoOverbid = {
                autoOverbidTargetAuction = auction
                viewModel.showAutoOverbidDialog()
            },
        )
    }

    // Opening this does not clear showBidDialog, so the bid dialog and the deferred-bid dialog are
    // open together.
    showDeferredBidAuction?.let { auction ->
        DeferredBidDialog(
            auction = auction,
            isSubmitting = uiState.deferredBidStatus is DeferredBidStatus.Loading,
            onConfirm = { amounts -> viewModel.placeDeferredBids(auction.id, amounts) },
            onDismiss = { showDeferredBidAuction = null },
        )
    }

    if (uiState.showCreateDialog) {
        // onConfirm passes no arguments; createAuction works from the selected referral and start
        // price that the view model already holds in uiState.
        CreateAuctionDialog(
            referrals = uiState.myReferrals,
            isLoading = uiState.myReferralsLoading,
            selectedReferral = uiState.selectedReferral,
            startPrice = uiState.startPriceInput,
            isCreating = uiState.createStatus is CreateAuctionStatus.Loading,
            onSelectReferral = viewModel::selectReferral,
            onPriceChange = viewModel::updateStartPrice,
            onConfirm = { viewModel.createAuction() },
            onDismiss = viewModel::hideCreateAuctionDialog,
        )
    }

    // Dismiss clears the loaded bids; onBid closes the sheet, clears bids and then opens the bid
    // dialog for the same auction.
    showDetailAuction?.let { auction ->
        AuctionDetailSheet(
            auction = auction,
            bids = uiState.selectedAuctionBids,
            bidsLoading = uiState.bidsLoading,
            onDismiss = {
                showDetailAuction = null
                viewModel.clearBids()
            },
            onBid = {
                showDetailAuction = null
                viewModel.clearBids()
                showBidDialog = auction
            },
            myAutoOverbid = uiState.myAutoOverbid,
            autoOverbidLoading = uiState.autoOverbidLoading,
            onAutoOverbidClick = {
                autoOverbidTargetAuction = auction
                viewModel.showAutoOverbidDialog()
            },
            onCancelAutoOverbid = { viewModel.cancelAutoOverbid(auction.id) },
        )
    }

    // Auto overbid dialog
    if (uiState.showAutoOverbidDialog) {
        // Prefers the auction picked when the dialog was opened and falls back to the detail
        // auction; from the detail sheet both refer to the same auction.
        val targetAuction = autoOverbidTargetAuction ?: showDetailAuction
        // If both are null, the flag stays true but nothing renders until the view model hides it.
        if (targetAuction != null) {
            // No effect in this screen reacts to autoOverbidStatus, so the dialog closes only
            // through onDismiss or the view model clearing showAutoOverbidDialog, and errors
            // appear inline rather than as snackbars.
            AutoOverbidDialog(
                maxBidInput = uiState.autoOverbidMaxInput,
                onMaxBidChange = viewModel::updateAutoOverbidMaxInput,
                onConfirm = { viewModel.setAutoOverbid(targetAuction.id) },
                onDismiss = {
                    viewModel.hideAutoOverbidDialog()
                    autoOverbidTargetAuction = null
                },
                isLoading = uiState.autoOverbidStatus is AutoOverbidStatus.Loading,
                error = (uiState.autoOverbidStatus as? AutoOverbidStatus.Error)?.message,
            )
        }
    }
}
