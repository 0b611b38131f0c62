/*
 * Holds the whole referral auction screen as one immutable value: the market list, paged lists of
 * the user's own auctions and bids, history with its filter, and the progress of bidding,
 * creating, deferred bids and automatic overbids. It also tracks WebSocket connection flags.
 * Defaults describe an idle, empty screen, and a data class lets each field be replaced through
 * copy.
 */
package com.raldenor.feature.referral.viewmodel

import com.raldenor.domain.referral.model.AutoOverbid
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralBid
import com.raldenor.domain.referral.model.ReferralTreeNode

/**
 * Text inputs are kept as raw strings, so startPriceInput starts as "1000.0" and
 * autoOverbidMaxInput starts empty. Each paged list pairs a total count with an offset.
 */
data class AuctionUiState(
    val isLoading: Boolean = false,
    val auctions: List<ReferralAuction> = emptyList(),
    val error: String? = null,
    // 下拉刷新
    val isRefreshing: Boolean = false,
    // Tab 切换
    val currentTab: AuctionTab = AuctionTab.MARKET,
    // 我的拍卖
    val myAuctions: List<ReferralAuction> = emptyList(),
    val myAuctionsLoading: Boolean = false,
    val myAuctionsTotal: Long = 0L,
    val myAuctionsOffset: Int = 0,
    val isLoadingMoreAuctions: Boolean = false,
    // 我的出价
    val myBids: List<ReferralBid> = emptyList(),
    val myBidsLoading: Boolean = false,
    val myBidsTotal: Long = 0L,
    val myBidsOffset: Int = 0,
    val isLoadingMoreBids: Boolean = false,
    // 历史记录
    val historyAuctions: List<ReferralAuction> = emptyList(),
    val historyLoading: Boolean = false,
    val selectedHistoryFilter: HistoryFilter = HistoryFilter.ALL,
    // 排序
    val sortOrder: AuctionSortOrder = AuctionSortOrder.NEWEST,
    // 出价
    val placeBidStatus: PlaceBidStatus = PlaceBidStatus.Idle,
    val selectedAuctionBids: List<ReferralBid> = emptyList(),
    val bidsLoading: Boolean = false,
    // 创建拍卖
    val createStatus: CreateAuctionStatus = CreateAuctionStatus.Idle,
    val showCreateDialog: Boolean = false,
    // 我的推荐关系
    val myReferrals: List<ReferralTreeNode> = emptyList(),
    val myReferralsLoading: Boolean = false,
    // 选中的推荐关系
    val selectedReferral: ReferralTreeNode? = null,
    val startPriceInput: String = "1000.0",
    // === WebSocket ===
    val wsConnected: Boolean = false,
    val newAuctionAlert: String? = null,
    // === 延期出价队列 ===
    val deferredBidStatus: DeferredBidStatus = DeferredBidStatus.Idle,
    val showDeferredBidQueue: Boolean = false,
    // === 自动加价 ===
    val myAutoOverbid: AutoOverbid? = null,
    val autoOverbidLoading: Boolean = false,
    val showAutoOverbidDialog: Boolean = false,
    val autoOverbidMaxInput: String = "",
    val autoOverbidStatus: AutoOverbidStatus = AutoOverbidStatus.Idle
) {
    // Recomputed on each read and, being outside the constructor, excluded from equals and copy.
    // With 20 loaded of 45 it is true; with the default total of 0 it is false.
    val hasMoreAuctions: Boolean get() = myAuctions.size < myAuctionsTotal
    // Compares the same way for bids: 45 loaded of 45 gives false.
    val hasMoreBids: Boolean get() = myBids.size < myBidsTotal
}
