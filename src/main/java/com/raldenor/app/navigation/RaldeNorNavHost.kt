/*
 * Builds the app's navigation shell around one NavHostController. RaldeNorNavHost reads the
 * current back-stack entry and derives from it the route, role id, authorization and admin flags,
 * and the tablet flag. It then places MainContent beside a navigation rail, inside a modal drawer,
 * or in a plain box. MainContent provides the global top controls through a composition local and
 * fills a Scaffold with TopBarContent, BottomBarContent and NavHostContent. Route predicates such
 * as isAuthorizedRoute, isTopLevelRoute and hasCustomTopBar decide which chrome shows, and the
 * helper navigators hold the back-stack rules for tabs, role homes and Back.
 */
package com.raldenor.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.raldenor.app.UnifiedNavBadges
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNDrawerMenu
import com.raldenor.core.designsystem.component.PNGlobalTopControlsState
import com.raldenor.core.designsystem.component.PNThemeMode
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.PNTopBarBadges
import com.raldenor.core.designsystem.component.LocalPNGlobalTopControls
import com.raldenor.core.designsystem.component.redesign.PNJadePlate
import com.raldenor.core.designsystem.component.redesign.PNJadePlateInk
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.inbox.navigateToInboxSupport
import com.raldenor.feature.settings.UpdateDownloadHandler
import com.raldenor.core.common.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

// Top-level navigation tabs
val appNavItems = listOf(
    AppNavItem.Exchange,
    AppNavItem.Dashboard,
    AppNavItem.Marketplace,
    AppNavItem.Wallet,
    AppNavItem.Inbox,
    AppNavItem.Profile,
)

private const val NAV_TAG = "RaldeNorNav"

/**
 * Draws the Exchange entry as a jade plate of the given height holding an icon, a label of up to
 * two lines and, when selected, a 24 by 2 dp underline. The whole plate is one merged
 * accessibility node with role Tab and a selected state. The click handler sits on the plate, so a
 * tap anywhere on it counts.
 */
@Composable
internal fun PinnedExchangeItem(
    label: String,
    isSelected: Boolean,
    height: Dp,
    onClick: () -> Unit,
) {
    // The ink is fully opaque when selected and drops to 85% alpha otherwise; the same tint feeds
    // the icon, the label and the underline, so all three dim together.
    val tint = PNJadePlateInk.copy(alpha = if (isSelected) 1f else 0.85f)
    // Wider plate when the user has a large font scale
    val itemWidth = if (LocalDensity.current.fontScale > 1.3f) 144.dp else 96.dp
    // mergeDescendants folds the icon and text into a single node described by the label, so the
    // icon below passes a null description to avoid reading the label twice.
    PNJadePlate(
        Modifier
            .width(itemWidth)
            .height(height)
            .testTag("nav_exchange_orders")
            .semantics(mergeDescendants = true) {
                contentDescription = label
                role = Role.Tab
                selected = isSelected
            }
            .clickable(onClick = onClick),
        PaddingValues(0.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Outlined.SwapHoriz,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = tint,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The label wraps to at most two centred lines, and the 4 dp side padding keeps it off
            // the plate edges at the narrow 96 dp width.
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = tint,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                softWrap = true,
                maxLines = 2,
                style = PNRedesignTypography.hint,
            )
            // The underline exists only when selected, so an unselected plate's column is 5 dp
            // shorter (3 dp padding plus 2 dp bar) and the centred content sits slightly lower.
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .padding(top = 3.dp)
                        .width(24.dp)
                        .height(2.dp)
                        .background(tint),
                )
            }
        }
    }
}

/**
 * Maps the stored theme setting onto the design-system enum one to one. The when has no else
 * branch, so it must name every value, and a value added to either enum stops compilation until
 * both mappings cover it.
 */
private fun ThemeMode.toPNThemeMode(): PNThemeMode = when (this) {
    ThemeMode.SYSTEM -> PNThemeMode.SYSTEM
    ThemeMode.LIGHT -> PNThemeMode.LIGHT
    ThemeMode.DARK -> PNThemeMode.DARK
}

/**
 * Inverse of toPNThemeMode, used when the drawer or the global controls report a theme choice back
 * to the caller.
 */
private fun PNThemeMode.toThemeMode(): ThemeMode = when (this) {
    PNThemeMode.SYSTEM -> ThemeMode.SYSTEM
    PNThemeMode.LIGHT -> ThemeMode.LIGHT
    PNThemeMode.DARK -> ThemeMode.DARK
}

/**
 * Decides what Back does on a sub-screen. It reads the route of the entry beneath the current one
 * and lets RoleNavigation.backTarget choose between popping to that entry and jumping to the role
 * home. The previous route's authorization flag is computed here and passed in together with the
 * role id and the business flag.
 */
