package com.raldenor.feature.profile

import androidx.compose.runtime.Composable

// Restarts ProfileScreen with the captured arguments on recomposition.
private class ProfileScreenContentLambda(val activeRole: String, val username: String, val onAction1: () -> Unit, val onAction2: () -> Unit, val onAction3: () -> Unit, val onAction4: () -> Unit, val viewModel: ProfileViewModel) {
    /**
     * Arguments are passed by position, so their order must match ProfileScreen's parameter list.
     */
    @Composable
    fun invoke() {
        ProfileScreen(activeRole, username, onAction1, onAction2, onAction3, onAction4, viewModel)
    }
}
