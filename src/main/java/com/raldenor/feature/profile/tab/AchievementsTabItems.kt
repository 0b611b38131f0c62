package com.raldenor.feature.profile.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.gamification.PNBadge
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.feature.profile.Badge
import com.raldenor.feature.profile.LeaderboardEntry
import com.raldenor.feature.profile.ProfileState

/** One tile of the badge grid; badges not in earnedBadgeIds are drawn locked. */
@Composable
internal fun AchievementBadgeItem(badge: Badge, earnedBadgeIds: Set<String>) {
    PNBadge(
        name = badge.nameEn,
        icon = badge.icon,
        rarity = badgeRarity(badge.rarity),
        isUnlocked = badge.id in earnedBadgeIds,
        xpReward = badge.xpReward,
    )
}

/** One leaderboard row; the signed-in user's own row is highlighted. */
@Composable
internal fun LeaderboardItem(entry: LeaderboardEntry, state: ProfileState) {
    val isMe = state.profile?.userId == entry.userId
    val name = entry.displayName ?: entry.username ?: "—"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isMe) PNSemanticTheme.colors.accent.copy(alpha = 0.12f) else PNSemanticTheme.colors.surface,
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "#${entry.rank}",
            modifier = Modifier.width(40.dp),
            fontWeight = FontWeight.Bold,
            color = if (entry.rank <= 3) XPGold else PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.blockName,
        )
        PNAvatar(entry.avatarUrl, name, entry.level, size = 36.dp, showLevelBadge = false)
        Column(modifier = Modifier.weight(1f)) {
            Text(name, fontWeight = if (isMe) FontWeight.Bold else FontWeight.Medium, style = PNRedesignTypography.infoNote, maxLines = 1, overflow = TextOverflow.Ellipsis)
            entry.username?.takeIf { entry.displayName != null }?.let {
                Text("@$it", color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint, maxLines = 1)
            }
        }
        Text("${entry.totalXP} XP", color = XPGold, fontWeight = FontWeight.Bold, style = PNRedesignTypography.infoNote)
    }
}
