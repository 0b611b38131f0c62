/*
 * Renders the investor market screen: four tabs of listings, plus dialogs for buying a listing,
 * listing a position for sale and cancelling an own listing. All data and loading flags come from
 * the view model's state flow. Every action is sent to the view model, and the screen learns the
 * outcome only through the actionError and actionSuccess fields, which it shows as snackbars and
 * then clears with dismissMessage. Which dialog is open, and what the user has typed into it, is
 * local remembered state. A successful action closes whichever dialogs are open.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R as CommonR
import com.raldenor.core.designsystem.component.PNEmptyStateBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.ui.UnconfirmedRetryDialog
import kotlinx.coroutines.delay

private val currencies = listOf("USDT-BSC")

/**
 * Reads one state object from the view model and turns user actions into view model calls. Opening
 * and closing the buy, sell and cancel dialogs is handled here without the view model.
 */
@Composable
fun InvestorMarketScreen(
    viewModel: InvestorMarketViewModel = hiltViewModel(),
    onBack: () -> Unit
) {
    // Collection follows the lifecycle, so state updates are not drawn while the screen is
    // stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val semantic = PNSemanticTheme.colors
    val snackbarHostState = remember { SnackbarHostState() }

    // A non-null listing means the buy dialog is open for that listing. Setting it to null closes
    // the dialog.
    var buyDialogListing by remember { mutableStateOf<MarketListingResponse?>(null) }
    var buyDialogCurrency by remember { mutableStateOf("USDT-BSC") }

    var sellDialogVisible by remember { mutableStateOf(false) }
    // Both sell fields hold raw text. The price is parsed only when the hint warning is checked
    // and when the sell button is pressed.
    var sellPositionId by remember { mutableStateOf("") }
    var sellPrice by remember { mutableStateOf("") }

    // A non-null id means the cancel confirmation dialog is open for that listing.
    var cancelDialogListingId by remember { mutableStateOf<String?>(null) }
    // These strings are resolved during composition because stringResource is composable and
    // cannot be called inside the effect coroutines below.
    val operationOutcomeUnknownMessage = stringResource(R.string.investor_market_outcome_unknown)
    val requestNotSentMessage = stringResource(R.string.investor_request_not_sent)

    // Keyed on the error value, so the effect restarts when a new error arrives. A restart cancels
    // the snackbar still showing for the previous error.
    LaunchedEffect(state.actionError) {
        state.actionError?.let {
            // Two sentinel codes map to localized text. Any other error string is shown exactly as
            // the view model sent it.
            val isUnknown = (it == "operation_outcome_unknown")
            val messageText =
                if (it == "operation_outcome_unknown") operationOutcomeUnknownMessage
                else if (it == "request_not_sent") requestNotSentMessage
                else it
            snackbarHostState.showSnackbar(
                message = messageText,
                duration = if (isUnknown) SnackbarDuration.Long else SnackbarDuration.Short
            )
            // showSnackbar suspends until the snackbar is dismissed or times out, so the error is
            // cleared only afterwards. Clearing it lets the same error value start this effect
            // again later.
            viewModel.dismissMessage()
        }
    }

    // Any success value closes all three dialogs, whichever action produced it. An unknown code is
    // shown as raw text.
    LaunchedEffect(state.actionSuccess) {
        state.actionSuccess?.let {
            snackbarHostState.showSnackbar(
                message = when (it) {
                    "purchased" -> "Position purchased successfully"
                    "listed" -> "Position listed on market"
                    "cancelled" -> "Listing cancelled"
                    else -> it
                },
                duration = SnackbarDuration.Short
            )
            // The dialogs close only after the snackbar finishes, because showSnackbar suspends
            // until then. The dialogs therefore stay visible while the success message is on
            // screen.
            viewModel.dismissMessage()
            buyDialogListing = null
            sellDialogVisible = false
            cancelDialogListingId = null
        }
    }

    // Live-as-you-type price hint (debounced). Loads a fair-price band for
    // the typed position once the user pauses input; cleared on dialog close.
    LaunchedEffect(sellDialogVisible, sellPositionId) {
        // A closed dialog or a blank ID clears any hint at once, so a stale band never shows the
        // next time the dialog opens.
        if (!sellDialogVisible) {
            viewModel.clearPriceHint()
            return@LaunchedEffect
        }
        if (sellPositionId.isBlank()) {
            viewModel.clearPriceHint()
            return@LaunchedEffect
        }
        // Each keystroke changes sellPositionId, which cancels this coroutine during the delay and
        // starts a new one. For example, typing "a" and then "ab" within 350 ms leads to a single
        // request, for "ab".
        delay(350)
        // Reads the current state again after the wait, so a hint is requested only if the dialog
        // is still open with a non-blank ID.
        if (sellDialogVisible && sellPositionId.isNotBlank()) {
            viewModel.loadPriceHint(sellPositionId)
        }
    }

    // The listing is captured when the dialog is composed, so the confirm button always buys the
    // listing the user tapped, even if the list refreshes behind the dialog.
    buyDialogListing?.let { l: MarketListingResponse ->
        PNRedesignDialog(
            onDismissRequest = { buyDialogListing = null },
            title = {
                Text(
                    stringResource(R.string.investor_market_confirm_buy),
                    color = semantic.textPrimary,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Share percent and price are passed straight to format string resources. Any
                    // rounding comes from those resources.
                    Text(
                        stringResource(R.string.investor_market_share_percent, l.sharePercent),
                        color = semantic.textPrimary,
                        style = PNRedesignTypography.hint
                    )
                    Text(
                        stringResource(R.string.investor_market_price, l.priceUsd),
                        color = semantic.accent,
                        style = PNRedesignTypography.infoNote,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Payment currency:",
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.label
                    )
                    // The chip selection is kept only in this screen. It is sent to the view model
                    // only when the buy button is pressed.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        currencies.forEach { cur ->
                            PNRedesignChip(
                                text = cur,
                                selected = (buyDialogCurrency == cur),
                                onClick = { buyDialogCurrency = cur }
                            )
                        }
                    }
                }
            },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.investor_market_buy),
                    onClick = { viewModel.buyListing(l.safeId, buyDialogCurrency) },
                    size = PNRedesignButtonSize.Sm,
                    loading = state.isBuying
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(android.R.string.cancel),
                    onClick = { buyDialogListing = null },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm
                )
            }
        )
    }

    // This dialog depends only on state.unconfirmedRetry. It can appear on top of any of the other
    // dialogs.
    state.unconfirmedRetry?.let {
        UnconfirmedRetryDialog(
            isChecking = state.isCheckingUnconfirmed,
            onRetry = viewModel::confirmUnconfirmedRetry,
            onDismiss = viewModel::dismissUnconfirmedRetry
        )
    }
    // The sell dialog stays open after the button is pressed. It closes when the user cancels, or
    // when a success result resets sellDialogVisible.
    if (sellDialogVisible) {
        PNRedesignDialog(
            onDismissRequest = { sellDialogVisible = false },
            title = {
                Text(
                    stringResource(R.string.investor_market_sell_position),
                    color = semantic.textPrimary,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Changing this field restarts the debounced hint effect above.
                    PNRedesignTextField(
                        value = sellPositionId,
                        onValueChange = { s -> sellPositionId = s },
                        label = "Position ID",
                        modifier = Modifier.fillMaxWidth()
                    )
                    PNRedesignTextField(
                        value = sellPrice,
                        onValueChange = { s -> sellPrice = s },
                        label = stringResource(R.string.investor_market_price_label),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    // Fair-price band (informational only — we never change
                    // the user's value). Suggest the recommended price and
                    // gently flag anything outside the reasonable band.
                    if (state.isPriceHintLoading) {
                        Text(
                            stringResource(R.string.investor_market_price_hint_loading),
                            color = semantic.textSecondary,
                            style = PNRedesignTypography.hint
                        )
                    } else {
                        // The hint band is shown only after loading ends and a hint is present.
                        // While loading, only the loading line is shown.
                        state.sellPriceHint?.let { hint ->
                            Text(
                                stringResource(
                                    R.string.investor_market_price_hint_range,
                                    hint.recommendedPrice,
                                    hint.minReasonable,
                                    hint.maxReasonable
                                ),
                                color = semantic.success,
                                style = PNRedesignTypography.hint
                            )
                            // A zero average is taken to mean there is no recent-sales data, so
                            // the line is left out.
                            if (hint.avgRecentSold > 0.0) {
                                Text(
                                    stringResource(
                                        R.string.investor_market_price_hint_recent,
                                        hint.avgRecentSold,
                                        hint.comparableSales
                                    ),
                                    color = semantic.textSecondary,
                                    style = PNRedesignTypography.hint
                                )
                            }
                            // Example: with a band from 10 to 20, typing "25" shows the warning
                            // and typing "15" does not. Text that does not parse, such as "12,5"
                            // or "", gives null and never triggers the warning.
                            val typed = sellPrice.toDoubleOrNull()
                            if (typed != null &&
                                (typed < hint.minReasonable || typed > hint.maxReasonable)
                            ) {
                                Text(
                                    stringResource(R.string.investor_market_price_hint_warning),
                                    color = semantic.warning,
                                    style = PNRedesignTypography.hint
                                )
                            }
                        }
                    }
                }
            },
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.investor_market_sell_position),
                    onClick = {
                        val p = sellPrice.toDoubleOrNull() ?: 0.0
                        if (sellPositionId.isNotBlank() && p > 0.0) {
                            // The sell button does nothing, and shows no message, when the ID is
                            // blank or the price is not a positive number. For example, "abc"
                            // becomes 0.0 and "-3" is not above zero. The ID is passed exactly as
                            // typed, without trimming.
                            viewModel.createListing(sellPositionId, p)
                        }
                    },
                    size = PNRedesignButtonSize.Sm,
                    loading = state.isListing
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = stringResource(android.R.string.cancel),
                    onClick = { sellDialogVisible = false },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm
                )
            }
        )
    }

    // The id captured here is the one passed to cancelListing, even if the list refreshes while
    // the dialog is open.
    cancelDialogListingId?.let { id ->
        PNRedesignDialog(
            onDismissRequest = { cancelDialogListingId = null },
            title = stringResource(R.string.investor_market_cancel_listing),
            text = "Cancel this listing?",
            confirmText = stringResource(R.string.investor_market_cancel_listing),
            onConfirm = { viewModel.cancelListing(id) },
            dismissText = stringResource(android.R.string.cancel),
            onDismiss = { cancelDialogListingId = null },
            confirmVariant = PNRedesignButtonVariant.Danger,
            isConfirmLoading = state.isCancelling
        )
    }

    // Pressing the floating button empties both sell fields before opening the dialog, so each
    // sale starts from blank input and the hint effect clears any old hint.
    PNRedesignScaffold(
        topBar = {
            Column {
                PNRedesignTopBar(
                    title = stringResource(R.string.investor_market_title),
                    onBackClick = onBack
                )
                // The selected index is the enum ordinal. This works because the tabs are emitted
                // in entries order, so the index and the ordinal always match.
                TabRow(
                    selectedTabIndex = state.activeTab.ordinal,
                    containerColor = semantic.canvas,
                    contentColor = semantic.accent
                ) {
                    // The tab label is the enum constant's name, shown as written.
                    InvestorMarketTab.entries.forEach { tab ->
                        Tab(
                            selected = (state.activeTab == tab),
                            onClick = { viewModel.selectTab(tab) },
                            text = { Text(tab.name) }
                        )
                    }
                }
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    sellPositionId = ""
                    sellPrice = ""
                    sellDialogVisible = true
                },
                containerColor = semantic.accent
            ) {
                Text(
                    stringResource(R.string.investor_market_sell_position),
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = PNRedesignTypography.blockName
                )
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The when covers every tab value, so adding a tab to InvestorMarketTab requires a
            // branch here.
            when (state.activeTab) {
                // The currency is reset to the default before the listing is set, so each buy
                // dialog starts with the default chip selected.
                InvestorMarketTab.BROWSE -> BrowseTab(
                    isLoading = state.isListingsLoading,
                    listings = state.listings,
                    error = state.listingsError,
                    onRetry = viewModel::loadListings,
                    onBuy = { l: MarketListingResponse ->
                        buyDialogCurrency = "USDT-BSC"
                        buyDialogListing = l
                    }
                )

                // Reads the same listings, loading flag and error as Browse, so both tabs reload
                // together through loadListings.
                InvestorMarketTab.ORDER_BOOK -> OrderBookTab(
                    isLoading = state.isListingsLoading,
                    listings = state.listings,
                    error = state.listingsError,
                    onRetry = viewModel::loadListings
                )

                // onCancel only opens the confirmation dialog. The view model is called only when
                // the user confirms there.
                InvestorMarketTab.MY_LISTINGS -> MyListingsTab(
                    isLoading = state.isMyListingsLoading,
                    listings = state.myListings,
                    error = state.myListingsError,
                    onRetry = viewModel::loadMyListings,
                    onCancel = { id: String ->
                        cancelDialogListingId = id
                    }
                )

                // Purchases have their own loading flag, list and error, separate from the market
                // listings.
                InvestorMarketTab.PURCHASES -> PurchasesTab(
                    isLoading = state.isPurchasesLoading,
                    listings = state.purchases,
                    error = state.purchasesError,
                    onRetry = viewModel::loadPurchases
                )
            }
        }
    }
}

