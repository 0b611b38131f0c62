/*
 * Builds the navigation host from the feature graphs plus a few standalone screens, sized inside
 * the given padding. After it comes a back handler that closes the drawer while it is open. The
 * graph builder is remembered against the values it captures. The role-dependent back and home
 * actions read their State holders only when they fire, so they see current values without a
 * rebuild.
 */
package com.raldenor.app.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.raldenor.app.UnifiedNavBadges
import com.raldenor.app.navigation.graphs.adminGraph
import com.raldenor.app.navigation.graphs.authGraph
import com.raldenor.app.navigation.graphs.cabinetsGraph
import com.raldenor.app.navigation.graphs.dashboardGraph
import com.raldenor.app.navigation.graphs.devicesGraph
import com.raldenor.app.navigation.graphs.onboardingGraph
import com.raldenor.app.navigation.graphs.profileGraph
import com.raldenor.app.navigation.graphs.referralGraph
import com.raldenor.app.navigation.graphs.settingsGraph
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.animation.PNTransitions
import com.raldenor.feature.customercabinet.ExchangeSessionRevision
import com.raldenor.feature.inbox.inboxScreen
import com.raldenor.feature.inbox.notificationCenterScreen
import com.raldenor.feature.settings.UpdateDownloadHandler
import com.raldenor.feature.support.supportGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type taking padding, so an instance can be passed directly as
 * padding-aware content; every input is fixed at construction.
 */
internal class RaldeNorNavHostContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val startDestination: String,
    private val themeMode: ThemeMode,
    private val onThemeModeSelect: (ThemeMode) -> Unit,
    private val navigateToRole: (roleId: String, archetype: NodeMode) -> Unit,
    private val onPostLogin: () -> Unit,
    private val switchToCabinet: (roleId: String) -> Unit,
    private val activeRoleId: String,
    private val selfUserId: String?,
    private val updateDownloadHandler: UpdateDownloadHandler?,
    private val badges: UnifiedNavBadges,
    private val currentRoleIdState: State<String>,
    private val currentBusinessRoleSelectedState: State<Boolean>,
    private val drawerState: DrawerState,
    private val scope: CoroutineScope
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        val fadeSlideIn = PNTransitions.fadeSlideIn
        val fadeSlideOut = PNTransitions.fadeSlideOut
        val popEnter = PNTransitions.popEnter
        val popExit = PNTransitions.popExit

        // Applying the padding and then consuming the same insets keeps descendants that handle
        // window insets from adding that space a second time.
        val contentModifier = modifier
            .padding(innerPadding)
            .consumeWindowInsets(innerPadding)
        // Keyed on every captured value, so a new builder lambda is created only when one of them
        // changes; the State holders count as keys by identity, and modifier, startDestination,
        // drawerState and scope are not captured here.
        val builder: NavGraphBuilder.() -> Unit = remember(
            navController, themeMode, onThemeModeSelect, navigateToRole, onPostLogin,
            switchToCabinet, activeRoleId, selfUserId, updateDownloadHandler, badges,
            currentRoleIdState, currentBusinessRoleSelectedState
        ) {
            {
                onboardingGraph(navController, themeMode, onThemeModeSelect)
                authGraph(navController, navigateToRole, themeMode, onThemeModeSelect) {
                    // When the auth graph invokes this lambda, the revision hook runs first and
                    // the caller's post-login callback second.
                    ExchangeSessionRevision.onPostLogin()
                    onPostLogin()
                }
                dashboardGraph(navController, switchToCabinet, activeRoleId, selfUserId)
                profileGraph(navController, activeRoleId, selfUserId)
                referralGraph(navController)
                settingsGraph(
                    navController,
                    updateDownloadHandler,
                    badges.messengerUnread,
                    badges.notifUnread,
                    selfUserId
                )
                adminGraph(navController)
                cabinetsGraph(
                    navController,
                    switchToCabinet,
                    {
                        // Reads both role State values at the moment back is triggered rather than
                        // when the builder was created, so role changes apply without rebuilding
                        // the graph.
                        handleRoleAwareBack(
                            navController,
                            currentRoleIdState.value,
                            currentBusinessRoleSelectedState.value
                        )
                    },
                    selfUserId
                )
                devicesGraph(navController)
                notificationCenterScreen { navController.popBackStack() }
                inboxScreen(
                    {
                        // Uses the same late read of role state as the cabinets back action;
                        // launchSingleTop on the next two routes avoids stacking a duplicate when
                        // that destination is already on top.
                        navigateToRoleHome(
                            navController,
                            currentRoleIdState.value,
                            currentBusinessRoleSelectedState.value
                        )
                    },
                    { navController.navigate("support") { launchSingleTop = true } },
                    { navController.navigate(Route.ContactDirectory.path) { launchSingleTop = true } },
                    true
                )
                supportGraph(navController, { navController.popBackStack() }, selfUserId)
                composable(Route.About.path) {
                    AboutScreen()
                }
            }
        }

        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = contentModifier,
            enterTransition = fadeSlideIn,
            exitTransition = fadeSlideOut,
            popEnterTransition = popEnter,
            popExitTransition = popExit,
            builder = builder
        )

        // Reading isOpen during composition ties recomposition to the drawer state, keeping the
        // back handler's enabled flag in step with it.
        val isDrawerOpen = drawerState.isOpen

        // close() suspends, so it is launched in the supplied scope; the trailing Unit makes the
        // lambda return Unit instead of the launched Job, matching onBack.
        val onCloseDrawer = remember(scope, drawerState) {
            { scope.launch { drawerState.close() }; Unit }
        }

        // Composed after NavHost, so while enabled this handler gets back presses before
        // navigation does; with the drawer closed, back falls through to the navigation stack.
        BackHandler(enabled = isDrawerOpen, onBack = onCloseDrawer)
    }
}
