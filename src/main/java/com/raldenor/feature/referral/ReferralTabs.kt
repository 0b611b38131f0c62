/*
 * Draws one Material3 Tab per listed ReferralTab, and each reads selectedTab from the shared State
 * to decide whether it is selected. A click does not change selection locally: it sends
 * ReferralIntent.SelectTab to the view model, which updates ReferralState, and the recomposition
 * that follows moves the selected flag. The class holds no state of its own, and invoke() is a
 * composable, so it must be called from composable content.
 */
package com.raldenor.feature.referral

import android.view.View
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.raldenor.core.designsystem.component.redesign.PNRedesignBadge
import com.raldenor.core.designsystem.component.redesign.PNRedesignBadgedBox
import com.raldenor.core.designsystem.haptic.HapticUtils

// Tabs of the referral screen; each click gives haptic feedback and selects its tab.
class ReferralTabs(
    private val viewModel: ReferralViewModel,
    private val view: View,
    private val hapticFeedback: HapticFeedback,
    private val state: State<ReferralState>
) {
    /**
     * Reading state.value here subscribes this composition to ReferralState, so any state change
     * recomposes every tab.
     */
    @Composable
    operator fun invoke() {
        // Each onClick is remembered with the keys view, hapticFeedback and viewModel, so the same
        // lambda instance survives recompositions until one of those changes. Each tab needs its
        // own remember because each lambda captures a different tab constant.
        Tab(
            selected = state.value.selectedTab == ReferralTab.DASHBOARD,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    // Feedback comes before the intent and fires on every click, including a click
                    // on the tab that is already selected. The view model decides what a repeat
                    // selection does.
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.DASHBOARD))
                }
            },
            text = { Text(AppStrings.dashboardLabel) },
            icon = { Icon(Icons.Default.Home, contentDescription = AppStrings.dashboardLabel) }
        )
        // For example, when selectedTab is PARTNER_KIT, only this Tab gets selected = true and the
        // others get false.
        Tab(
            selected = state.value.selectedTab == ReferralTab.PARTNER_KIT,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.PARTNER_KIT))
                }
            },
            text = { Text(AppStrings.referralPartnerKitLabel) },
            icon = { Icon(Icons.Default.Star, contentDescription = AppStrings.referralPartnerKitLabel) }
        )
        // The order of these Tab calls sets their on-screen order: dashboard, partner kit,
        // network, challenges, earnings, leaderboard, teams.
        Tab(
            selected = state.value.selectedTab == ReferralTab.NETWORK,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.NETWORK))
                }
            },
            text = { Text(AppStrings.networkLabel) },
            icon = { Icon(Icons.Default.Person, contentDescription = AppStrings.networkLabel) }
        )
        // Only this tab wraps its icon in a badged box.
        Tab(
            selected = state.value.selectedTab == ReferralTab.CHALLENGES,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.CHALLENGES))
                }
            },
            text = { Text(AppStrings.referralChallengesTabLabel) },
            icon = {
                PNRedesignBadgedBox(
                    {
                        // The badge shows only for a positive count. For example, 3 unclaimed
                        // challenges shows a badge of 3, while 0 shows a plain icon. The count is
                        // read inside the badge lambda, so it is current on each recomposition.
                        if (state.value.unclaimedChallengesCount > 0) {
                            PNRedesignBadge(state.value.unclaimedChallengesCount)
                        }
                    }
                ) {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = AppStrings.referralChallengesTabLabel
                    )
                }
            }
        )
        // The selection check and the remembered click follow the same pattern as the other tabs,
        // with EARNINGS as the captured constant.
        Tab(
            selected = state.value.selectedTab == ReferralTab.EARNINGS,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.EARNINGS))
                }
            },
            text = { Text(AppStrings.referralEarningsTab) },
            icon = {
                Icon(
                    Icons.Default.AccountBalance,
                    contentDescription = AppStrings.referralEarningsTab
                )
            }
        )
        // The Star icon is shared by partner kit, challenges, leaderboard and teams, so only the
        // text label tells these tabs apart.
        Tab(
            selected = state.value.selectedTab == ReferralTab.LEADERBOARD,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.LEADERBOARD))
                }
            },
            text = { Text(AppStrings.referralLeaderboardLabel) },
            icon = {
                Icon(
                    Icons.Default.Star,
                    contentDescription = AppStrings.referralLeaderboardLabel
                )
            }
        )
        // TEAMS is the last Tab emitted, so it appears at the end of the row.
        Tab(
            selected = state.value.selectedTab == ReferralTab.TEAMS,
            onClick = remember(view, hapticFeedback, viewModel) {
                {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(ReferralIntent.SelectTab(ReferralTab.TEAMS))
                }
            },
            text = { Text(AppStrings.referralTeamsTabLabel) },
            icon = {
                Icon(
                    Icons.Default.Star,
                    contentDescription = AppStrings.referralTeamsTabLabel
                )
            }
        )
    }
}