internal fun handleRoleAwareBack(
    navController: NavHostController,
    selectedRoleId: String,
    businessRoleSelected: Boolean = true,
) {
    // This is null when the current entry is the only one on the stack; backTarget then receives
    // null, and isAuthorizedRoute(null) is false.
    val previousRoute = navController.previousBackStackEntry?.destination?.route
    when (
        RoleNavigation.backTarget(
            previousRoute,
            isAuthorizedRoute(previousRoute),
            selectedRoleId,
            businessRoleSelected,
        )
    ) {
        RoleNavigation.BackTarget.PreviousEntry -> navController.popBackStack()
        // This uses the same role id and business flag that the decision was made with, so the
        // home reached matches the one backTarget considered.
        RoleNavigation.BackTarget.RoleHome -> navigateToRoleHome(navController, selectedRoleId, businessRoleSelected)
    }
}

/**
 * Navigates to the exchange orders tab, reusing the top entry and restoring saved tab state, then
 * stores a fresh request number on that entry's SavedStateHandle. Because launchSingleTop can make
 * the navigate call a no-op when exchange is already on top, the counter is the only thing that
 * changes on a repeated tap.
 */
fun NavHostController.openExchangeSimple() {
    navigate(Route.ExchangeOrders.path) {
        launchSingleTop = true
        restoreState = true
    }

    // Bump the entry-request counter on the exchange entry so every
    // "Exchange" navigation request, including repeated clicks, gets a new value.
    val exchangeEntry = currentBackStackEntry ?: return
    // A stamp is written only when the entry now on top is the exchange route, so the counter
    // never lands in another screen's SavedStateHandle.
    if (exchangeEntry.destination.route != Route.ExchangeOrders.path) return
    // The counter starts at 1 when the key is absent and otherwise grows by one. At Long.MAX_VALUE
    // it wraps to 1 instead of overflowing. Example: a stored 7 becomes 8, and no stored value
    // becomes 1.
    val requestId = exchangeEntry.savedStateHandle
        .get<Long>("exchange_simple_entry_request")
        ?.let { previous ->
            if (previous == Long.MAX_VALUE) 1L else previous + 1L
        }
        ?: 1L
    exchangeEntry.savedStateHandle["exchange_simple_entry_request"] = requestId
}

/**
 * Root composable of the navigation shell. It takes the controller, badges, theme and callbacks
 * from the caller. It owns the drawer state, a coroutine scope and the saveable selected role id,
 * and it recomputes every other flag from the current back-stack entry on each recomposition.
 */
