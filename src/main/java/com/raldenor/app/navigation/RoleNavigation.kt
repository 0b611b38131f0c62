package com.raldenor.app.navigation

/**
 * Single source of truth for role-aware shell navigation (home target, tab anchor, bottom-nav section).
 */
object RoleNavigation {

    enum class BackTarget {
        /** Pop to previous backStack entry. */
        PreviousEntry,

        /** Pop to current role home. */
        RoleHome,
    }

    /**
     * Any unknown roleId, including "provider", falls back to Dashboard.
     */
    fun homeRouteForRole(roleId: String): String = when (roleId) {
        "customer" -> Route.CustomerCabinet.path
        "investor" -> Route.InvestorCabinet.path
        "advertiser" -> Route.AdvertiserCabinet.path
        "validator" -> Route.ValidatorCabinet.path
        "agent" -> Route.AgentCabinet.path
        else -> Route.Dashboard.path
    }

    /**
     * This is the inverse of homeRouteForRole for the five cabinets only; any other route,
     * Dashboard included, yields "provider".
     */
    fun roleIdForRoute(route: String): String = when (route) {
        Route.CustomerCabinet.path -> "customer"
        Route.InvestorCabinet.path -> "investor"
        Route.AdvertiserCabinet.path -> "advertiser"
        Route.ValidatorCabinet.path -> "validator"
        Route.AgentCabinet.path -> "agent"
        else -> "provider"
    }

    /**
     * A null route is never in the set, so this returns false.
     */
    fun isCabinetRoute(route: String?): Boolean = route in cabinetRoutes

    /** Home target after completing role selection (or skip). */
    fun homeForSelection(roleId: String, businessRoleSelected: Boolean): String =
        if (businessRoleSelected) homeRouteForRole(roleId) else Route.RoleSelection.path

    /** Exchange tab anchor. */
    fun tabAnchorForSelection(roleId: String, businessRoleSelected: Boolean): String =
        if (businessRoleSelected) homeRouteForRole(roleId) else Route.ExchangeOrders.path

    /**
     * Nearest bottom-nav section for [route], or null if there is none.
     */
    fun navSectionFor(route: String?): String? = when {
        route == null -> null
        // This check runs before the exact matches. Dashboard is in cabinetRoutes, so it maps to
        // itself here.
        route in cabinetRoutes -> Route.Dashboard.path
        route == Route.ExchangeOrders.path -> Route.ExchangeOrders.path
        route == Route.Marketplace.path -> Route.Marketplace.path
        route == Route.Wallet.path -> Route.Wallet.path
        // Inbox routes may carry query args.
        route == Route.Inbox.path || route.startsWith("${Route.Inbox.path}?") -> Route.Inbox.path
        // This is a prefix match, so Profile sub-routes, and any route whose path merely begins
        // with the Profile path, map to Profile.
        route.startsWith(Route.Profile.path) -> Route.Profile.path
        else -> null
    }

    /**
     * Pop target for top-bar / back-handler: the role home or the previous back-stack entry.
     */
    fun backTarget(
        previousRoute: String?,
        previousIsAuthorized: Boolean,
        roleId: String,
        businessRoleSelected: Boolean = true,
    ): BackTarget = when {
        // Order matters: a missing or unauthorized previous entry always returns to the role home.
        previousRoute == null || !previousIsAuthorized -> BackTarget.RoleHome
        !businessRoleSelected && isCabinetRoute(previousRoute) -> BackTarget.RoleHome
        // A cabinet other than the current role's home is skipped. For example, with "investor", a
        // previous CustomerCabinet gives RoleHome, while a previous InvestorCabinet gives
        // PreviousEntry.
        isCabinetRoute(previousRoute) && previousRoute != homeRouteForRole(roleId) -> BackTarget.RoleHome
        else -> BackTarget.PreviousEntry
    }

    /**
     * Includes Dashboard, so Dashboard counts as a cabinet in backTarget and isCabinetRoute.
     */
    val cabinetRoutes = setOf(
        Route.Dashboard.path,
        Route.CustomerCabinet.path,
        Route.InvestorCabinet.path,
        Route.AdvertiserCabinet.path,
        Route.ValidatorCabinet.path,
        Route.AgentCabinet.path,
    )
}
