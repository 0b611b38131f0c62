/*
 * Registers the customer, investor, advertiser, validator and agent cabinets, their sub-screens,
 * the wallet and exchange screens and the AMM proof screens on a NavGraphBuilder. Each composable
 * maps a route string to a screen and turns that screen's callbacks into calls on the shared
 * navController: navigate to push, popBackStack to go back. Moves to another role cabinet or the
 * provider dashboard go through the caller's switchToCabinet instead. The caller's selfUserId is
 * forwarded to the cabinet screens and the orders screen. Arguments come from each back stack
 * entry's arguments bundle, or from its savedStateHandle for the orders screen, and the private-VM
 * destinations are added last.
 */
package com.raldenor.app.navigation.graphs

import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import androidx.navigation.navOptions
import com.raldenor.R
import com.raldenor.app.navigation.Route
import com.raldenor.feature.advertisercabinet.AdvertiserCabinetScreen
import com.raldenor.feature.agentcabinet.AgentCabinetScreen
import com.raldenor.feature.customercabinet.AmmProofScreen
import com.raldenor.feature.customercabinet.ArbitrageScreen
import com.raldenor.feature.customercabinet.CabinetScreen
import com.raldenor.feature.customercabinet.ProxyScreen
import com.raldenor.feature.customercabinet.ReadOnlyOrderLabels
import com.raldenor.feature.customercabinet.ReadOnlyOrdersScreen
import com.raldenor.feature.customercabinet.SwapScreen
import com.raldenor.feature.customercabinet.swapDirectionFromAsset
import com.raldenor.feature.customercabinet.TerminalScreen
import com.raldenor.feature.customercabinet.TransferHistoryScreen
import com.raldenor.feature.customercabinet.TransferReceiptScreen
import com.raldenor.feature.customercabinet.WalletScreen
import com.raldenor.feature.inbox.ContactDirectoryScreen
import com.raldenor.feature.inbox.navigateToInboxChat
import com.raldenor.feature.investor_cabinet.market.InvestorMarketScreen
import com.raldenor.feature.investor_cabinet.ui.BuyPositionScreen
import com.raldenor.feature.investor_cabinet.ui.ConvertScreen
import com.raldenor.feature.investor_cabinet.ui.InvestorDashboardScreen
import com.raldenor.feature.investor_cabinet.ui.PremiumScreen
import com.raldenor.feature.investor_cabinet.ui.TopUpScreen
import com.raldenor.feature.investor_cabinet.ui.WalletChangeScreen
import com.raldenor.feature.investor_cabinet.ui.WithdrawScreen
import com.raldenor.feature.privatevm.registerPrivateVmDestinations
import com.raldenor.feature.support.navigateToSupport
import com.raldenor.feature.topup.TopupScreen
import com.raldenor.feature.validatorcabinet.ValidatorCabinetScreen

/** Nav arg carrying the id of the position to renew in the investor cabinet. */
private const val RENEW_POSITION_ARG = "renew_position_id"

/**
 * Cabinet destinations: Customer, Investor, Advertiser, Validator, Agent + their sub-screens.
 *
 * [switchToCabinet] switches to another role cabinet by its route path.
 */
