package com.raldenor.feature.profile

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.gamification.PNLevelUpDialog
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import kotlinx.coroutines.launch

/**
 * Profile screen with overview, achievements and security tabs.
 * Uses MVI pattern with ProfileViewModel for state management.
 * Supports swipe gesture navigation with HorizontalPager for tab switching.
 */
@Composable
fun ProfileScreen(
    activeRole: String = "provider",
    selfUserId: String? = null,
    onNavigateBack: () -> Unit,
    onNavigateToWalletDetails: () -> Unit = {},
    onNavigateToEditProfile: () -> Unit = {},
    onNavigateToTwoFactor: () -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // Collect state with lifecycle awareness
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Get context for operations that need it
    val context = LocalContext.current

    // Coroutine scope for launching coroutines from event handlers
    val coroutineScope = rememberCoroutineScope()

    // Haptic feedback for clicks
    val (view, haptic) = rememberHapticFeedback()

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. onDispose removes the
    // old one, so it does not outlive the composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Reload profile when screen becomes visible (e.g., after editing profile)
                viewModel.onIntent(ProfileIntent.LoadProfile)
            }
        }
        // A newly added observer is brought up to the owner's current state. If the screen is
        // already resumed, ON_RESUME arrives at once, so the profile loads on first display as
        // well as on every later resume.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // SnackbarHostState for showing errors and success messages
    val snackbarHostState = remember { SnackbarHostState() }

    // Image picker launcher for avatar upload
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri != null) {
            // A null uri means the picker closed without a selection, so no upload is sent.
            viewModel.onIntent(ProfileIntent.UploadAvatar(uri))
        }
    }

    // Define tabs in order
    val tabs = listOf(
        ProfileTab.OVERVIEW to stringResource(R.string.profile_tab_overview),
        ProfileTab.ACHIEVEMENTS to stringResource(R.string.profile_tab_achievements),
        ProfileTab.SECURITY to stringResource(R.string.profile_tab_security),
    )

    // Find initial page based on selected tab
    val initialPage = tabs.indexOfFirst { it.first == state.selectedTab }

    // Pager state - enable user scrolling via swipe gestures
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
    ) { tabs.size }

    // Sync tab selection with pager page changes
    LaunchedEffect(pagerState.settledPage) {
        // Both effects below keep the pager and the selected tab in step. The inequality checks
        // stop them from triggering each other in a loop: a swipe sends SelectTab only for a new
        // tab, and the tab effect then finds the pager already on that page. Only a settled page
        // counts: a page passed on the way to a tab two pages off would select itself and stop
        // the scroll there.
        val newTab = tabs[pagerState.settledPage].first
        if (newTab != state.selectedTab) {
            viewModel.onIntent(ProfileIntent.SelectTab(newTab))
        }
    }

    // Animate pager to page when tab is selected programmatically
    LaunchedEffect(state.selectedTab) {
        // This only scrolls when the selected tab was changed somewhere other than the pager, for
        // example by the view model. If the pager already shows that tab, nothing is animated.
        val targetPage = tabs.indexOfFirst { it.first == state.selectedTab }
        if (targetPage != pagerState.currentPage) {
            pagerState.animateScrollToPage(targetPage)
        }
    }

    // Handle back navigation explicitly
    BackHandler(onBack = onNavigateBack)

    // Handle effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, so effects are collected once for the life of this composition. The
        // collector keeps the context, launcher and callbacks from the first composition.
        viewModel.effects.collect(
            ProfileEffectCollector(
                context = context,
                imagePickerLauncher = imagePickerLauncher,
                view = view,
                hapticFeedback = haptic,
                onNavigateToWalletDetails = onNavigateToWalletDetails,
                scope = coroutineScope,
                snackbarHostState = snackbarHostState,
            ),
        )
    }

    // An error shows in the snackbar and is dismissed once the snackbar closes. Dismissing first
    // would change the key and cancel the snackbar before it appeared.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.onIntent(ProfileIntent.DismissError)
        }
    }

    // Level up celebration dialog
    if (state.showLevelUpDialog) {
        // The dialog needs both the flag and a non-null level. With the flag set but no level,
        // nothing is shown.
        state.newLevel?.let { newLevel ->
            PNLevelUpDialog(
                levelRank = newLevel,
                onDismiss = {
                    viewModel.onIntent(ProfileIntent.DismissLevelUpDialog)
                },
            )
        }
    }

    // The top bar uses the loaded profile's user id and falls back to the selfUserId parameter
    // until a profile is present.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.profile_title),
                selfUserId = state.profile?.userId?.toString() ?: selfUserId,
                onBackClick = {
                    HapticUtils.performClick(view, haptic)
                    onNavigateBack()
                },
                actions = ProfileTopBarActions(
                    view = view,
                    haptic = haptic,
                    onNavigateToEditProfile = onNavigateToEditProfile,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues.sanitizedPaddingValues()),
        ) {
            // Tab navigation
            PNBreadcrumbsBar(
                items = tabs.mapIndexed { index, (tab, title) ->
                    PNRoleBarItem(
                        id = index.toString(),
                        icon = Icons.Filled.Edit,
                        label = title,
                        selected = pagerState.currentPage == index,
                        onClick = {
                            HapticUtils.performClick(view, haptic)
                            coroutineScope.launch {
                                // animateScrollToPage suspends, so it is launched in the
                                // remembered scope. SelectTab is sent right away, without waiting
                                // for the scroll to finish.
                                pagerState.animateScrollToPage(index)
                            }
                            viewModel.onIntent(ProfileIntent.SelectTab(tab))
                        },
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = PNRedesignSpacing.gapXSmall),
                contentPadding = PaddingValues(
                    horizontal = PNRedesignSpacing.gapSmall,
                ),
            )

            // Pager Content for Swipe Navigation
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
            ) { page ->
                ProfileTabPage(
                    page = page,
                    tabs = tabs,
                    activeRole = activeRole,
                    viewModel = viewModel,
                    view = view,
                    haptic = haptic,
                    imagePickerLauncher = imagePickerLauncher,
                    onNavigateToTwoFactor = onNavigateToTwoFactor,
                    state = state,
                )
            }
        }
    }
}
