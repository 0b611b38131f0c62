/*
 * Captures the ledger node section's inputs and replays them on demand. These are the palette, the
 * nullable profile, status and reward summary, four state flags, three callbacks and two dirty
 * values. Calling it with a Composer and a changed value forwards everything to
 * recomposeNodeSection by name, so the fields and that function's parameters must stay in step
 * when either changes.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer
import com.raldenor.core.network.model.validator.DistributedLedgerProfileResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRewardSummaryResponse
import com.raldenor.core.network.model.validator.DistributedLedgerStatusResponse

/** Recomposition callback that redraws the ledger node section with the arguments it captured. */
class ValidatorCabinetTabContentNodeSectionLambda(
    val palette: Palette,
    val profile: DistributedLedgerProfileResponse?,
    val status: DistributedLedgerStatusResponse?,
    val rewardSummary: DistributedLedgerRewardSummaryResponse?,
    val isOwner: Boolean,
    val isActive: Boolean,
    val isJailed: Boolean,
    val isSyncing: Boolean,
    val onRetry: () -> Unit,
    val onSelectTab: (ValidatorTab) -> Unit,
    val onSelectAction: (ValidatorActionSheet) -> Unit,
    val dirty: Int,
    val dirty1: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Null profile, status or rewardSummary values are passed through as they are, because
        // this class makes no null checks of its own.
        recomposeNodeSection(
            palette = palette,
            profile = profile,
            status = status,
            rewardSummary = rewardSummary,
            isOwner = isOwner,
            isActive = isActive,
            isJailed = isJailed,
            isSyncing = isSyncing,
            onRetry = onRetry,
            onSelectTab = onSelectTab,
            onSelectAction = onSelectAction,
            dirty = dirty,
            dirty1 = dirty1,
            composer = composer,
            changed = changed
        )
    }
}