@Composable
fun RaldeNorNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    updateDownloadHandler: UpdateDownloadHandler? = null,
    startDestination: String = Route.Onboarding.path,
    navigationEvents: Flow<String> = emptyFlow(),
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    badges: UnifiedNavBadges = UnifiedNavBadges(),
    selfUserId: String? = null,
    onThemeClick: () -> Unit = {},
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onRefreshBadges: (isAdmin: Boolean) -> Unit = {},
    onPostLogin: () -> Unit = {},
) {
    // Semantic colours are read once here and handed down to the rail and to MainContent.
    val semantic = PNSemanticTheme.colors

    // Deep links / notification taps can fire from any screen; collect them
    // once at the NavHost level and route via navController.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it never restarts. The collector and the flow stay as
        // they were at first composition, even if the caller later passes a different
        // navigationEvents or navController.
        navigationEvents.collect(RaldeNorNavRouteCollector(navController))
    }

    // hiltViewModel scopes this to the current ViewModelStoreOwner, so the role view model
    // outlives recomposition and configuration change.
    val roleSwitchViewModel: RoleSwitchViewModel = hiltViewModel()
    // The value starts as false until the flow emits, and collection pauses while the lifecycle is
    // below STARTED.
    val businessRoleSelectedState = roleSwitchViewModel.businessRoleSelected.collectAsStateWithLifecycle(initialValue = false)
    // This is wrapped in rememberUpdatedState so the remembered navigation lambdas below read the
    // latest business flag, not the one captured when they were created.
    val currentBusinessRoleSelected by rememberUpdatedState(businessRoleSelectedState.value)
    // The role id is saved across configuration change and process recreation; "provider" applies
    // only until a route or a role switch sets another id.
    var selectedRoleId by rememberSaveable { mutableStateOf("provider") }

    // Switch the active role, remember it, then navigate to the role's route.
    val setCurrentUserActiveRole: (String, NodeMode) -> Unit =
        remember(roleSwitchViewModel, navController) {
            { route, mode ->
                roleSwitchViewModel.switchRole(mode)
                // The role id is taken from the target route, so the selected role follows the
                // navigation even before the back-stack observer catches up.
                selectedRoleId = RoleNavigation.roleIdForRoute(route)
                navController.navigate(route) {
                    launchSingleTop = true
                    // This pops back to role selection, saving its state, so the chosen role's
                    // route sits directly above role selection.
                    popUpTo(Route.RoleSelection.path) { saveState = true }
                }
            }
        }

    // Passed to the graph as onRoleSelection. It switches to a cabinet route without calling the
    // view model and clears everything above the graph's start destination, so cabinets never pile
    // up on each other.
    val onCabinetSwitch: (String) -> Unit =
        remember(navController) {
            { route ->
                selectedRoleId = RoleNavigation.roleIdForRoute(route)
                navController.navigate(route) {
                    launchSingleTop = true
                    // inclusive = false keeps the start destination on the stack. With no
                    // saveState here, the state of the popped screens is discarded.
                    popUpTo(navController.graph.startDestinationId) { inclusive = false }
                }
            }
        }
    // This is observed as state, so every back-stack change recomposes this function and
    // recomputes all the derived values below.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Only the top-level routes (the dashboard and the cabinets) set the role. On any other route
    // the saved id is kept. Example: on a cabinet route the id comes from roleIdForRoute, while on
    // the settings route it stays at selectedRoleId.
    val currentRoleId = currentRoute
        ?.takeIf(::isTopLevelRoute)
        ?.let(RoleNavigation::roleIdForRoute)
        ?: selectedRoleId
    // Writes the derived id back into saveable state so it survives leaving the top-level route;
    // being keyed on the id, it runs only when the id changes.
    LaunchedEffect(currentRoleId) { selectedRoleId = currentRoleId }
    // This is read by navigateToTopLevel, which is remembered only on navController and would
    // otherwise keep the first role id it saw.
    val latestSelectedRoleId by rememberUpdatedState(currentRoleId)
    val isAuthorized = isAuthorizedRoute(currentRoute)
    // Admin mode is inferred purely from an "admin" route prefix and decides which kind of badge
    // refresh is requested.
    val isAdmin = currentRoute?.startsWith("admin") == true

    val previousBackStackEntry = navController.previousBackStackEntry
    // Back is offered only on non-top-level routes with an entry beneath them. Top-level routes
    // get the menu button or nothing instead (see TopBarContent).
    val showBackButton = previousBackStackEntry != null && !isTopLevelRoute(currentRoute)

    val lifecycleOwner = LocalLifecycleOwner.current

    // Poll unread badges every 30s while the user is on an authorized route.
    LaunchedEffect(isAuthorized, isAdmin) {
        // The effect restarts whenever isAuthorized or isAdmin changes, which cancels the old
        // loop. It refreshes once at once and then every 30 000 ms. When the route is not
        // authorized, the effect ends without polling.
        if (isAuthorized) {
            onRefreshBadges(isAdmin)
            while (true) {
                delay(30_000)
                onRefreshBadges(isAdmin)
            }
        }
    }

    // Refresh immediately on navigation
    LaunchedEffect(currentRoute) {
        // A route change that also flips isAuthorized or isAdmin starts this effect and the
        // polling effect together, so onRefreshBadges can run twice in a row.
        if (isAuthorized && currentRoute != null) {
            onRefreshBadges(isAdmin)
        }
    }

    // Refresh badges on lifecycle ON_RESUME, when the user returns to the app.
    DisposableEffect(lifecycleOwner, isAuthorized, isAdmin) {
        // The observer is re-registered when the owner or either flag changes, so it always reads
        // the flags as they were at registration. DisposableEffect runs onDispose for the old
        // observer before adding the new one.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && isAuthorized) {
                onRefreshBadges(isAdmin)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // This scope is tied to this composition and is used by the drawer and top-bar callbacks,
    // because opening and closing the drawer are suspend calls.
    val scope = rememberCoroutineScope()

    // Close drawer when navigation occurs
    LaunchedEffect(currentRoute) {
        // Closing is an animated suspend call. A newer route change cancels it and runs the effect
        // again.
        if (drawerState.isOpen) {
            drawerState.close()
        }
    }

    // Detect tablet/large screen for NavigationRail
    val configuration = LocalConfiguration.current
    // A width of 600 dp is the tablet threshold. It is re-evaluated whenever the configuration
    // changes, for example on rotation.
    val isTablet = configuration.screenWidthDp >= 600
    // This section key drives highlighting in the rail and the bottom bar and is compared against
    // AppNavItem.route.
    val selectedNavItem = RoleNavigation.navSectionFor(currentRoute)

    // Remembered only on navController, so it reads the role id and business flag through their
    // updated-state delegates. Exchange goes through openExchangeSimple, Dashboard through
    // navigateToRoleHome, and every other tab through navigateToTopLevelTab.
    val navigateToTopLevel: (String) -> Unit = remember(navController) {
        { route ->
            when {
                route == Route.ExchangeOrders.path -> navController.openExchangeSimple()
                route == Route.Dashboard.path -> navigateToRoleHome(navController, latestSelectedRoleId, currentBusinessRoleSelected)
                else -> navigateToTopLevelTab(navController, route, latestSelectedRoleId, currentBusinessRoleSelected)
            }
        }
    }

    // AMM proof routes render without the navigation rail or drawer; the flag
    // is also passed on to MainContent for the Scaffold bars.
    val isAmmProofRoute = currentRoute?.startsWith(Route.AmmProof.path) == true

    // Global theme / settings controls are shown on authorized routes and on
    // role selection.
    val globalTopControlsEnabled = isAuthorized || currentRoute == Route.RoleSelection.path

    // The Row puts the rail, when present, beside the main content, and the main content takes the
    // remaining width through weight(1f).
    Row(modifier = Modifier.fillMaxSize()) {
        // NavigationRail for tablet/large screens (authorized routes only)
        if (isTablet && isAuthorized && !isAmmProofRoute) {
            // The rail items are vertically centred by the equal-weight spacers above and below
            // them.
            NavigationRail(
                containerColor = semantic.surface,
            ) {
                Spacer(modifier = Modifier.weight(1f))
                // An item is selected when the current section equals its route; a click goes
                // through navigateToTopLevel, so the Exchange item also bumps the entry counter.
                appNavItems.forEach { item ->
                    val navItemLabel = stringResource(item.labelRes)
                    NavigationRailItem(
                        selected = selectedNavItem == item.route,
                        onClick = { navigateToTopLevel(item.route) },
                        icon = { NavRailItemIcon(item = item, contentDescription = navItemLabel) },
                        // Expose the tab label to accessibility services.
                        modifier = Modifier.semantics { this.contentDescription = navItemLabel },
                        label = { NavRailItemLabel(navItemLabel) },
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }
        }

        // On phones, authorized routes get the modal drawer; tablets, pre-login screens and AMM
        // proof routes fall through to the plain Box below.
        if (isAuthorized && !isAmmProofRoute && !isTablet) {
            // Drawer gestures only on sub-screens that use the default top bar.
            val drawerGesturesEnabled = isAuthorized
                && !isTopLevelRoute(currentRoute)
                && !currentRoute.hasCustomTopBar()

            // MainContent receives exactly the same arguments here as in the else branch, so the
            // only difference between the two layouts is the surrounding drawer.
            ModalNavigationDrawer(
                drawerContent = {
                    DrawerContent(
                        badges = badges,
                        themeMode = themeMode,
                        scope = scope,
                        drawerState = drawerState,
                        navController = navController,
                        currentRoute = currentRoute,
                        onThemeModeSelect = onThemeModeSelect,
                        selfUserId = selfUserId,
                    )
                },
                modifier = Modifier.weight(1f),
                drawerState = drawerState,
                gesturesEnabled = drawerGesturesEnabled,
            ) {
                MainContent(
                    globalTopControlsEnabled = globalTopControlsEnabled,
                    themeMode = themeMode,
                    onThemeClick = onThemeClick,
                    currentRoute = currentRoute,
                    navController = navController,
                    semantic = semantic,
                    isAuthorized = isAuthorized,
                    showBackButton = showBackButton,
                    currentRoleId = currentRoleId,
                    currentBusinessRoleSelected = currentBusinessRoleSelected,
                    isTablet = isTablet,
                    scope = scope,
                    drawerState = drawerState,
                    badges = badges,
                    selfUserId = selfUserId,
                    isAmmProofRoute = isAmmProofRoute,
                    selectedNavItem = selectedNavItem,
                    onNavItemClick = navigateToTopLevel,
                    modifier = modifier,
                    startDestination = startDestination,
                    onThemeModeSelect = onThemeModeSelect,
                    onCabinetSwitch = onCabinetSwitch,
                    onPostLogin = onPostLogin,
                    setCurrentUserActiveRole = setCurrentUserActiveRole,
                    updateDownloadHandler = updateDownloadHandler,
                    latestSelectedRoleId = latestSelectedRoleId,
                )
            }
        } else {
            // With weight(1f) the box fills whatever width the rail leaves, or the full width when
            // there is no rail.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                MainContent(
                    globalTopControlsEnabled = globalTopControlsEnabled,
                    themeMode = themeMode,
                    onThemeClick = onThemeClick,
                    currentRoute = currentRoute,
                    navController = navController,
                    semantic = semantic,
                    isAuthorized = isAuthorized,
                    showBackButton = showBackButton,
                    currentRoleId = currentRoleId,
                    currentBusinessRoleSelected = currentBusinessRoleSelected,
                    isTablet = isTablet,
                    scope = scope,
                    drawerState = drawerState,
                    badges = badges,
                    selfUserId = selfUserId,
                    isAmmProofRoute = isAmmProofRoute,
                    selectedNavItem = selectedNavItem,
                    onNavItemClick = navigateToTopLevel,
                    modifier = modifier,
                    startDestination = startDestination,
                    onThemeModeSelect = onThemeModeSelect,
                    onCabinetSwitch = onCabinetSwitch,
                    onPostLogin = onPostLogin,
                    setCurrentUserActiveRole = setCurrentUserActiveRole,
                    updateDownloadHandler = updateDownloadHandler,
                    latestSelectedRoleId = latestSelectedRoleId,
                )
            }
        }
    }
}

