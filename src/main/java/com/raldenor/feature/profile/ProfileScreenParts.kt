package com.raldenor.feature.profile

import android.net.Uri
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.hapticfeedback.HapticFeedback

/** Top-bar actions of the profile screen: the edit-profile button. */
internal fun ProfileTopBarActions(
    view: View,
    haptic: HapticFeedback,
    onNavigateToEditProfile: () -> Unit,
): @Composable RowScope.() -> Unit {
    val action = ProfileEditAction(view, haptic, onNavigateToEditProfile)
    return { with(action) { invoke() } }
}

/** One page of the profile pager: overview, achievements or security. */
@Composable
internal fun PagerScope.ProfileTabPage(
    page: Int,
    tabs: List<Pair<ProfileTab, String>>,
    activeRole: String,
    viewModel: ProfileViewModel,
    view: View,
    haptic: HapticFeedback,
    imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    onNavigateToTwoFactor: () -> Unit,
    state: ProfileState,
) {
    val stateDelegate = rememberUpdatedState(state)
    ProfileScreenPagerContent(
        tabs, activeRole, viewModel, view, haptic, imagePickerLauncher, onNavigateToTwoFactor, stateDelegate,
    ).invoke(this, page)
}