fun NavGraphBuilder.cabinetsGraph(
    navController: NavHostController,
    switchToCabinet: (String) -> Unit,
    onExchangeBack: () -> Unit,
    selfUserId: String? = null,
) {
    // Customer Cabinet
    composable(
        Route.CustomerCabinet.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://customer" }),
    ) {
        // Cabinet switches and the provider dashboard use switchToCabinet, so the caller decides
        // how the back stack changes for them; every other link pushes onto the current stack. The
        // private-VM link navigates to a literal string rather than a Route value, so it only
        // resolves while registerPrivateVmDestinations declares a destination with that exact
        // route.
        CabinetScreen(
            onNavigateToMarketplace = { navController.navigate(Route.Marketplace.path) },
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToProviderDashboard = { switchToCabinet(Route.Dashboard.path) },
            onNavigateToProfile = { navController.navigate(Route.Profile.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            onNavigateToReferral = { navController.navigate(Route.Referral.path) },
            onNavigateToInvestorCabinet = { switchToCabinet(Route.InvestorCabinet.path) },
            onNavigateToAdvertiserCabinet = { switchToCabinet(Route.AdvertiserCabinet.path) },
            onNavigateToValidatorCabinet = { switchToCabinet(Route.ValidatorCabinet.path) },
            onNavigateToAgentCabinet = { switchToCabinet(Route.AgentCabinet.path) },
            onNavigateToRoleSelection = {
                navController.navigate(Route.RoleSelection.path) {
                    // If RoleSelection is already the top entry, it is reused instead of stacked
                    // again, so a repeated tap does not add a second copy.
                    launchSingleTop = true
                    // Before RoleSelection is pushed, every entry above the graph's start
                    // destination is popped and its state is saved. Back from role selection
                    // therefore lands on the start destination, and the saved state stays
                    // available to a later navigation that asks to restore it.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) },
            onNavigateToSupport = { navController.navigateToSupport() },
            onNavigateToInbox = { navController.navigate(Route.Inbox.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onNavigateToWallet = { navController.navigate(Route.Wallet.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            onNavigateToSwap = { navController.navigate(Route.Swap.createPath()) },
            onNavigateToArbitrage = {
                navController.navigate(Route.Arbitrage.path) {
                    // Repeated taps while Arbitrage is already on top reuse that entry rather than
                    // stacking duplicates.
                    launchSingleTop = true
                }
            },
            onNavigateToExchangeOrders = {
                navController.navigate(Route.ExchangeOrders.path) {
                    // The same single-top rule applies here, so the orders screen is not stacked
                    // twice when it is already on top.
                    launchSingleTop = true
                }
            },
            onNavigateToBuyPnode = { navController.navigate(Route.Swap.createBuyPnodePath()) },
            // Opens the native terminal of the server with the given id.
            onNavigateToTerminal = { serverId -> navController.navigate(Route.ServerTerminal.createPath(serverId)) },
            onNavigateToTransferHistory = { navController.navigate(Route.TransferHistory.createPath()) },
            onNavigateToProxy = { navController.navigate(Route.CustomerProxy.path) },
            // Entry to the private-VM module (its list screen).
            onNavigateToPrivateVms = { navController.navigate("private_vm/list") },
            selfUserId = selfUserId,
        )
    }

    // Investor Cabinet
    composable(
        Route.InvestorCabinet.path,
        arguments = listOf(navArgument(RENEW_POSITION_ARG) {
            // The renew id is an optional string with a null default. A plain navigation to the
            // cabinet path without the query still matches this destination, and renewId is then
            // null.
            type = NavType.StringType; nullable = true; defaultValue = null
        }),
        deepLinks = listOf(
            navDeepLink { uriPattern = "raldenor://investor" },
            navDeepLink {
                // This pattern matches the navigation library's own android-app URI form for this
                // route plus the renew query. The {…} placeholder copies the query value into the
                // argument, so ...?renew_position_id=42 gives renewId "42". The plain investor
                // deep link above carries no renew id.
                uriPattern = "android-app://androidx.navigation/" +
                    "${Route.InvestorCabinet.path}?$RENEW_POSITION_ARG={$RENEW_POSITION_ARG}"
            }
        )
    ) { backStack ->
        val renewId = backStack.arguments?.getString(RENEW_POSITION_ARG)
        // Some callback names differ from their targets: onBuyRental opens Withdraw,
        // onPersonalServer opens ResourceAllocation, onReferral opens ReferralMarket and
        // onReferralFromRoot opens Referral. Go by the route when changing these. renewPositionId
        // passes on the value read from the arguments, or null when it is absent.
        InvestorDashboardScreen(
            onBack = { navController.popBackStack() },
            onBuyRental = { navController.navigate(Route.Withdraw.path) },
            onBuyPrepaid = { navController.navigate(Route.BuyPosition.path) },
            onConvert = { navController.navigate(Route.Convert.path) },
            onArbitrage = {
                navController.navigate(Route.Arbitrage.path) {
                    // Reuses an Arbitrage entry that is already on top, as the customer cabinet
                    // does.
                    launchSingleTop = true
                }
            },
            onMarket = { navController.navigate(Route.InvestorMarket.path) },
            onTopUp = { navController.navigate(Route.InvestorTopUp.path) },
            onWalletChange = { navController.navigate(Route.InvestorWalletChange.path) },
            onPersonalServer = { navController.navigate(Route.ResourceAllocation.path) },
            onPersonalServerDetails = { navController.navigate(Route.PersonalServer.path) },
            onRegistry = { switchToCabinet(Route.Dashboard.path) },
            onSettings = { navController.navigate(Route.Settings.path) },
            onWallet = { navController.navigate(Route.Wallet.path) },
            onInbox = { navController.navigate(Route.Inbox.path) },
            onNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onReferral = { navController.navigate(Route.ReferralMarket.path) },
            onMarketplaceCustomer = { navController.navigate(Route.Marketplace.path) },
            onSwitchCustomer = { switchToCabinet(Route.CustomerCabinet.path) },
            onReferralFromRoot = { navController.navigate(Route.Referral.path) },
            onSupport = { navController.navigateToSupport() },
            onProfile = { navController.navigate(Route.Profile.path) },
            onRegister = {
                navController.navigate(Route.RoleSelection.path) {
                    // Registration follows the same path as role selection from the customer
                    // cabinet: a single-top push of RoleSelection.
                    launchSingleTop = true
                    // Clears back to the start destination with saved state, so back from
                    // RoleSelection does not return to this dashboard.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onSwitchAdvertiser = { switchToCabinet(Route.AdvertiserCabinet.path) },
            onSwitchValidator = { switchToCabinet(Route.ValidatorCabinet.path) },
            onSwitchAgent = { switchToCabinet(Route.AgentCabinet.path) },
            onOpenPremium = { navController.navigate(Route.InvestorPremium.path) },
            renewPositionId = renewId,
            selfUserId = selfUserId,
        )
    }

    // Investor — BuyPosition
    composable(
        Route.BuyPosition.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://investor/buy" }),
    ) {
        // This screen is reachable from the dashboard's onBuyPrepaid or from the investor/buy deep
        // link. Its only exit is popping this entry.
        BuyPositionScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Investor — Withdraw
    composable(Route.Withdraw.path) {
        // Changing the wallet pushes the wallet-change screen on top of Withdraw, so popping that
        // screen returns here.
        WithdrawScreen(
            onBack = { navController.popBackStack() },
            onChangeWallet = { navController.navigate(Route.InvestorWalletChange.path) },
        )
    }

    // Investor — Change Wallet
    composable(Route.InvestorWalletChange.path) {
        // Both the dashboard and Withdraw open this screen, and back pops to whichever of them
        // pushed it.
        WalletChangeScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Investor — Convert
    composable(Route.Convert.path) {
        // The screen has a back callback only, which pops this entry.
        ConvertScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Contact Directory
    composable(Route.ContactDirectory.path) {
        // Opening a chat pushes it above the directory, so back from the chat returns to the list.
        // The single-top option reuses a chat destination that is already on top instead of
        // stacking another one.
        ContactDirectoryScreen(
            onBack = { navController.popBackStack() },
            onOpenChat = { conversationId ->
                navController.navigateToInboxChat(
                    conversationId,
                    navOptions { launchSingleTop = true },
                )
            },
        )
    }

    // Advertiser Cabinet
    composable(
        Route.AdvertiserCabinet.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://advertiser" }),
    ) {
        // The callback set follows the other role cabinets: other cabinets and the provider
        // dashboard go through switchToCabinet, and the remaining links are plain pushes. This
        // cabinet also opens from the advertiser deep link.
        AdvertiserCabinetScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToRoleSelection = {
                navController.navigate(Route.RoleSelection.path) {
                    // Single-top keeps repeated taps from stacking RoleSelection.
                    launchSingleTop = true
                    // Pops to the start destination with saved state, as the other cabinets do
                    // before role selection.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onNavigateToCustomerCabinet = { switchToCabinet(Route.CustomerCabinet.path) },
            onNavigateToInvestorCabinet = { switchToCabinet(Route.InvestorCabinet.path) },
            onNavigateToValidatorCabinet = { switchToCabinet(Route.ValidatorCabinet.path) },
            onNavigateToAgentCabinet = { switchToCabinet(Route.AgentCabinet.path) },
            onNavigateToProviderDashboard = { switchToCabinet(Route.Dashboard.path) },
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToProfile = { navController.navigate(Route.Profile.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            onNavigateToMarketplace = { navController.navigate(Route.Marketplace.path) },
            onNavigateToReferral = { navController.navigate(Route.Referral.path) },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) },
            onNavigateToSupport = { navController.navigateToSupport() },
            onNavigateToInbox = { navController.navigate(Route.Inbox.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onNavigateToWallet = { navController.navigate(Route.Wallet.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            selfUserId = selfUserId,
        )
    }

    // Validator Cabinet
    composable(Route.ValidatorCabinet.path) {
        // No deep link is declared, so this cabinet is reached only through in-app navigation or
        // switchToCabinet. Its callbacks follow the same split between switching and pushing.
        ValidatorCabinetScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToRoleSelection = {
                navController.navigate(Route.RoleSelection.path) {
                    // Single-top push of RoleSelection, as in the other cabinets.
                    launchSingleTop = true
                    // Clears back to the start destination and saves the popped state before
                    // RoleSelection is shown.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onNavigateToCustomerCabinet = { switchToCabinet(Route.CustomerCabinet.path) },
            onNavigateToProviderDashboard = { switchToCabinet(Route.Dashboard.path) },
            onNavigateToInvestorCabinet = { switchToCabinet(Route.InvestorCabinet.path) },
            onNavigateToAdvertiserCabinet = { switchToCabinet(Route.AdvertiserCabinet.path) },
            onNavigateToAgentCabinet = { switchToCabinet(Route.AgentCabinet.path) },
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToProfile = { navController.navigate(Route.Profile.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            onNavigateToMarketplace = { navController.navigate(Route.Marketplace.path) },
            onNavigateToReferral = { navController.navigate(Route.Referral.path) },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) },
            onNavigateToSupport = { navController.navigateToSupport() },
            onNavigateToInbox = { navController.navigate(Route.Inbox.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onNavigateToWallet = { navController.navigate(Route.Wallet.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            selfUserId = selfUserId,
        )
    }

    // Agent Cabinet
    composable(Route.AgentCabinet.path) {
        // No deep link is declared here either. Cabinet switches go through switchToCabinet and
        // all other links push onto the stack.
        AgentCabinetScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToRoleSelection = {
                navController.navigate(Route.RoleSelection.path) {
                    // Single-top push of RoleSelection.
                    launchSingleTop = true
                    // Clears back to the start destination with saved state, matching the other
                    // cabinets.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onNavigateToCustomerCabinet = { switchToCabinet(Route.CustomerCabinet.path) },
            onNavigateToProviderDashboard = { switchToCabinet(Route.Dashboard.path) },
            onNavigateToInvestorCabinet = { switchToCabinet(Route.InvestorCabinet.path) },
            onNavigateToAdvertiserCabinet = { switchToCabinet(Route.AdvertiserCabinet.path) },
            onNavigateToValidatorCabinet = { switchToCabinet(Route.ValidatorCabinet.path) },
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToProfile = { navController.navigate(Route.Profile.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            onNavigateToMarketplace = { navController.navigate(Route.Marketplace.path) },
            onNavigateToReferral = { navController.navigate(Route.Referral.path) },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) },
            onNavigateToSupport = { navController.navigateToSupport() },
            onNavigateToInbox = { navController.navigate(Route.Inbox.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onNavigateToWallet = { navController.navigate(Route.Wallet.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            selfUserId = selfUserId,
        )
    }

    // Investor — Market
    composable(Route.InvestorMarket.path) {
        // Opened from the dashboard's onMarket. Back pops to the dashboard.
        InvestorMarketScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Investor — TopUp
    composable(Route.InvestorTopUp.path) {
        // This is the investor top-up route, separate from the Topup destination below that the
        // role cabinets open.
        TopUpScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Investor — Premium
    composable(
        Route.InvestorPremium.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://investor/premium" }),
    ) {
        // Opens from the dashboard's onOpenPremium or from the investor/premium deep link. Back
        // only pops this entry.
        PremiumScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Topup
    composable(Route.Topup.path) {
        // Wallet binding pushes the WalletDetail route on top of this screen, so back from binding
        // returns here.
        TopupScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToWalletBinding = { navController.navigate(Route.WalletDetail.path) },
        )
    }

    // Native server terminal; the server id rides the route path.
    composable(Route.ServerTerminal.path) {
        // The screen gets no id parameter. The server id travels only in the path built by
        // Route.ServerTerminal.createPath(serverId).
        TerminalScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Arbitrage
    composable(
        Route.Arbitrage.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://arbitrage" }),
    ) {
        // Both onward links use single-top, so opening the exchange or the wallet again while it
        // is already on top does not stack it. Back pops Arbitrage itself.
        ArbitrageScreen(
            onBack = { navController.popBackStack() },
            onOpenExchange = {
                navController.navigate(Route.Swap.createPath()) {
                    // createPath() with no direction opens the swap with its argument at the
                    // default null.
                    launchSingleTop = true
                }
            },
            onOpenWallet = {
                navController.navigate(Route.Wallet.path) {
                    // Single-top wallet push, so the wallet is not stacked twice when it is
                    // already on top.
                    launchSingleTop = true
                }
            },
        )
    }

    // Exchange orders (read-only). A pending simple-entry request arrives through
    // the entry's saved state handle.
    composable(Route.ExchangeOrders.path) { entry ->
        val simpleEntryRequest by entry.savedStateHandle
            .getStateFlow("exchange_simple_entry_request", 0L)
            .collectAsStateWithLifecycle()
        // Every label is resolved with stringResource during composition, so the labels follow the
        // current resources and configuration and the orders screen receives plain strings.
        // practiceUnavailable is read from an exchange_entry key, not from the orders_ui set.
        val orderLabels = ReadOnlyOrderLabels(
            title = stringResource(R.string.orders_ui_title),
            closed = stringResource(R.string.orders_ui_closed),
            market = stringResource(R.string.orders_ui_market),
            limit = stringResource(R.string.orders_ui_limit),
            stopMarket = stringResource(R.string.orders_ui_stop_market),
            stopLimit = stringResource(R.string.orders_ui_stop_limit),
            buy = stringResource(R.string.orders_ui_buy),
            sell = stringResource(R.string.orders_ui_sell),
            amount = stringResource(R.string.orders_ui_amount),
            price = stringResource(R.string.orders_ui_price),
            trigger = stringResource(R.string.orders_ui_trigger),
            priceCaption = stringResource(R.string.orders_ui_price_caption),
            priceUnavailable = stringResource(R.string.orders_ui_price_unavailable),
            asOf = stringResource(R.string.orders_ui_as_of),
            risk = stringResource(R.string.orders_ui_risk),
            catalogUnavailable = stringResource(R.string.orders_ui_catalog_unavailable),
            retry = stringResource(R.string.orders_ui_retry),
            simpleMode = stringResource(R.string.orders_ui_mode_simple),
            lightMode = stringResource(R.string.orders_ui_mode_light),
            practiceNotice = stringResource(R.string.orders_ui_practice_notice),
            practiceValues = stringResource(R.string.orders_ui_practice_values),
            practiceConfirmed = stringResource(R.string.orders_ui_practice_confirmed),
            practiceTrigger = stringResource(R.string.orders_ui_practice_trigger),
            practiceCurrentPrice = stringResource(R.string.orders_ui_current_price),
            practiceConfirm = stringResource(R.string.orders_ui_practice_confirm),
            practiceUnavailable = stringResource(R.string.exchange_entry_unavailable),
        )
        // simpleEntryRequest comes from this entry's savedStateHandle under the
        // exchange_simple_entry_request key. It stays 0L until something writes that key, and it
        // is collected only while the lifecycle is at least started, with each new value
        // recomposing the screen. Back calls the caller's onExchangeBack rather than popBackStack,
        // and support opens a literal route string with single-top.
        ReadOnlyOrdersScreen(
            orderLabels,
            onBack = onExchangeBack,
            actorId = selfUserId,
            simpleEntryRequest = simpleEntryRequest,
            onOpenSupport = { navController.navigate("support/new_ticket") { launchSingleTop = true } },
            onLogin = { navController.navigate(Route.Login.path) { launchSingleTop = true } },
        )
    }

    // Swap — optional "direction" argument pre-selects the swap leg.
    composable(
        Route.Swap.path,
        arguments = listOf(navArgument("direction") {
            // The direction is optional with a null default, so Route.Swap.createPath() with no
            // direction still matches. A direction such as the one derived in the wallet's quick
            // swap fills this argument.
            type = NavType.StringType; nullable = true; defaultValue = null
        }),
    ) {
        SwapScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // AMM Proof — reachable through raldenor://amm-proof deep links.
    // The "/autorun" route always starts the run; optional "only" and "run"
    // arguments are passed through to the screen.
    composable(
        "${Route.AmmProof.path}/autorun?only={only}&run={run}",
        arguments = listOf(
            navArgument("only") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("run") { type = NavType.StringType; nullable = true; defaultValue = null },
        ),
        deepLinks = listOf(
            navDeepLink { uriPattern = "raldenor://amm-proof/autorun" },
            navDeepLink { uriPattern = "raldenor://amm-proof/autorun?only={only}" },
            navDeepLink { uriPattern = "raldenor://amm-proof/autorun?run={run}" },
            navDeepLink { uriPattern = "raldenor://amm-proof/autorun?only={only}&run={run}" },
        ),
    ) { backStack ->
        val only = backStack.arguments?.getString("only")
        // Both only and run are nullable strings and come back as null when the URI leaves them
        // out.
        val run = backStack.arguments?.getString("run")
        AmmProofScreen(
            autoRun = true,
            onlySuite = only,
            runId = run,
            onBack = { navController.popBackStack() },
        )
    }
    composable(
        "${Route.AmmProof.path}?autorun={autorun}&only={only}&run={run}",
        arguments = listOf(
            navArgument("autorun") { type = NavType.BoolType; defaultValue = false },
            navArgument("only") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("run") { type = NavType.StringType; nullable = true; defaultValue = null },
        ),
        deepLinks = listOf(
            navDeepLink { uriPattern = "raldenor://amm-proof?autorun={autorun}" },
            navDeepLink { uriPattern = "raldenor://amm-proof?autorun={autorun}&only={only}" },
            navDeepLink { uriPattern = "raldenor://amm-proof?autorun={autorun}&run={run}" },
            navDeepLink { uriPattern = "raldenor://amm-proof?autorun={autorun}&only={only}&run={run}" },
        ),
    ) { backStack ->
        val autoRun = backStack.arguments?.getBoolean("autorun") == true
        // Null when the only query parameter is absent.
        val only = backStack.arguments?.getString("only")
        // Null when the run query parameter is absent.
        val run = backStack.arguments?.getString("run")
        // autoRun is true only when the arguments bundle exists and its boolean is true. A missing
        // bundle gives false.
        AmmProofScreen(
            autoRun = autoRun,
            onlySuite = only,
            runId = run,
            onBack = { navController.popBackStack() },
        )
    }

    // Wallet
    composable(
        Route.Wallet.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://wallet" }),
    ) {
        // Every callback pushes a swap or history entry above the wallet. A quick swap maps the
        // tapped asset to a direction with swapDirectionFromAsset and puts it in the swap path,
        // and history carries the asset into its own path.
        WalletScreen(
            onSwap = { navController.navigate(Route.Swap.createPath()) },
            // Quick swap: the swap direction is derived from the tapped asset.
            onQuickSwap = { asset -> navController.navigate(Route.Swap.createPath(swapDirectionFromAsset(asset))) },
            onBuyPnode = { navController.navigate(Route.Swap.createBuyPnodePath()) },
            onGetBnb = { navController.navigate(Route.Swap.createGetBnbPath()) },
            // Opens the transfer history filtered to the given asset.
            onHistory = { asset -> navController.navigate(Route.TransferHistory.createPath(asset)) },
        )
    }

    // Transfer history — optional asset filter, "all" by default.
    composable(
        Route.TransferHistory.path,
        arguments = listOf(
            navArgument("asset") { type = NavType.StringType; nullable = true; defaultValue = "all" },
        ),
    ) {
        // The asset filter falls back to "all" when the path leaves it out, and it stays in this
        // entry's arguments rather than being passed as a parameter. Tapping a transfer pushes its
        // receipt, so back returns to the list.
        TransferHistoryScreen(
            onBack = { navController.popBackStack() },
            onTransferClick = { transferId -> navController.navigate(Route.TransferReceipt.createPath(transferId)) },
        )
    }

    // Customer proxy
    composable(Route.CustomerProxy.path) {
        // The screen has a back callback only, which pops this entry.
        ProxyScreen(
            onBack = { navController.popBackStack() },
        )
    }

    // Transfer receipt — transfer id from the route path.
    composable(
        Route.TransferReceipt.path,
        arguments = listOf(
            navArgument("transferId") { type = NavType.LongType },
        ),
    ) { backStack ->
        val transferId = backStack.arguments?.getLong("transferId") ?: 0L
        // transferId is declared as a Long path argument. The value falls back to 0L only when the
        // entry has no arguments bundle at all.
        TransferReceiptScreen(
            transferId = transferId,
            onBack = { navController.popBackStack() },
        )
    }

    // Private-VM module destinations.
    registerPrivateVmDestinations(navController)
}
