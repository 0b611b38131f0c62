/*
 * Immutable onboarding snapshot: current page, page count, loading flag, error message.
 */
package com.raldenor.feature.onboarding

data class OnboardingState(
    val currentPage: Int = 0,
    val totalPages: Int = 3,
    val isLoading: Boolean = false,
    val error: String? = null
)
