package com.raldenor.feature.onboarding

/**
 * Content for one onboarding page.
 */
data class OnboardingPage(
    val titleRes: Int,
    val descriptionRes: Int,
    val emoji: String
)