/**
 * Brings the user to the home for the given role. It does nothing if that home is already current
 * and pops back to it if it is on the stack. Otherwise it navigates to it after clearing down to
 * the graph start. Example: from wallet with the home beneath it, popBackStack(home, false)
 * removes wallet and keeps home.
 */
internal fun navigateToRoleHome(
    navController: NavHostController,
    roleId: String,
    businessRoleSelected: Boolean = true,
) {
    val home = RoleNavigation.homeForSelection(roleId, businessRoleSelected)
    val currentRoute = navController.currentBackStackEntry?.destination?.route
    // This avoids a pop or a navigate that would rebuild the screen already showing.
    if (currentRoute == home) return
    // With inclusive false, the home stays on top after the pop. The call returns true only when
    // home was found and popped to, which ends the function.
    if (navController.popBackStack(home, false)) return

    // Fallback when the home route is not on the back stack.
    navController.navigate(home) {
        // findStartDestination resolves nested graphs down to their actual start destination id
        // before popping.
        popUpTo(navController.graph.findStartDestination().id) { inclusive = false }
        launchSingleTop = true
    }
}

/**
 * Switches tabs with saved back stacks. It pops to the role's anchor, saving the state of the
 * popped screens, then navigates with restoreState, so a tab visited earlier comes back as it was
 * left.
 */
