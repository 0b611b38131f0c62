package com.raldenor.feature.profile.tab

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.gamification.BadgeRarity
import com.raldenor.core.designsystem.component.gamification.PNBadge
import com.raldenor.core.designsystem.component.gamification.PNStreakBonusCard
import com.raldenor.core.designsystem.component.gamification.PNXPProgressBar
import com.raldenor.core.designsystem.component.gamification.StreakTiers
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.ProfileIntent
import com.raldenor.feature.profile.ProfileState
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.UserStreak
import com.raldenor.feature.profile.UserXP

/*
 * List items of OverviewTab. Each is called from inside a LazyColumn item, so they are plain
 * composables; the lower-case names keep them apart from the screen-level cards.
 */

/** Wallet shortcut plus the email/phone verification prompts for unverified contacts. */
@Composable
internal fun profileActionsItem(state: ProfileState, onIntent: (ProfileIntent) -> Unit) {
    val profile = state.profile
    val walletAddress = state.walletInfo?.address?.takeIf { it.isNotBlank() }
        ?: state.referenceWalletAddress.takeIf { it.isNotBlank() }
        ?: profile?.walletAddress?.takeIf { it.isNotBlank() }
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.profile_wallet_section)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = walletAddress?.let(::shortAddress) ?: stringResource(R.string.wallet_not_setup),
                color = if (walletAddress != null) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.infoNote,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            PNRedesignButton(
                text = stringResource(R.string.profile_card_wallet),
                onClick = { onIntent(ProfileIntent.NavigateToWalletDetails) },
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Md,
            )
            if (profile != null && !profile.emailVerified) {
                VerifyRow(
                    label = stringResource(R.string.profile_email),
                    value = profile.email,
                    onVerify = { onIntent(ProfileIntent.VerifyEmail) },
                )
            }
            val phone = profile?.phone
            if (profile != null && !phone.isNullOrBlank() && !profile.phoneVerified) {
                VerifyRow(
                    label = stringResource(R.string.profile_phone),
                    value = phone,
                    onVerify = { onIntent(ProfileIntent.VerifyPhone) },
                )
            }
        }
    }
}

@Composable
private fun VerifyRow(label: String, value: String, onVerify: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
            Text(value, style = PNRedesignTypography.infoNote, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        PNRedesignButton(
            text = stringResource(R.string.profile_verify_action),
            onClick = onVerify,
            variant = PNRedesignButtonVariant.Ghost,
            size = PNRedesignButtonSize.Sm,
        )
    }
}

/** Level and XP progress toward the next level. */
@Composable
internal fun xpItem(xp: UserXP) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.profile_experience)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "${stringResource(R.string.profile_level)} ${xp.currentLevel}",
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.blockName,
            )
            Text(
                text = "${xp.totalXP} XP",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.infoNote,
            )
        }
        Spacer(Modifier.height(8.dp))
        PNXPProgressBar(
            xp = xp.totalXP.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            levelStartXp = xp.xpForCurrentLevel,
            levelEndXp = xp.xpForNextLevel,
            level = xp.currentLevel,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "${stringResource(R.string.profile_xp_progress)}: ${xp.xpToNextLevel} XP",
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
    }
}

/** Current streak with its bonus multiplier and the next tier, if any. */
@Composable
internal fun streakItem(streak: UserStreak) {
    val current = StreakTiers.getCurrentTier(streak.currentStreak)
    val next = StreakTiers.getNextTier(streak.currentStreak)
    Column(modifier = Modifier.fillMaxWidth()) {
        PNStreakBonusCard(
            currentStreak = streak.currentStreak,
            multiplier = current.multiplier,
            nextTierDays = next?.days,
            nextTierMultiplier = next?.multiplier,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "${stringResource(R.string.profile_streak_days)}: ${streak.longestStreak}",
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
    }
}

@Composable
internal fun badgesHeader() {
    Text(
        text = stringResource(R.string.profile_recent_badges),
        fontWeight = FontWeight.Bold,
        style = PNRedesignTypography.blockName,
    )
}

/** Earned badges in a horizontal strip, newest first. */
@Composable
internal fun badgesItem(state: ProfileState) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        state.badges.sortedByDescending { it.earnedAt }.forEach { userBadge ->
            val badge = userBadge.badge ?: state.allBadges.firstOrNull { it.id == userBadge.badgeId }
            PNBadge(
                name = badge?.nameEn ?: userBadge.badgeId,
                icon = badge?.icon.orEmpty(),
                rarity = badgeRarity(badge?.rarity),
                isUnlocked = true,
                xpReward = badge?.xpReward,
            )
        }
    }
}

@Composable
internal fun recentXpHeader() {
    Text(
        text = stringResource(R.string.profile_recent_xp),
        fontWeight = FontWeight.Bold,
        style = PNRedesignTypography.blockName,
    )
}

/** Maps the server rarity string onto the design-system tiers; unknown values read as COMMON. */
internal fun badgeRarity(rarity: String?): BadgeRarity =
    BadgeRarity.entries.firstOrNull { it.name.equals(rarity, ignoreCase = true) } ?: BadgeRarity.COMMON

private fun shortAddress(address: String): String =
    if (address.length > 14) "${address.take(6)}…${address.takeLast(4)}" else address
