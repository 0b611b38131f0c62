/*
 * One-time effects the onboarding screen reacts to: navigation or an error message.
 */
package com.raldenor.feature.onboarding

sealed class OnboardingEffect {
    data object NavigateToDashboard : OnboardingEffect()
    data class ShowError(val message: String) : OnboardingEffect()
}
