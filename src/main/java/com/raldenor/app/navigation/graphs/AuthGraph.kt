/*
 * Registers the sign-in flow's destinations on a navigation graph: login, password reset,
 * registration, two-factor verification and role selection. Theme state and the post-login hook
 * come from the caller, so every screen here shows the same theme and reports changes upward.
 * Successful login, registration or verification each run onPostLogin first, then open role
 * selection. Role selection turns the chosen NodeMode into a route and hands both to
 * navigateToRole.
 */
package com.raldenor.app.navigation.graphs

import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.raldenor.R
import com.raldenor.app.navigation.Route
import com.raldenor.app.navigation.openExchangeSimple
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.feature.auth.AuthLocaleViewModel
import com.raldenor.feature.auth.forgotpassword.ForgotPasswordScreen
import com.raldenor.feature.auth.login.LoginScreen
import com.raldenor.feature.auth.register.RegisterScreen
import com.raldenor.feature.auth.roleselection.ExchangeEntryLabels
import com.raldenor.feature.auth.roleselection.RoleSelectionScreen
import com.raldenor.feature.auth.twofactor.TwoFactorVerifyScreen

/**
 * The defaults let a caller skip theme handling and the post-login hook. navigateToRole is
 * required because this graph leaves navigation into role areas to the caller.
 */
fun NavGraphBuilder.authGraph(
    navController: NavHostController,
    navigateToRole: (destination: String, role: NodeMode) -> Unit,
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onPostLogin: () -> Unit = {},
) {
    composable(Route.Login.path) {
        // hiltViewModel() here is scoped to this back stack entry, so each auth destination gets
        // its own locale view model.
        val localeVm: AuthLocaleViewModel = hiltViewModel()
        LoginScreen(
            onLoginSuccess = {
                onPostLogin()
                navController.navigate(Route.RoleSelection.path) {
                    // Popping up to Login inclusively also clears any auth screens pushed on top
                    // of it. For example, with Login then TwoFactorVerify on the stack, the stack
                    // afterwards holds only RoleSelection above whatever sat under Login, so Back
                    // cannot return to a sign-in form.
                    popUpTo(Route.Login.path) { inclusive = true }
                }
            },
            onNavigateToRegister = {
                navController.navigate(Route.Register.path)
            },
            onNavigateToForgotPassword = {
                navController.navigate(Route.ForgotPassword.path)
            },
            onNavigateTo2FA = { userId ->
                navController.navigate(Route.TwoFactorVerify.createPath(userId))
            },
            themeMode = themeMode,
            onThemeModeSelect = onThemeModeSelect,
            onLocaleSelected = localeVm::setLocale,
        )
    }

    composable(Route.ForgotPassword.path) {
        val localeVm: AuthLocaleViewModel = hiltViewModel()
        ForgotPasswordScreen(
            onBack = { navController.popBackStack() },
            themeMode = themeMode,
            onThemeModeSelect = onThemeModeSelect,
            onLocaleSelected = localeVm::setLocale,
        )
    }

    composable(Route.Register.path) {
        val localeVm: AuthLocaleViewModel = hiltViewModel()
        RegisterScreen(
            onRegisterSuccess = {
                onPostLogin()
                navController.navigate(Route.RoleSelection.path) {
                    // Register is opened above Login, so this pop removes both Register and Login.
                    popUpTo(Route.Login.path) { inclusive = true }
                }
            },
            onNavigateBack = { navController.popBackStack() },
            themeMode = themeMode,
            onThemeModeSelect = onThemeModeSelect,
            onLocaleSelected = localeVm::setLocale,
        )
    }

    composable(Route.RoleSelection.path) {
        // The labels are resolved during composition, so they follow the locale active when this
        // destination composes.
        val labels = ExchangeEntryLabels(
            title = stringResource(R.string.exchange_entry_title),
            simpleCta = stringResource(R.string.orders_ui_mode_simple),
            unavailable = stringResource(R.string.exchange_entry_unavailable),
            retry = stringResource(R.string.orders_ui_retry),
        )
        RoleSelectionScreen(
            onRoleSelected = { role ->
                val destination = when (role) {
                    NodeMode.PERSONAL_SERVER -> Route.CustomerCabinet.path
                    NodeMode.NETWORK_PROVIDER -> Route.Dashboard.path
                    NodeMode.VALIDATOR -> Route.ValidatorCabinet.path
                    NodeMode.INVESTOR -> Route.InvestorCabinet.path
                    NodeMode.ADVERTISER -> Route.AdvertiserCabinet.path
                    NodeMode.AGENT -> Route.AgentCabinet.path
                }
                navigateToRole(destination, role)
            },
            onOpenExchange = { navController.openExchangeSimple() },
            exchangeLabels = labels,
            onNavigateBack = { navController.popBackStack() },
        )
    }

    composable(
        route = Route.TwoFactorVerify.path,
        arguments = listOf(
            navArgument("userId") { type = NavType.StringType; defaultValue = "" },
        ),
    ) {
        val localeVm: AuthLocaleViewModel = hiltViewModel()
        TwoFactorVerifyScreen(
            onVerified = {
                onPostLogin()
                navController.navigate(Route.RoleSelection.path) {
                    popUpTo(Route.Login.path) { inclusive = true }
                }
            },
            onNavigateBack = { navController.popBackStack() },
            themeMode = themeMode,
            onThemeModeSelect = onThemeModeSelect,
            onLocaleSelected = localeVm::setLocale,
        )
    }
}
