/*
 * Keeps the stake summary inputs: the palette, five BigDecimal amounts, the claim callback and one
 * dirty value. Each invoke passes them, with the Composer and changed value it was given, to
 * recomposeStakeSummary.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer
import java.math.BigDecimal

/** Recomposition callback that redraws the stake summary with the arguments it captured. */
class ValidatorCabinetTabContentStakeSummaryLambda(
    val palette: Palette,
    val totalStake: BigDecimal,
    val selfStake: BigDecimal,
    val delegatedStake: BigDecimal,
    val pendingRewards: BigDecimal,
    val claimableRewards: BigDecimal,
    val onClaim: () -> Unit,
    val dirty: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // totalStake is forwarded as captured, and nothing here checks it against selfStake plus
        // delegatedStake.
        recomposeStakeSummary(
            palette = palette,
            totalStake = totalStake,
            selfStake = selfStake,
            delegatedStake = delegatedStake,
            pendingRewards = pendingRewards,
            claimableRewards = claimableRewards,
            onClaim = onClaim,
            dirty = dirty,
            composer = composer,
            changed = changed
        )
    }
}
