/*
 * Loads gamification data and the leaderboard through ProfileRepository and writes the results
 * into a MutableStateFlow<ProfileState> shared with the caller. Each load launches its own
 * coroutine on the given scope. Failures are only logged, so earlier state values stay in place.
 * loadGamification makes two repository calls in sequence and then clears isLoading, while
 * loadLeaderboard uses whatever period the state holds when it is launched.
 */
package com.raldenor.feature.profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GamificationSectionDelegate(
    private val state: MutableStateFlow<ProfileState>,
    private val scope: CoroutineScope,
    private val profileRepository: ProfileRepository,
) {
    fun loadGamification() {
        scope.launch {
            try {
                val gamificationResult = profileRepository.getGamificationProfile()
                gamificationResult.fold(
                    onSuccess = { gamification ->
                        state.update {
                            it.copy(
                                xp = gamification.xp,
                                streak = gamification.streak,
                                badges = gamification.badges,
                                dailyGoal = gamification.dailyGoal,
                                recentXP = gamification.recentXP
                            )
                        }
                    },
                    onFailure = { err ->
                        android.util.Log.e(TAG, "Failed to load gamification profile", err)
                    }
                )

                // Runs after the profile call whatever its outcome, so all badges can still load
                // when the profile request fails.
                val badgesResult = profileRepository.getAllBadges()
                badgesResult.fold(
                    onSuccess = { badges ->
                        state.update { it.copy(allBadges = badges) }
                    },
                    onFailure = { err ->
                        android.util.Log.e(TAG, "Failed to load badges", err)
                    }
                )
            } finally {
                // Sits in finally so isLoading clears even if a repository call throws or the
                // coroutine is cancelled.
                state.update { it.copy(isLoading = false) }
            }
        }
    }

    fun loadLeaderboard() {
        scope.launch {
            // For example, WEEKLY becomes "weekly" and ALL_TIME becomes "all_time". The period is
            // read once, before the request.
            val periodStr = state.value.leaderboardPeriod.name.lowercase()
            val leaderboardResult = profileRepository.getLeaderboard(periodStr)
            leaderboardResult.fold(
                onSuccess = { (entries, user) ->
                    state.update {
                        it.copy(
                            leaderboard = entries,
                            myLeaderboardRank = user
                        )
                    }
                },
                onFailure = { err ->
                    android.util.Log.e(TAG, "Failed to load leaderboard for period: $periodStr", err)
                }
            )
        }
    }

    companion object {
        private const val TAG = "GamificationDelegate"
    }
}
