/*
 * Renders one page of the profile pager. It looks up the tab paired with the page index and
 * composes the matching tab with the current profile state. Each branch reads stateDelegate.value
 * itself, so the page recomposes when that state changes. Each branch also wraps
 * viewModel::onIntent in remember, keyed on the view model.
 */
package com.raldenor.feature.profile

import android.net.Uri
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.feature.profile.tab.AchievementsTab
import com.raldenor.feature.profile.tab.OverviewTab
import com.raldenor.feature.profile.tab.SecurityTab

// Page content of the profile pager, one tab per page.
internal class ProfileScreenPagerContent(val tabs: List<Pair<ProfileTab, String>>, val activeRole: String, val viewModel: ProfileViewModel, val view: View, val hapticFeedback: HapticFeedback, val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, val onNavigateToTwoFactor: () -> Unit, val stateDelegate: State<ProfileState>) {
    @Composable
    fun invoke(pagerScope: PagerScope, page: Int) {
        // tabs[page] throws if page is outside the list. The branch follows the list order, not
        // the index: page 2 composes whatever tab is third. The String half of each pair is
        // ignored here.
        when (tabs[page].first) {
            ProfileTab.OVERVIEW -> {
                val state = stateDelegate.value
                val onIntent = remember(viewModel) { viewModel::onIntent }
                // Keyed on view, haptic handler and launcher, so the click lambda is rebuilt only
                // when one of them changes.
                val onAvatarClick = remember(view, hapticFeedback, imagePickerLauncher) {
                    {
                        HapticUtils.performClick(view, hapticFeedback)
                        // The haptic click comes first, then the picker opens limited to images.
                        // The picked Uri goes to the launcher's own result callback.
                        imagePickerLauncher.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly,
                            ),
                        )
                    }
                }
                OverviewTab(
                    state,
                    activeRole,
                    onIntent,
                    onAvatarClick,
                )
            }
            ProfileTab.ACHIEVEMENTS -> {
                val state = stateDelegate.value
                val onIntent = remember(viewModel) { viewModel::onIntent }
                AchievementsTab(
                    state,
                    onIntent,
                )
            }
            ProfileTab.SECURITY -> {
                val state = stateDelegate.value
                val onIntent = remember(viewModel) { viewModel::onIntent }
                SecurityTab(
                    state,
                    onIntent,
                    onNavigateToTwoFactor,
                )
            }
        }
    }
}
