/*
 * Builds the label for a badge-unlock button as a lambda with a RowScope receiver, so it can be
 * passed to a row-scoped content slot. The text comes from a string resource, and its color
 * depends on the badge's rarity.
 */
package com.raldenor.core.designsystem.component.gamification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.R

/**
 * Button label shown when a badge is unlocked.
 */
private fun BadgeUnlockAwesomeLabel(badge: ReferralBadge): @Composable RowScope.() -> Unit {
    return {
        Text(
            text = stringResource(R.string.badge_unlocked_awesome),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = if (badge.rarity == BadgeRarity.LEGENDARY) {
                Color.Black
            } else {
                Color.White
            },
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }
}