/**
 * Shows the market listings with a buy button on each one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrowseTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
    onBuy: (MarketListingResponse) -> Unit
) {
    // The pull indicator only shows while refreshing a non-empty list; the first load uses the centered indicator.
    PullToRefreshBox(
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = Modifier.fillMaxSize()
    ) {
        // The order of the branches decides precedence. A first load with no data shows the
        // spinner. An error wins over existing data, so an error with cached items shows the error
        // state and not the old list.
        when {
            isLoading && listings.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    PNRedesignLoadingIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }
            // ErrorState's retry button and the pull gesture both call the same onRetry.
            error != null -> ErrorState(error = error, onRetry = onRetry)
            listings.isEmpty() -> EmptyState(stringResource(R.string.investor_market_empty_browse))
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)
                ) {
                    // Leading and trailing spacers add space at the top and bottom inside the
                    // scrolling area, in addition to the gap between items.
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }
                    // Items are keyed by safeId, so scroll position and item state follow each
                    // listing across refreshes. LazyColumn requires keys to be unique, so two
                    // listings with the same safeId would fail.
                    items(listings, key = { it.safeId }) { listing ->
                        MarketListingCard(
                            listing = listing,
                            action = {
                                PNRedesignButton(
                                    text = stringResource(R.string.investor_market_buy),
                                    onClick = { onBuy(listing) },
                                    size = PNRedesignButtonSize.Sm,
                                )
                            }
                        )
                    }
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }
                }
            }
        }
    }
}

// Purchases tab: a pull-to-refresh list of listings, a loading
// indicator, an error state or an empty state.
@Composable
private fun PurchasesTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
) {
    PullToRefreshBox(
        // The first load shows a full-screen indicator instead of the refresh spinner.
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = Modifier.fillMaxSize(),
    ) {
        // Same precedence as Browse: a first load shows the spinner, then any error, then the
        // empty message, then the list.
        when {
            isLoading && listings.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    PNRedesignLoadingIndicator(Modifier.align(Alignment.Center))
                }
            }
            error != null -> {
                ErrorState(error, onRetry)
            }
            listings.isEmpty() -> {
                EmptyState(stringResource(R.string.investor_market_empty_purchases))
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                ) {
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall)) }
                    // Keyed by safeId for the same stable-identity reason as the Browse list.
                    items(listings, key = { it.safeId }) { listing ->
                        PurchaseListingItem(listing)
                    }
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall)) }
                }
            }
        }
    }
}

// Draws one market listing as a redesign block with its share percentage, price and
// status, and an optional trailing action.
@Composable
private fun MarketListingCard(
    listing: MarketListingResponse,
    action: (@Composable () -> Unit)?,
) {
    val semantic = PNSemanticTheme.colors
    // Only "open" and "sold" get their own colors. Any other status value is drawn in the error
    // color.
    val statusColor = when (listing.safeStatus) {
        "open" -> semantic.success
        "sold" -> semantic.textSecondary
        else -> semantic.error
    }
    PNRedesignBlock {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.investor_market_share_percent, listing.sharePercent),
                    style = PNRedesignTypography.infoNote,
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = stringResource(R.string.investor_market_price, listing.priceUsd),
                    style = PNRedesignTypography.hint,
                    color = semantic.textPrimary,
                )
                Spacer(Modifier.height(2.dp))
                // The status text is shown uppercased, exactly as received. It is not localized.
                Text(
                    text = listing.safeStatus.uppercase(),
                    style = PNRedesignTypography.label,
                    color = statusColor,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The 8 dp gap is added only when there is an action, so cards without an action keep
            // the text column at full width.
            if (action != null) {
                Spacer(Modifier.width(8.dp))
                action()
            }
        }
    }
}

/**
 * Wraps a listing card and adds a cancel button only while the listing's status is "open".
 * Listings in any other state have no action.
 */
