/*
 * Stores every input of the validator tab overview when it is constructed. When invoked, it
 * forwards them unchanged to recomposeOverview, together with the Composer and the changed value
 * it receives. The inputs are six integer counts, uptime and commission rate as Double, the reward
 * stream and delegator lists, the loading and visibility flags, the nullable profile, status and
 * summary, five callbacks and four dirty values. Nothing is computed here: totalCount is stored as
 * given, not summed from the other counts.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer
import com.raldenor.core.network.model.validator.DistributedLedgerProfileResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRewardStreamResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRewardSummaryResponse
import com.raldenor.core.network.model.validator.DistributedLedgerStatusResponse

/** Recomposition callback that redraws the tab overview with the arguments it captured. */
class ValidatorCabinetTabContentOverviewLambda(
    val palette: Palette,
    val activeCount: Int,
    val inactiveCount: Int,
    val jailedCount: Int,
    val unbondingCount: Int,
    val pendingCount: Int,
    val totalCount: Int,
    val uptime: Double,
    val commissionRate: Double,
    val rewardStreams: List<DistributedLedgerRewardStreamResponse>,
    val delegators: List<*>,
    val isLoading: Boolean,
    val profile: DistributedLedgerProfileResponse?,
    val status: DistributedLedgerStatusResponse?,
    val rewardSummary: DistributedLedgerRewardSummaryResponse?,
    val isOwner: Boolean,
    val isActive: Boolean,
    val showRewards: Boolean,
    val showDelegators: Boolean,
    val onRefresh: () -> Unit,
    val onSelectTab: (ValidatorTab) -> Unit,
    val onOpenDetails: (String) -> Unit,
    val onCopyAddress: (String) -> Unit,
    val onToggleAutoUpdate: (Boolean) -> Unit,
    val dirty: Int,
    val dirty1: Int,
    val dirty2: Int,
    val dirty3: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The list fields hold the references they were given, so any later change made to those same
     * list objects shows up on the next call.
     */
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Arguments are passed by name, so reordering the parameters of recomposeOverview leaves
        // this call intact, but renaming one of them breaks it.
        recomposeOverview(
            palette = palette,
            activeCount = activeCount,
            inactiveCount = inactiveCount,
            jailedCount = jailedCount,
            unbondingCount = unbondingCount,
            pendingCount = pendingCount,
            totalCount = totalCount,
            uptime = uptime,
            commissionRate = commissionRate,
            rewardStreams = rewardStreams,
            delegators = delegators,
            isLoading = isLoading,
            profile = profile,
            status = status,
            rewardSummary = rewardSummary,
            isOwner = isOwner,
            isActive = isActive,
            showRewards = showRewards,
            showDelegators = showDelegators,
            onRefresh = onRefresh,
            onSelectTab = onSelectTab,
            onOpenDetails = onOpenDetails,
            onCopyAddress = onCopyAddress,
            onToggleAutoUpdate = onToggleAutoUpdate,
            dirty = dirty,
            dirty1 = dirty1,
            dirty2 = dirty2,
            dirty3 = dirty3,
            composer = composer,
            changed = changed
        )
    }
}
