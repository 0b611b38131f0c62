/*
 * Draws one referral tree node as a row: a circular avatar showing the nickname's first letter, a
 * column with the nickname and a level/direct-referrals line, and a check mark when selected.
 * isSelected drives both the avatar fill (accent color, or the border color at 30% alpha) and the
 * trailing mark, so selection shows in two places.
 */
package com.raldenor.feature.referral.ui

import com.raldenor.feature.referral.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.ReferralTreeNode

import java.util.Locale

@Composable
internal fun ReferralItemContent(
    node: ReferralTreeNode,
    isSelected: Boolean,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(
                    if (isSelected) PNSemanticTheme.colors.accent 
                    else PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f)
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Takes the nickname's first character and upper-cases it with Locale.ROOT, so the
            // result does not depend on the device locale; an empty nickname falls back to 'U',
            // e.g. "mila" gives "M".
            val initial = (node.nickname.firstOrNull() ?: 'U').toString().uppercase(Locale.ROOT)
            Text(
                text = initial,
                color = PNSemanticTheme.colors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.hint,
            )
        }
        
        Spacer(modifier = Modifier.width(12.dp))
        
        // Weight 1f lets this column take all width left after the avatar and spacer, which pushes
        // the check mark to the row's end.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = node.nickname,
                fontWeight = FontWeight.Medium,
                style = PNRedesignTypography.infoNote,
            )
            // The string resource receives node.level, then node.directReferrals, as its two
            // format arguments, in that order.
            Text(
                text = stringResource(
                    R.string.market_create_referral_info,
                    node.level,
                    node.directReferrals,
                ),
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
        
        // The mark is composed only while selected, so unselected rows have no trailing element.
        if (isSelected) {
            Text(
                text = "✓",
                color = PNSemanticTheme.colors.accent,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