@Composable
internal fun MyListingCard(
    listing: MarketListingResponse,
    onCancel: () -> Unit,
) {
    MarketListingCard(
        listing = listing,
        action = if (listing.safeStatus == "open") {
            {
                PNRedesignButton(
                    text = stringResource(R.string.investor_market_cancel_listing),
                    onClick = onCancel,
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        } else {
            // A null action makes MarketListingCard leave out both the button and its spacer.
            null
        },
    )
}

@Composable
private fun PurchaseListingItem(listing: MarketListingResponse) {
    // Purchases are read-only, so the card has no trailing action.
    MarketListingCard(listing = listing, action = null)
}

/**
 * Centers a storefront empty-state block showing the given message across the available space.
 */
@Composable
fun EmptyState(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        PNEmptyStateBlock(
            icon = Icons.Outlined.Storefront,
            title = message,
        )
    }
}

/**
 * Shows the error string as given, in the error color, above a retry button. It fills the space so
 * the message and button sit in the center.
 */
@Composable
fun ErrorState(error: String, onRetry: () -> Unit) {
    val semantic = PNSemanticTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(PNRedesignSpacing.screenPaddingHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = error,
            style = PNRedesignTypography.hint,
            color = semantic.error,
        )
        Spacer(Modifier.height(16.dp))
        PNRedesignButton(
            text = stringResource(CommonR.string.common_retry),
            onClick = onRetry,
            size = PNRedesignButtonSize.Md,
        )
    }
}
