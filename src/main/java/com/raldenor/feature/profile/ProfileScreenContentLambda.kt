/*
 * Holds the seven arguments that ProfileScreen takes. When invoke runs inside composition, it
 * passes them in the same order and unchanged, so the screen can be called again without its
 * caller.
 */
package com.raldenor.feature.profile

import androidx.compose.runtime.Composable

// Restarts ProfileScreen with the captured arguments on recomposition.
private class ProfileScreenContentLambda(val activeRole: String, val selfUserId: String, val onNavigateBack: () -> Unit, val onNavigateToWalletDetails: () -> Unit, val onNavigateToEditProfile: () -> Unit, val onNavigateToTwoFactor: () -> Unit, val viewModel: ProfileViewModel) {
    @Composable
    fun invoke() {
        ProfileScreen(activeRole, selfUserId, onNavigateBack, onNavigateToWalletDetails, onNavigateToEditProfile, onNavigateToTwoFactor, viewModel)
    }
}
