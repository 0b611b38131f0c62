package com.raldenor.feature.profile.data

import com.raldenor.core.data.room.entity.CachedGamificationEntity
import com.raldenor.feature.profile.GamificationProfile
import com.raldenor.feature.profile.UserStreak
import com.raldenor.feature.profile.UserXP
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalDateTime
import java.util.UUID

/**
 * Maps a Flow of CachedGamificationEntity to GamificationProfile.
 */
internal class CachedGamificationFlow(
    private val upstream: Flow<CachedGamificationEntity?>
) : Flow<GamificationProfile?> {
    /**
     * Cold flow: every collect re-collects upstream and maps each row afresh. A null entity is
     * emitted as null, not skipped.
     */
    override suspend fun collect(collector: FlowCollector<GamificationProfile?>) {
        // Both ids are UUID(0, 0), and both timestamps come from the clock at mapping time, so
        // re-emitting one row gives new values. Badges, daily goal and recent XP are always empty or
        // null.
        upstream.collect { entity ->
            collector.emit(
                entity?.let { e ->
                    GamificationProfile(
                        xp = UserXP(
                            userId = UUID(0, 0),
                            totalXP = e.totalXP.toLong(),
                            currentLevel = e.currentLevel,
                            xpToNextLevel = e.xpForNextLevel,
                            updatedAt = LocalDateTime.now()
                        ),
                        streak = UserStreak(
                            userId = UUID(0, 0),
                            currentStreak = e.currentStreak,
                            longestStreak = e.longestStreak,
                            lastActivityDate = null,
                            updatedAt = LocalDateTime.now()
                        ),
                        badges = emptyList(),
                        dailyGoal = null,
                        recentXP = emptyList()
                    )
                }
            )
        }
    }
}
