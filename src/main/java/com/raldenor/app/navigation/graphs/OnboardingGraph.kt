/*
 * Adds the onboarding destination, passing the caller's theme state and its change handler
 * straight through and sending locale choices to a Hilt-provided view model.
 */
package com.raldenor.app.navigation.graphs

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.raldenor.app.navigation.Route
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.feature.auth.AuthLocaleViewModel
import com.raldenor.feature.onboarding.OnboardingScreen

fun NavGraphBuilder.onboardingGraph(
    navController: NavHostController,
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
) {
    composable(Route.Onboarding.path) {
        // hiltViewModel scopes this view model to the onboarding back stack entry, so it lasts as
        // long as that destination.
        val localeVm: AuthLocaleViewModel = hiltViewModel()
        OnboardingScreen(
            onComplete = {
                navController.navigate(Route.Login.path) {
                    // Popping up to onboarding inclusively removes it from the stack, so back from
                    // Login cannot return to onboarding.
                    popUpTo(Route.Onboarding.path) { inclusive = true }
                }
            },
            themeMode = themeMode,
            onThemeModeSelect = onThemeModeSelect,
            onLocaleSelected = localeVm::setLocale,
        )
    }
}
