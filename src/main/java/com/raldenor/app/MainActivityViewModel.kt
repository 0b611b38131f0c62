package com.raldenor.app

import com.raldenor.app.navigation.Route
import java.io.IOException
import java.util.concurrent.CancellationException

internal fun backendLocaleAction(
    backendLang: String?,
    localCode: String?,
): BackendLocaleAction {
    return when {
        // Blank or "system" means follow the device, so clear only when a local code is stored.
        backendLang.isNullOrBlank() || backendLang == "system" ->
            if (localCode != null) BackendLocaleAction.Clear else BackendLocaleAction.None
        backendLang != localCode -> BackendLocaleAction.Apply(backendLang)
        else -> BackendLocaleAction.None
    }
}

internal suspend fun <T> runNavBadgeNetworkRefresh(
    block: suspend () -> T,
): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    // Rethrown so coroutine cancellation is not turned into a failed result. Only IOException
    // becomes a failure, and other errors propagate.
    throw cancellation
} catch (error: IOException) {
    Result.failure(error)
}

/**
 * Resolve where the user should land when the app starts.
 */
internal fun resolveAppStartDestination(
    onboardingCompleted: Boolean,
    loggedIn: Boolean,
    roleSelected: Boolean,
    exchangeEntryActorId: String?,
    currentActorId: String?,
    selectedRoleRoute: String,
): String = when {
    !onboardingCompleted -> Route.Onboarding.path
    !loggedIn -> Route.Login.path
    // Checked before role selection, so a matching exchange actor reaches exchange orders even
    // without a selected role.
    !exchangeEntryActorId.isNullOrBlank() && exchangeEntryActorId == currentActorId -> {
        Route.ExchangeOrders.path
    }
    !roleSelected -> Route.RoleSelection.path
    else -> selectedRoleRoute
}
