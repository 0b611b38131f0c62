/*
 * Defines the fixed, ordered list of onboarding pages, each pairing title and description string
 * resources with an emoji.
 */
@file:JvmName("OnboardingStateKt")

package com.raldenor.feature.onboarding

import com.raldenor.core.common.R

/**
 * Holds three entries, the same count as OnboardingState's default totalPages.
 */
val onboardingPages = listOf(
    OnboardingPage(
        titleRes = R.string.onboarding_page1_title,
        descriptionRes = R.string.onboarding_page1_description,
        emoji = "📱"
    ),
    OnboardingPage(
        titleRes = R.string.onboarding_page2_title,
        descriptionRes = R.string.onboarding_page2_description,
        emoji = "⚡"
    ),
    OnboardingPage(
        titleRes = R.string.onboarding_page3_title,
        descriptionRes = R.string.onboarding_page3_description,
        emoji = "🚀"
    )
)
