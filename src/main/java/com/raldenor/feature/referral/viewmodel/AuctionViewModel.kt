/*
 * Drives the referral auction screen by keeping one AuctionUiState in a StateFlow that the UI
 * reads and that every method changes through copy-based updates. Data arrives two ways:
 * repository calls launched in viewModelScope, and a WebSocket client whose connection states and
 * events lead mostly to a fresh REST load of active auctions. Each tab (market, my auctions, my
 * bids, history) has its own list, loading flag and, for the paged tabs, an offset and total.
 * Dialog flows for creating an auction, deferred bids and auto overbid each keep a status value
 * that moves from Idle to Loading to Success or Error and is set back to Idle by a matching reset
 * or hide call.
 */
package com.raldenor.feature.referral.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralTreeNode
import com.raldenor.domain.referral.repository.ReferralRepository
import com.raldenor.feature.referral.AuctionWebSocketClient
import com.raldenor.feature.referral.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Needs an AuctionWebSocketClient for live updates and a ReferralRepository for every read and
 * write; the socket is opened in init and closed in onCleared.
 */
@HiltViewModel
class AuctionViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val referralRepository: ReferralRepository,
    private val wsClient: AuctionWebSocketClient,
) : ViewModel() {

    companion object {
        /**
         * Page size for the my-auctions and my-bids lists: a load that returns 50 items of a total
         * of 120 leaves the offset at 50, the next load-more asks for offset 50 and moves it to
         * 100.
         */
        private const val PAGE_SIZE = 50
    }

    /**
     * Internal rather than private, so code in the same module can write the state directly; every
     * change in this class goes through update so concurrent coroutines never overwrite each
     * other's fields.
     */
    internal val _uiState = MutableStateFlow(AuctionUiState())
    val uiState: StateFlow<AuctionUiState> = _uiState.asStateFlow()

    /**
     * Both collecting coroutines are launched before connect() is called, and the REST load gives
     * the market tab data even before any socket traffic.
     */
    init {
        loadAuctions()
        observeWebSocket()
        wsClient.connect()
    }

    /**
     * Resolves strings through the injected application context.
     */
    fun getString(resId: Int, vararg args: Any): String = context.getString(resId, *args)

    /**
     * viewModelScope is cancelled by the framework, which stops the collectors; the socket itself
     * has to be closed here by hand.
     */
    override fun onCleared() {
        super.onCleared()
        wsClient.disconnect()
    }

    /**
     * Starts two independent collectors, one for connection state and one for server events.
     */
    private fun observeWebSocket() {
        // 연결 상태 관찰
        viewModelScope.launch {
            // collectLatest cancels an unfinished block when a newer state arrives, but
            // loadAuctions starts its own coroutine in viewModelScope, so a load already started
            // keeps running.
            wsClient.connectionState.collectLatest { connectionState ->
                applyConnectionState(connectionState)
                // Only Connected clears the spinners; every other state, whatever its type, leads
                // to a REST reload.
                val isConnected = connectionState is AuctionWebSocketClient.ConnectionState.Connected
                if (isConnected) {
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
                }
                if (!isConnected) {
                    // WebSocket 끊김 시에도 one-shot 로딩으로 데이터 동기화
                    loadAuctions()
                }
            }
        }

        // WebSocket 이벤트 수신
        viewModelScope.launch {
            // The collector is handed this ViewModel; handleWsEvent is internal so that it can be
            // reached from outside the class.
            wsClient.events.collect(WebSocketEventCollector(this@AuctionViewModel))
        }
    }

    /**
     * Event names not listed below fall through the when and are ignored without any change to
     * state.
     */
    internal fun handleWsEvent(event: AuctionWebSocketClient.AuctionEvent) {
        when (event.event) {
            "auction.update" -> {
                loadAuctions()
            }
            "auction.finished", "auction.expired" -> {
                loadAuctions()
            }
            "auction.personal_alert" -> {
                // Values are read with as? String, so a missing key or a non-string value gives
                // null and the generic notification text; for example type "outbid" with new_price
                // "1500" formats the outbid message with 1500, while a numeric new_price falls
                // back to the generic text.
                val alertType = event.data["type"] as? String
                val message = when (alertType) {
                    "outbid" -> {
                        val newPrice = event.data["new_price"] as? String
                        if (newPrice != null) {
                            context.getString(R.string.market_auction_outbid, newPrice)
                        } else {
                            context.getString(R.string.market_auction_notification)
                        }
                    }
                    "won" -> context.getString(R.string.market_auction_won)
                    else -> event.data["message"] as? String
                        ?: context.getString(R.string.market_auction_notification)
                }
                // The text stays in newAuctionAlert until clearNewAuctionAlert sets it back to
                // null.
                _uiState.update { it.copy(newAuctionAlert = message) }
            }
            "auction.invite" -> {
                loadAuctions()
                // The active list is reloaded first, then the alert names the target user or a
                // localized unknown-user label.
                val targetUsername = event.data["target_username"] as? String
                    ?: context.getString(R.string.market_unknown_user)
                _uiState.update {
                    it.copy(
                        newAuctionAlert = context.getString(R.string.market_new_auction_alert, targetUsername),
                    )
                }
            }
        }
    }

    /**
     * A tab only fetches when its list is empty, so returning to a filled tab shows cached data; a
     * tab whose last result was empty fetches again on every visit. refreshCurrentTab forces a
     * reload.
     */
    fun setTab(tab: AuctionTab) {
        _uiState.update { it.copy(currentTab = tab) }
        when (tab) {
            AuctionTab.MARKET -> {
                if (_uiState.value.auctions.isEmpty()) loadAuctions()
            }
            AuctionTab.MY_AUCTIONS -> {
                if (_uiState.value.myAuctions.isEmpty()) loadMyAuctions()
            }
            AuctionTab.MY_BIDS -> {
                if (_uiState.value.myBids.isEmpty()) loadMyBids()
            }
            AuctionTab.HISTORY -> {
                if (_uiState.value.historyAuctions.isEmpty()) loadHistory()
            }
        }
    }

    /**
     * Shared by init, socket events, tab switches and successful bids and auction creation; each
     * call launches a new request, and the last one to finish decides the list.
     */
    fun loadAuctions() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            referralRepository.getActiveAuctions()
                .onSuccess { auctions ->
                    _uiState.update {
                        // Sorting inside update uses the sort order current at the moment the
                        // result lands, so a sort change made while the request was running is
                        // kept.
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            auctions = sortAuctions(auctions, it.sortOrder),
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false, error = e.message) }
                }
        }
    }

    /**
     * isRefreshing is set before the loader runs; each tab loader clears it on both success and
     * failure.
     */
    fun refreshCurrentTab() {
        _uiState.update { it.copy(isRefreshing = true) }
        when (_uiState.value.currentTab) {
            AuctionTab.MARKET -> loadAuctions()
            AuctionTab.MY_AUCTIONS -> loadMyAuctions()
            AuctionTab.MY_BIDS -> loadMyBids()
            AuctionTab.HISTORY -> loadHistory()
        }
    }

    /**
     * Re-sorts the list already held, with no network call; loadAuctions later applies the same
     * order to new data.
     */
    fun setSortOrder(order: AuctionSortOrder) {
        _uiState.update {
            it.copy(
                sortOrder = order,
                auctions = sortAuctions(it.auctions, order),
            )
        }
    }

    /**
     * sortedWith returns a new list and leaves the input untouched.
     */
    private fun sortAuctions(auctions: List<ReferralAuction>, order: AuctionSortOrder): List<ReferralAuction> {
        return when (order) {
            AuctionSortOrder.NEWEST -> auctions.sortedWith(AuctionStartedAtDescComparator())
            AuctionSortOrder.PRICE_ASC -> auctions.sortedWith(AuctionPriceAscComparator())
            AuctionSortOrder.PRICE_DESC -> auctions.sortedWith(AuctionPriceDescComparator())
            AuctionSortOrder.ENDING_SOON -> auctions.sortedWith(AuctionEndsAtComparator())
        }
    }

    /**
     * Always starts from offset 0 and replaces the list, which resets paging after a refresh.
     */
    private fun loadMyAuctions() {
        viewModelScope.launch {
            _uiState.update { it.copy(myAuctionsLoading = true, myAuctionsOffset = 0) }
            referralRepository.getMyAuctions(PAGE_SIZE, 0)
                .onSuccess { (auctions, total) ->
                    _uiState.update {
                        it.copy(
                            myAuctionsLoading = false,
                            isRefreshing = false,
                            myAuctions = auctions,
                            myAuctionsTotal = total,
                            myAuctionsOffset = auctions.size
                        )
                    }
                }
                .onFailure {
                    // On failure the old list is kept, and the offset is set to its size so
                    // load-more continues after what is on screen.
                    _uiState.update {
                        it.copy(
                            myAuctionsLoading = false,
                            isRefreshing = false,
                            myAuctionsOffset = it.myAuctions.size
                        )
                    }
                }
        }
    }

    fun loadMoreMyAuctions() {
        val state = _uiState.value
        // Returns early while a page is already loading, so repeated scroll triggers send only one
        // request.
        if (state.isLoadingMoreAuctions || !state.hasMoreAuctions) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMoreAuctions = true) }
            // The offset comes from the snapshot taken before launch; on success the new items are
            // appended and the offset moves on by their count.
            referralRepository.getMyAuctions(PAGE_SIZE, state.myAuctionsOffset)
                .onSuccess { (auctions, total) ->
                    _uiState.update {
                        it.copy(
                            myAuctions = it.myAuctions + auctions,
                            myAuctionsTotal = total,
                            myAuctionsOffset = it.myAuctionsOffset + auctions.size,
                            isLoadingMoreAuctions = false
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoadingMoreAuctions = false) }
                }
        }
    }

    /**
     * Same paging scheme as loadMyAuctions, applied to the bids list and its own offset and total.
     */
    private fun loadMyBids() {
        viewModelScope.launch {
            _uiState.update { it.copy(myBidsLoading = true, myBidsOffset = 0) }
            referralRepository.getMyBids(PAGE_SIZE, 0)
                .onSuccess { (bids, total) ->
                    _uiState.update {
                        it.copy(
                            myBidsLoading = false,
                            isRefreshing = false,
                            myBids = bids,
                            myBidsTotal = total,
                            myBidsOffset = bids.size
                        )
                    }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            myBidsLoading = false,
                            isRefreshing = false,
                            myBidsOffset = it.myBids.size
                        )
                    }
                }
        }
    }

    fun loadMoreMyBids() {
        val state = _uiState.value
        // Guard against parallel page loads, as in loadMoreMyAuctions.
        if (state.isLoadingMoreBids || !state.hasMoreBids) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMoreBids = true) }
            referralRepository.getMyBids(PAGE_SIZE, state.myBidsOffset)
                .onSuccess { (bids, total) ->
                    _uiState.update {
                        it.copy(
                            myBids = it.myBids + bids,
                            myBidsTotal = total,
                            myBidsOffset = it.myBidsOffset + bids.size,
                            isLoadingMoreBids = false
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoadingMoreBids = false) }
                }
        }
    }

    private fun loadHistory() {
        viewModelScope.launch {
            _uiState.update { it.copy(historyLoading = true) }
            // Reads the filter after the loading flag is set, so it sees a filter stored just
            // before this call.
            val status = _uiState.value.selectedHistoryFilter.apiValue
            referralRepository.getAuctionHistory(status)
                .onSuccess { auctions ->
                    _uiState.update {
                        it.copy(
                            historyLoading = false,
                            isRefreshing = false,
                            historyAuctions = auctions,
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(historyLoading = false, isRefreshing = false) }
                }
        }
    }

    /**
     * The filter is stored before loadHistory launches, so the request uses the new filter.
     */
    fun setHistoryFilter(filter: HistoryFilter) {
        _uiState.update { it.copy(selectedHistoryFilter = filter) }
        loadHistory()
    }

    fun placeBid(auctionId: String, amount: Double) {
        viewModelScope.launch {
            _uiState.update { it.copy(placeBidStatus = PlaceBidStatus.Loading) }
            // BigDecimal.valueOf goes through the double's decimal string form, so 1500.5 becomes
            // exactly 1500.5 and not its binary expansion.
            referralRepository.placeBid(auctionId, BigDecimal.valueOf(amount))
                .onSuccess {
                    // After success the market list is reloaded so the new price shows without
                    // waiting for a socket event.
                    _uiState.update { it.copy(placeBidStatus = PlaceBidStatus.Success) }
                    loadAuctions()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(placeBidStatus = PlaceBidStatus.Error(
                            e.message ?: context.getString(R.string.market_error_bid_failed)
                        ))
                    }
                }
        }
    }

    fun resetBidStatus() {
        _uiState.update { it.copy(placeBidStatus = PlaceBidStatus.Idle) }
    }

    /**
     * Loads the bid list for one auction into selectedAuctionBids; on failure the previous list
     * stays until clearBids empties it.
     */
    fun loadBids(auctionId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(bidsLoading = true) }
            referralRepository.getAuctionBids(auctionId)
                .onSuccess { bids ->
                    _uiState.update {
                        it.copy(
                            bidsLoading = false,
                            selectedAuctionBids = bids,
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(bidsLoading = false) }
                }
        }
    }

    fun clearBids() {
        _uiState.update { it.copy(selectedAuctionBids = emptyList()) }
    }

    /**
     * Resets the create status and fetches candidate referrals each time the dialog opens.
     */
    fun showCreateAuctionDialog() {
        _uiState.update {
            it.copy(
                showCreateDialog = true,
                createStatus = CreateAuctionStatus.Idle,
            )
        }
        loadReferralsForSale()
    }

    /**
     * Closing restores the default start price text "1000.0", the same value the price check
     * accepts as the minimum.
     */
    fun hideCreateAuctionDialog() {
        _uiState.update {
            it.copy(
                showCreateDialog = false,
                createStatus = CreateAuctionStatus.Idle,
                selectedReferral = null,
                startPriceInput = "1000.0",
            )
        }
    }

    fun selectReferral(referral: ReferralTreeNode) {
        _uiState.update { it.copy(selectedReferral = referral) }
    }

    fun updateStartPrice(price: String) {
        _uiState.update { it.copy(startPriceInput = price) }
    }

    /**
     * Without a selected referral, or with text that is not a number (for example "abc"), the
     * method returns with no status change.
     */
    fun createAuction() {
        val state = _uiState.value
        val referral = state.selectedReferral ?: return
        val price = state.startPriceInput.toBigDecimalOrNull() ?: return

        // compareTo ignores scale, so "1000.0" passes while "999.5" sets the minimum-price error
        // without calling the repository.
        if (price < BigDecimal(1000)) {
            _uiState.update { it.copy(createStatus = CreateAuctionStatus.Error(getString(R.string.market_error_price_min_1000))) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(createStatus = CreateAuctionStatus.Loading) }
            referralRepository.createAuction(referral.userId, price)
                .onSuccess {
                    // Success closes the dialog and resets its inputs in one update, then reloads
                    // the market list.
                    _uiState.update {
                        it.copy(
                            createStatus = CreateAuctionStatus.Success,
                            showCreateDialog = false,
                            selectedReferral = null,
                            startPriceInput = "1000.0",
                        )
                    }
                    loadAuctions()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(createStatus = CreateAuctionStatus.Error(
                            e.message ?: context.getString(R.string.market_error_create_failed)
                        ))
                    }
                }
        }
    }

    fun resetCreateStatus() {
        _uiState.update { it.copy(createStatus = CreateAuctionStatus.Idle) }
    }

    /**
     * Only the direct children of the returned root node are offered; on failure the previous
     * myReferrals value is kept.
     */
    private fun loadReferralsForSale() {
        viewModelScope.launch {
            _uiState.update { it.copy(myReferralsLoading = true) }
            referralRepository.getTree(null, 1, 100)
                .onSuccess { treeData ->
                    _uiState.update {
                        it.copy(
                            myReferralsLoading = false,
                            myReferrals = treeData.rootNode.children,
                        )
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(myReferralsLoading = false) }
                }
        }
    }

    fun clearNewAuctionAlert() {
        _uiState.update { it.copy(newAuctionAlert = null) }
    }

    // ── Deferred Bid ──

    fun showDeferredBidQueue() {
        // Opening or closing the queue always clears the last deferred-bid status.
        _uiState.update { it.copy(showDeferredBidQueue = true, deferredBidStatus = DeferredBidStatus.Idle) }
    }

    fun hideDeferredBidQueue() {
        _uiState.update { it.copy(showDeferredBidQueue = false, deferredBidStatus = DeferredBidStatus.Idle) }
    }

    fun placeDeferredBids(auctionId: String, amounts: List<Double>) {
        // Amounts are converted before launch; the list is passed on in the same order, an empty
        // list included.
        val amountBigDecimals = amounts.map { BigDecimal.valueOf(it) }
        viewModelScope.launch {
            _uiState.update { it.copy(deferredBidStatus = DeferredBidStatus.Loading) }
            referralRepository.placeDeferredBids(auctionId, amountBigDecimals)
                .onSuccess {
                    // The queue closes only on success; on error it stays open to show the
                    // message.
                    _uiState.update {
                        it.copy(
                            deferredBidStatus = DeferredBidStatus.Success,
                            showDeferredBidQueue = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(deferredBidStatus = DeferredBidStatus.Error(
                            e.message ?: context.getString(R.string.market_error_bid_failed)
                        ))
                    }
                }
        }
    }

    fun resetDeferredBidStatus() {
        _uiState.update { it.copy(deferredBidStatus = DeferredBidStatus.Idle) }
    }

    // ── Auto Overbid ──

    fun loadAutoOverbid(auctionId: String) {
        // Shares autoOverbidLoading with cancelAutoOverbid; a failure keeps the previous
        // myAutoOverbid.
        viewModelScope.launch {
            _uiState.update { it.copy(autoOverbidLoading = true) }
            referralRepository.getAutoOverbid(auctionId)
                .onSuccess { autoOverbid ->
                    _uiState.update {
                        it.copy(myAutoOverbid = autoOverbid, autoOverbidLoading = false)
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(autoOverbidLoading = false) }
                }
        }
    }

    /**
     * Each opening clears the max input and the last status.
     */
    fun showAutoOverbidDialog() {
        _uiState.update {
            it.copy(
                showAutoOverbidDialog = true,
                autoOverbidMaxInput = "",
                autoOverbidStatus = AutoOverbidStatus.Idle,
            )
        }
    }

    fun hideAutoOverbidDialog() {
        _uiState.update {
            it.copy(showAutoOverbidDialog = false, autoOverbidStatus = AutoOverbidStatus.Idle)
        }
    }

    fun updateAutoOverbidMaxInput(value: String) {
        _uiState.update { it.copy(autoOverbidMaxInput = value) }
    }

    fun setAutoOverbid(auctionId: String) {
        val max = _uiState.value.autoOverbidMaxInput.toBigDecimalOrNull()
        // Unlike createAuction, bad input is not ignored: empty or non-numeric text and amounts
        // under 1000 all set the minimum-price error.
        if (max == null || max < BigDecimal(1000)) {
            _uiState.update {
                it.copy(autoOverbidStatus = AutoOverbidStatus.Error(getString(R.string.market_error_price_min_1000)))
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(autoOverbidStatus = AutoOverbidStatus.Loading) }
            referralRepository.setAutoOverbid(auctionId, max)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            showAutoOverbidDialog = false,
                            autoOverbidStatus = AutoOverbidStatus.Success,
                        )
                    }
                    // After a successful set, the current setting is fetched again so
                    // myAutoOverbid matches the server.
                    loadAutoOverbid(auctionId)
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(autoOverbidStatus = AutoOverbidStatus.Error(
                            e.message ?: context.getString(R.string.market_error_bid_failed)
                        ))
                    }
                }
        }
    }

    /**
     * myAutoOverbid is cleared only after the server confirms the cancel; on failure it stays as
     * it was.
     */
    fun cancelAutoOverbid(auctionId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(autoOverbidLoading = true) }
            referralRepository.cancelAutoOverbid(auctionId)
                .onSuccess {
                    _uiState.update {
                        it.copy(myAutoOverbid = null, autoOverbidLoading = false)
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(autoOverbidLoading = false) }
                }
        }
    }

    /**
     * Returns the dialog status to Idle without closing the dialog or changing its input.
     */
    fun resetAutoOverbidStatus() {
        _uiState.update { it.copy(autoOverbidStatus = AutoOverbidStatus.Idle) }
    }
}
