/*
 * Stacks the referral onboarding text vertically: a description, a tighter group of five
 * accent-coloured level lines, then a closing line styled like the description. Strings are read
 * from resources during composition, and colours and type come from the app theme.
 */
package com.raldenor.feature.referral

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text

/**
 * Onboarding blurb: a description, the list of referral levels and a
 * closing call to action.
 */
@Composable
internal fun ReferralOnboardingContent() {
    // The 12dp gap separates the three blocks, while the inner stack uses 4dp so the levels read
    // as one group.
    androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.referral_onboarding_desc),
            color = com.raldenor.core.designsystem.theme.PNSemanticTheme.colors.textSecondary,
            style = com.raldenor.core.designsystem.theme.PNRedesignTypography.infoNote,
        )
        androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp)) {
            // List order is display order, with level1 on top; a new level needs its resource id
            // added here.
            listOf(
                R.string.referral_onboarding_level1,
                R.string.referral_onboarding_level2,
                R.string.referral_onboarding_level3,
                R.string.referral_onboarding_level4,
                R.string.referral_onboarding_level5,
            ).forEach { resId ->
                Text(
                    text = stringResource(resId),
                    color = com.raldenor.core.designsystem.theme.PNSemanticTheme.colors.accent,
                    style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                )
            }
        }
        // Uses the description's colour and style so the opening and closing text look alike.
        Text(
            text = stringResource(R.string.referral_onboarding_cta),
            color = com.raldenor.core.designsystem.theme.PNSemanticTheme.colors.textSecondary,
            style = com.raldenor.core.designsystem.theme.PNRedesignTypography.infoNote,
        )
    }
}
