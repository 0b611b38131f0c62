/*
 * Declares the data contract for the referral feature: codes, stats and the referral tree,
 * earnings and withdrawals, gamification, teams, auctions and bids, MemGuard licenses, and the
 * leaderboard. Every suspend member wraps its outcome in Result, so callers read failure from the
 * returned value and not from a separate channel. observeCachedReferral is the only member that is
 * not a suspend call; it exposes a Flow of CachedReferralData instead.
 */
package com.raldenor.domain.referral.repository

import com.raldenor.domain.referral.model.AutoOverbid
import com.raldenor.domain.referral.model.ClaimRewardResult
import com.raldenor.domain.referral.model.EarningsPage
import com.raldenor.domain.referral.model.LeaderboardEntry
import com.raldenor.domain.referral.model.MemGuardLicensePaymentPage
import com.raldenor.domain.referral.model.MemGuardLicenseQuote
import com.raldenor.domain.referral.model.MemGuardLicenseReceipt
import com.raldenor.domain.referral.model.MemGuardLicenseSnapshot
import com.raldenor.domain.referral.model.ReferralAttribution
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralBid
import com.raldenor.domain.referral.model.ReferralChallengeProgress
import com.raldenor.domain.referral.model.ReferralCode
import com.raldenor.domain.referral.model.ReferralDashboard
import com.raldenor.domain.referral.model.ReferralEarning
import com.raldenor.domain.referral.model.ReferralGamification
import com.raldenor.domain.referral.model.ReferralLevelStat
import com.raldenor.domain.referral.model.ReferralPromo
import com.raldenor.domain.referral.model.ReferralRank
import com.raldenor.domain.referral.model.ReferralStats
import com.raldenor.domain.referral.model.ReferralTreeData
import com.raldenor.domain.referral.model.ReferralWithdrawal
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal

interface ReferralRepository {
    suspend fun getCode(): Result<ReferralCode>
    suspend fun getStats(): Result<ReferralStats>
    /**
     * By default this asks for one level of at most 50 nodes; nodeId may be null.
     */
    suspend fun getTree(nodeId: String? = null, depth: Int = 1, limit: Int = 50): Result<ReferralTreeData>
    suspend fun getLevelStats(): Result<List<ReferralLevelStat>>
    suspend fun getEarnings(limit: Int = 20, offset: Int = 0): Result<List<ReferralEarning>>
    /**
     * Uses the same limit and offset paging as getEarnings but returns an EarningsPage, and its
     * default page size is 50 rather than 20.
     */
    suspend fun getEarningsPage(limit: Int = 50, offset: Int = 0): Result<EarningsPage>
    /**
     * The amount is a BigDecimal so decimal values stay exact; idempotencyKey has a default, so
     * callers may leave it out.
     */
    suspend fun requestWithdrawal(amount: BigDecimal, walletAddress: String, idempotencyKey: String = ""): Result<ReferralWithdrawal>
    suspend fun getWithdrawals(): Result<List<ReferralWithdrawal>>
    suspend fun trackClick(code: String): Result<Unit>

    suspend fun getDashboard(): Result<ReferralDashboard>
    /**
     * A successful Result may still hold null, and that is separate from failure;
     * getReferralAttribution and getAutoOverbid return the same nullable shape.
     */
    suspend fun getActivePromo(): Result<ReferralPromo?>
    suspend fun getReferralAttribution(): Result<ReferralAttribution?>
    suspend fun getGamificationProfile(): Result<ReferralGamification>
    suspend fun getChallenges(): Result<List<ReferralChallengeProgress>>
    suspend fun claimChallengeReward(challengeId: String): Result<ClaimRewardResult>
    suspend fun createTeam(name: String, description: String): Result<ReferralTeamDomain>
    suspend fun getMyTeams(): Result<List<ReferralTeamDomain>>
    suspend fun getTeamStats(teamId: String): Result<ReferralTeamStatsDomain>
    suspend fun getAuctionHistory(status: String? = null): Result<List<ReferralAuction>>
    suspend fun getAuction(id: String): Result<ReferralAuction>
    suspend fun getAuctionBids(auctionId: String): Result<List<ReferralBid>>
    suspend fun getActiveAuctions(): Result<List<ReferralAuction>>
    /**
     * Paged by limit and offset; the result pairs the auctions with a Long that comes back beside
     * them, and getMyBids has the same shape.
     */
    suspend fun getMyAuctions(limit: Int = 50, offset: Int = 0): Result<Pair<List<ReferralAuction>, Long>>
    suspend fun getMyBids(limit: Int = 50, offset: Int = 0): Result<Pair<List<ReferralBid>, Long>>
    suspend fun createAuction(targetUserId: String, startPrice: BigDecimal): Result<ReferralAuction>
    suspend fun placeBid(auctionId: String, amount: BigDecimal): Result<Unit>
    /**
     * Takes several bid amounts for one auction in a single call, unlike placeBid, which takes
     * one.
     */
    suspend fun placeDeferredBids(auctionId: String, amounts: List<BigDecimal>): Result<Unit>

    suspend fun setAutoOverbid(auctionId: String, maxAmount: BigDecimal): Result<Unit>
    suspend fun getAutoOverbid(auctionId: String): Result<AutoOverbid?>
    suspend fun cancelAutoOverbid(auctionId: String): Result<Unit>
    suspend fun getMemGuardTransferUrl(expectedActorId: String? = null): Result<String>
    suspend fun getMemGuardLicenses(): Result<MemGuardLicenseSnapshot>
    /**
     * Pages by a nullable cursor instead of an offset, with 20 items per page by default.
     */
    suspend fun getMemGuardLicensePayments(cursor: String? = null, limit: Int = 20): Result<MemGuardLicensePaymentPage>
    /**
     * The amount comes in as a String, unlike the BigDecimal amounts elsewhere in this interface,
     * together with the account and rules versions the caller expects.
     */
    suspend fun quoteMemGuardLicenses(
        amountPlex: String,
        expectedAccountVersion: String,
        expectedRulesVersion: String
    ): Result<MemGuardLicenseQuote>
    suspend fun getMemGuardLicenseReceipt(id: String): Result<MemGuardLicenseReceipt>
    /**
     * Not a suspend call: it returns a Flow that can emit null, so anything collecting it must
     * handle the case where no data is present.
     */
    fun observeCachedReferral(): Flow<CachedReferralData?>

    // Social/leaderboard + code management
    suspend fun getLeaderboard(limit: Int = 50): Result<List<LeaderboardEntry>>
    suspend fun getRanks(): Result<List<ReferralRank>>
    /**
     * The Int is paired with a nullable LeaderboardEntry, so a position can arrive without an
     * entry.
     */
    suspend fun getUserLeaderboardPosition(): Result<Pair<Int, LeaderboardEntry?>>
    suspend fun regenerateCode(): Result<ReferralCode>
}