private fun navigateToTopLevelTab(
    navController: NavHostController,
    route: String,
    roleId: String,
    businessRoleSelected: Boolean = true,
) {
    val homeRoute = RoleNavigation.tabAnchorForSelection(roleId, businessRoleSelected)
    // Save tab screen state in the role's anchor entry (or the graph start
    // destination if the anchor is not on the back stack) and restore it on return.
    val anchorDestinationId = runCatching {
        // getBackStackEntry throws IllegalArgumentException when the route is not on the stack;
        // runCatching turns that into the start-destination fallback.
        navController.getBackStackEntry(homeRoute).destination.id
    }.getOrElse { navController.graph.findStartDestination().id }
    navController.navigate(route) {
        // Popping by id keeps the anchor itself. saveState stores the popped stack under that
        // anchor, so restoreState can bring it back only when a later navigation pops to the same
        // anchor.
        popUpTo(anchorDestinationId) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Returns true for routes whose screens draw their own header. For those routes TopBarContent
 * draws nothing and drawer gestures stay off. The list mixes exact matches with prefix matches,
 * and the prefix checks also catch routes that carry arguments after the base path.
 */
private fun String?.hasCustomTopBar(): Boolean {
    // A null or blank route, such as before the graph has a current entry, counts as having no
    // custom bar.
    if (isNullOrBlank()) return false
    // Routes that hide the default top bar and render their own header chrome.
    val isProfile = this == Route.Profile.path
    val hasOwnTopBar = this == Route.ReferralMemGuard.path ||
        isProfile ||
        startsWith(Route.WalletDetail.path) ||
        isAmmProofRoute(this) ||
        startsWith(Route.NetworkProvider.path) ||
        startsWith(Route.MyDevices.path) ||
        startsWith("device_detail/") ||
        startsWith("device_pairing") ||
        startsWith("support") ||
        startsWith("inbox") ||
        this == Route.NotificationCenter.path ||
        this == Route.ContactDirectory.path ||
        startsWith("private_vm/") ||
        startsWith("transfer_history") ||
        this == Route.CustomerProxy.path ||
        this == Route.ProviderMiningStats.path ||
        this == Route.ProviderWithdraw.path ||
        startsWith(Route.Marketplace.path) ||
        startsWith(Route.Topup.path) ||
        this == Route.InvestorMarket.path ||
        this == Route.Arbitrage.path ||
        this == Route.ExchangeOrders.path ||
        this == Route.Settings.path ||
        startsWith(Route.NetworkInfo.path) ||
        startsWith(Route.StreakInfo.path) ||
        startsWith(Route.RankInfo.path) ||
        startsWith(Route.BonusInfo.path) ||
        startsWith(Route.VsNetworkInfo.path) ||
        startsWith(Route.MultipliersInfo.path)

    return hasOwnTopBar
}

/**
 * A prefix match, so AMM proof routes with any suffix are covered.
 */
private fun isAmmProofRoute(route: String?): Boolean =
    route?.startsWith(Route.AmmProof.path) == true

/**
 * Works as a deny-list: every non-blank route counts as authorized unless it starts with a
 * pre-login prefix or role selection. A new pre-login route must be added here; otherwise it gets
 * badge polling, the drawer and the default top bar.
 */
private fun isAuthorizedRoute(route: String?): Boolean =
    when {
        route.isNullOrBlank() -> false
        route.startsWith(Route.Onboarding.path) -> false
        route.startsWith(Route.Login.path) -> false
        route.startsWith(Route.Register.path) -> false
        route.startsWith(Route.ForgotPassword.path) -> false
        // Role selection counts as unauthorized, which is why globalTopControlsEnabled adds it
        // back explicitly.
        route.startsWith(Route.RoleSelection.path) -> false
        route.startsWith("two_factor_verify") -> false
        else -> true
    }

/**
 * Exact match on the dashboard and the five cabinet routes, so a route with arguments or a query
 * suffix never matches. These routes show no default top bar, no back button and no drawer
 * gestures, and they are the only ones that set the current role id.
 */
private fun isTopLevelRoute(route: String?): Boolean {
    if (route.isNullOrBlank()) return false

    if (
        route == Route.Dashboard.path ||
        route == Route.CustomerCabinet.path ||
        route == Route.InvestorCabinet.path ||
        route == Route.AdvertiserCabinet.path ||
        route == Route.ValidatorCabinet.path ||
        route == Route.AgentCabinet.path
    ) return true

    return false
}

@Composable
private fun navTitle(route: String?): String = routeTitle(route)

/**
 * The first matching branch wins. Blank routes, and any route no branch matches, get the generic
 * app title.
 */
@Composable
private fun routeTitle(route: String?): String = when {
    route.isNullOrBlank() -> stringResource(R.string.nav_title_app)
    route == Route.Dashboard.path -> stringResource(R.string.nav_title_dashboard)
    route == Route.CustomerCabinet.path -> stringResource(R.string.nav_title_customer_cabinet)
    route == Route.InvestorCabinet.path -> stringResource(R.string.nav_title_investor_cabinet)
    route == Route.AdvertiserCabinet.path -> stringResource(R.string.nav_title_advertiser_cabinet)
    route == Route.ValidatorCabinet.path -> stringResource(R.string.nav_title_validator_cabinet)
    route == Route.AgentCabinet.path -> stringResource(R.string.nav_title_agent_cabinet)
    route == Route.Profile.path -> stringResource(R.string.nav_title_profile)
    route.startsWith(Route.EditProfile.path) -> stringResource(R.string.nav_title_edit_profile)
    route.startsWith(Route.Wallet.path) -> stringResource(R.string.nav_title_wallet)
    route.startsWith(Route.WalletDetail.path) -> stringResource(R.string.nav_title_wallet)
    route.startsWith(Route.TokenInfo.path) -> stringResource(R.string.nav_title_token)
    route == Route.Settings.path -> stringResource(R.string.nav_title_settings)
    route == Route.About.path -> stringResource(R.string.nav_title_about)
    route.startsWith(Route.Schedule.path) -> stringResource(R.string.nav_title_schedule)
    route.startsWith(Route.TwoFactor.path) -> stringResource(R.string.nav_title_two_factor)
    route.startsWith(Route.Referral.path) -> stringResource(R.string.nav_title_referral)
    route.startsWith(Route.ResourceAllocation.path) -> stringResource(R.string.nav_title_resource_allocation)
    route.startsWith(Route.PersonalServer.path) -> stringResource(R.string.nav_title_personal_server)
    route.startsWith(Route.NetworkProvider.path) -> stringResource(R.string.nav_title_network_provider)
    route.startsWith(Route.Marketplace.path) -> stringResource(R.string.nav_title_marketplace)
    route.startsWith(Route.Topup.path) -> stringResource(R.string.nav_title_topup)
    route.startsWith(Route.Inbox.path) -> stringResource(R.string.nav_title_messenger)
    route.startsWith("support") -> stringResource(R.string.nav_title_support)
    route.startsWith("admin") -> stringResource(R.string.nav_title_admin)
    route.startsWith(Route.StreakInfo.path) -> stringResource(R.string.nav_title_streak)
    route.startsWith(Route.RankInfo.path) -> stringResource(R.string.nav_title_rank)
    route.startsWith(Route.NetworkInfo.path) -> stringResource(R.string.nav_title_network)
    route.startsWith(Route.BonusInfo.path) -> stringResource(R.string.nav_title_bonus)
    route.startsWith(Route.VsNetworkInfo.path) -> stringResource(R.string.nav_title_vs_network)
    route.startsWith(Route.MultipliersInfo.path) -> stringResource(R.string.nav_title_multipliers)
    else -> stringResource(R.string.nav_title_app)
}

/**
 * Builds the drawer menu. It maps the three unread counts into design-system badges and gives each
 * entry a handler that starts the drawer's close animation in scope and navigates straight away,
 * without waiting for the drawer to finish closing.
 */
@Composable
private fun DrawerContent(
    badges: UnifiedNavBadges,
    themeMode: ThemeMode,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    currentRoute: String?,
    onThemeModeSelect: (ThemeMode) -> Unit,
    selfUserId: String?,
) {
    // Read versionName from the installed package at runtime.
    val ctx = LocalContext.current
    // The version is looked up once per composition. A lookup exception or a null versionName
    // falls back to an empty string instead of failing the drawer.
    val appVersionStr = remember {
        try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    PNDrawerMenu(
        badges = PNTopBarBadges(
            inboxUnread = badges.messengerUnread,
            supportUnread = badges.supportUnread,
            notifUnread = badges.notifUnread,
        ),
        onNotificationsClick = {
            scope.launch { drawerState.close() }
            navController.navigate(Route.NotificationCenter.path) { launchSingleTop = true }
        },
        onSupportClick = {
            scope.launch { drawerState.close() }
            navController.navigateToInboxSupport()
        },
        onRoleSwitchClick = {
            scope.launch { drawerState.close() }
            navController.navigate(Route.RoleSelection.path) {
                // Role selection replaces everything above the graph start, saving that stack's
                // state so it can be restored later.
                launchSingleTop = true
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            }
        },
        onLanguageClick = {
            scope.launch { drawerState.close() }
            if (currentRoute != Route.Settings.path) {
                // Language settings live on the Settings screen, so no navigation happens when
                // that screen is already current.
                navController.navigate(Route.Settings.path) { launchSingleTop = true }
            }
        },
        themeMode = themeMode.toPNThemeMode(),
        onThemeModeSelect = { selected ->
            scope.launch { drawerState.close() }
            onThemeModeSelect(selected.toThemeMode())
        },
        onSettingsClick = {
            scope.launch { drawerState.close() }
            navController.navigate(Route.Settings.path) { launchSingleTop = true }
        },
        onAboutClick = {
            scope.launch { drawerState.close() }
            navController.navigate(Route.About.path) { launchSingleTop = true }
        },
        appVersion = appVersionStr,
        selfUserId = selfUserId,
    )
}

/**
 * Assembles the single Scaffold used by every screen and provides LocalPNGlobalTopControls to
 * everything inside it, including the graph's screens. It holds no state of its own; it only
 * forwards what RaldeNorNavHost computed.
 */
@Composable
private fun MainContent(
    globalTopControlsEnabled: Boolean,
    themeMode: ThemeMode,
    onThemeClick: () -> Unit,
    currentRoute: String?,
    navController: NavHostController,
    semantic: PNSemanticColors,
    isAuthorized: Boolean,
    showBackButton: Boolean,
    currentRoleId: String,
    currentBusinessRoleSelected: Boolean,
    isTablet: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    badges: UnifiedNavBadges,
    selfUserId: String?,
    isAmmProofRoute: Boolean,
    selectedNavItem: String?,
    onNavItemClick: (String) -> Unit,
    modifier: Modifier,
    startDestination: String,
    onThemeModeSelect: (ThemeMode) -> Unit,
    onCabinetSwitch: (String) -> Unit,
    onPostLogin: () -> Unit,
    setCurrentUserActiveRole: (String, NodeMode) -> Unit,
    updateDownloadHandler: UpdateDownloadHandler?,
    latestSelectedRoleId: String,
) {
    // A new controls state is built on each recomposition. Its language action opens Settings
    // unless that screen is already current.
    CompositionLocalProvider(
        LocalPNGlobalTopControls provides PNGlobalTopControlsState(
            enabled = globalTopControlsEnabled,
            themeMode = themeMode.toPNThemeMode(),
            onThemeClick = onThemeClick,
            onLanguageClick = {
                if (currentRoute != Route.Settings.path) {
                    navController.navigate(Route.Settings.path) { launchSingleTop = true }
                }
            },
        ),
    ) {
        // The Scaffold's insets reach the graph as innerPadding, so screen content is laid out
        // clear of the top and bottom bars.
        Scaffold(
            containerColor = semantic.canvas,
            contentColor = semantic.textPrimary,
            topBar = {
                TopBarContent(
                    isAuthorized = isAuthorized,
                    currentRoute = currentRoute,
                    showBackButton = showBackButton,
                    navController = navController,
                    currentRoleId = currentRoleId,
                    currentBusinessRoleSelected = currentBusinessRoleSelected,
                    isTablet = isTablet,
                    scope = scope,
                    drawerState = drawerState,
                    badges = badges,
                    selfUserId = selfUserId,
                )
            },
            bottomBar = {
                BottomBarContent(
                    isTablet = isTablet,
                    isAuthorized = isAuthorized,
                    isAmmProofRoute = isAmmProofRoute,
                    semantic = semantic,
                    selectedNavItem = selectedNavItem,
                    onNavItemClick = onNavItemClick,
                )
            },
        ) { innerPadding ->
            NavHostContent(
                innerPadding = innerPadding,
                modifier = modifier,
                navController = navController,
                startDestination = startDestination,
                themeMode = themeMode,
                onThemeModeSelect = onThemeModeSelect,
                onRoleSelection = onCabinetSwitch,
                onPostLogin = onPostLogin,
                setCurrentUserActiveRole = setCurrentUserActiveRole,
                selectedRoleId = latestSelectedRoleId,
                selfUserId = selfUserId,
                updateDownloadHandler = updateDownloadHandler,
                badges = badges,
                currentRoleId = currentRoleId,
                currentBusinessRoleSelected = currentBusinessRoleSelected,
                drawerState = drawerState,
                drawerScope = scope,
            )
        }
    }
}

/**
 * Default top bar for authorized sub-screens: the route title with a role-aware back button, or on
 * phones a menu button (badged while anything is unread) that opens the drawer. Pre-login screens,
 * the dashboard and role cabinets, and routes listed in hasCustomTopBar draw their own header.
 */
@Composable
private fun TopBarContent(
    isAuthorized: Boolean,
    currentRoute: String?,
    showBackButton: Boolean,
    navController: NavHostController,
    currentRoleId: String,
    currentBusinessRoleSelected: Boolean,
    isTablet: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    badges: UnifiedNavBadges,
    selfUserId: String?,
) {
    // Returning early leaves the Scaffold's top slot empty, so the screen's own header, or none,
    // takes its place.
    if (!isAuthorized || isTopLevelRoute(currentRoute) || currentRoute.hasCustomTopBar()) return
    // One total drives a plain dot: any unread message, support item or notification shows the
    // badge, but no number is shown. Example: 0 + 2 + 0 gives 2, and the dot appears.
    val unread = badges.messengerUnread + badges.supportUnread + badges.notifUnread
    PNTopBar(
        title = navTitle(currentRoute),
        selfUserId = selfUserId,
        onBackClick = if (showBackButton) {
            { handleRoleAwareBack(navController, currentRoleId, currentBusinessRoleSelected) }
        } else {
            null
        },
        navigationIcon = if (!showBackButton && !isTablet) {
            {
                // The menu button appears only when there is no back button and no rail. Opening
                // the drawer suspends, so it runs in scope.
                IconButton(onClick = { scope.launch { drawerState.open() } }) {
                    BadgedBox(badge = { if (unread > 0) Badge() }) {
                        Icon(
                            imageVector = Icons.Filled.Menu,
                            contentDescription = stringResource(R.string.cd_open_menu),
                        )
                    }
                }
            }
        } else {
            null
        },
    )
}

/** Phone bottom bar: the pinned Exchange entry and the wheel of the other tabs. */
@Composable
private fun BottomBarContent(
    isTablet: Boolean,
    isAuthorized: Boolean,
    isAmmProofRoute: Boolean,
    semantic: PNSemanticColors,
    selectedNavItem: String?,
    onNavItemClick: (String) -> Unit,
) {
    // The visibility flags are forwarded rather than checked here, and a null section becomes an
    // empty string before it is passed on.
    NavBarContent(
        isTablet = isTablet,
        authorizedRoute = isAuthorized,
        isAmmProofSurface = isAmmProofRoute,
        semantic = semantic,
        currentNavSection = selectedNavItem.orEmpty(),
        onTopLevelSelected = onNavItemClick,
    )
}

@Composable
private fun NavRailItemIcon(item: AppNavItem, contentDescription: String) {
    Icon(imageVector = item.icon, contentDescription = contentDescription)
}

@Composable
private fun NavRailItemLabel(label: String) {
    // A single line with an ellipsis keeps every rail item the same height, whatever the label
    // length.
    Text(
        text = label,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = PNRedesignTypography.hint,
    )
}

/**
 * Hosts the navigation graph inside the scaffold. Role state is handed over as State holders so
 * back and home actions read the current role when they run.
 */
@Composable
private fun NavHostContent(
    innerPadding: PaddingValues,
    modifier: Modifier,
    navController: NavHostController,
    startDestination: String,
    themeMode: ThemeMode,
    onThemeModeSelect: (ThemeMode) -> Unit,
    onRoleSelection: (String) -> Unit,
    onPostLogin: () -> Unit,
    setCurrentUserActiveRole: (String, NodeMode) -> Unit,
    selectedRoleId: String,
    selfUserId: String?,
    updateDownloadHandler: UpdateDownloadHandler?,
    badges: UnifiedNavBadges,
    currentRoleId: String,
    currentBusinessRoleSelected: Boolean,
    drawerState: DrawerState,
    drawerScope: CoroutineScope,
) {
    // rememberUpdatedState returns the same State object on every recomposition and only replaces
    // its value, so the graph receives stable parameters while the role values change.
    val currentRoleIdState = rememberUpdatedState(currentRoleId)
    val currentBusinessRoleSelectedState = rememberUpdatedState(currentBusinessRoleSelected)
    // RaldeNorNavHostContent returns a function of the padding, which is invoked straight away
    // with the Scaffold's innerPadding.
    RaldeNorNavHostContent(
        modifier = modifier,
        navController = navController,
        startDestination = startDestination,
        themeMode = themeMode,
        onThemeModeSelect = onThemeModeSelect,
        navigateToRole = setCurrentUserActiveRole,
        onPostLogin = onPostLogin,
        switchToCabinet = onRoleSelection,
        activeRoleId = selectedRoleId,
        selfUserId = selfUserId,
        updateDownloadHandler = updateDownloadHandler,
        badges = badges,
        currentRoleIdState = currentRoleIdState,
        currentBusinessRoleSelectedState = currentBusinessRoleSelectedState,
        drawerState = drawerState,
        scope = drawerScope,
    ).invoke(innerPadding)
}
