package com.raldenor.feature.onboarding

/**
 * Content for one onboarding page; internal, so visible only within this module.
 */
internal data class OnboardingPage(
    val titleRes: Int,
    val descriptionRes: Int,
    val emoji: String
)
