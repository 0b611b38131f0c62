/*
 * Handles each onboarding effect as a flow collector. Navigation calls the supplied callback. An
 * error suspends emit until its snackbar is dismissed or times out.
 */
package com.raldenor.feature.onboarding

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class OnboardingEffectCollector(
    private val onComplete: () -> Unit,
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<OnboardingEffect> {

    override suspend fun emit(value: OnboardingEffect) {
        when (value) {
            is OnboardingEffect.NavigateToDashboard -> onComplete()
            is OnboardingEffect.ShowError -> snackbarHostState.showSnackbar(value.message)
        }
    }
}
