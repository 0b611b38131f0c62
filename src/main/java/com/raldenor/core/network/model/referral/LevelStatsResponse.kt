/*
 * Groups the per-level statistics list with max_levels, whose declared default is 21.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class LevelStatsResponse(
    @SerializedName("level_stats") val levelStats: List<LevelStatDto>,
    @SerializedName("max_levels") val maxLevels: Int = 21
)
