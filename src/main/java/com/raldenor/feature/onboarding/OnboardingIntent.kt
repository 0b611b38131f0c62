/*
 * User actions on the onboarding screen, including page changes that carry the new page index.
 */
package com.raldenor.feature.onboarding

sealed class OnboardingIntent {
    data object NextClicked : OnboardingIntent()
    data object GetStartedClicked : OnboardingIntent()
    data object SkipClicked : OnboardingIntent()
    data class PageChanged(val page: Int) : OnboardingIntent()
}
