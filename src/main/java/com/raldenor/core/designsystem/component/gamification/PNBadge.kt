/*
 * Draws one gamification badge tile: a fixed-width column holding a rounded icon square, the badge
 * name, and an optional XP line. Rarity selects both a fill and border color and a separate glow
 * color from the theme. The unlocked flag decides between the mapped icon and a lock, full or
 * faded styling, and whether the XP line appears. A looping alpha animation drives a coloured
 * shadow that only unlocked badges above COMMON receive, and getBadgeIcon turns the string key
 * into a Material icon.
 */
package com.raldenor.core.designsystem.component.gamification

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Grade
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Rocket
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNGrayDisabled
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.core.designsystem.theme.BadgeCommon
import com.raldenor.core.designsystem.theme.BadgeCommonGlow
import com.raldenor.core.designsystem.theme.BadgeEpic
import com.raldenor.core.designsystem.theme.BadgeEpicGlow
import com.raldenor.core.designsystem.theme.BadgeLegendary
import com.raldenor.core.designsystem.theme.BadgeLegendaryGlow
import com.raldenor.core.designsystem.theme.BadgeRare
import com.raldenor.core.designsystem.theme.BadgeRareGlow

/**
 * Stateless apart from the glow animation; every visual choice derives from rarity and isUnlocked,
 * so callers change appearance only by passing different arguments.
 */
@Composable
fun PNBadge(
    name: String,
    icon: String,
    rarity: BadgeRarity,
    isUnlocked: Boolean,
    modifier: Modifier = Modifier,
    xpReward: Int? = null,
) {
    // With no else branch this when must cover every BadgeRarity value, so adding a rarity needs a
    // new branch both here and in the glow mapping below.
    val rarityColor = when (rarity) {
        BadgeRarity.COMMON -> BadgeCommon
        BadgeRarity.RARE -> BadgeRare
        BadgeRarity.EPIC -> BadgeEpic
        BadgeRarity.LEGENDARY -> BadgeLegendary
    }
    
    // Glow colors feed only the pulsing shadow, while rarityColor drives the gradient, border and
    // icon tint.
    val glowColor = when (rarity) {
        BadgeRarity.COMMON -> BadgeCommonGlow
        BadgeRarity.RARE -> BadgeRareGlow
        BadgeRarity.EPIC -> BadgeEpicGlow
        BadgeRarity.LEGENDARY -> BadgeLegendaryGlow
    }
    
    // Glow animation for unlocked badges
    val infiniteTransition = rememberInfiniteTransition(label = "badge_glow")
    // Alpha moves from 0.3 to 0.8 over 1500 ms and then back again, so one full pulse takes 3000
    // ms; the value is read only inside the shadow branch below.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_alpha"
    )
    
    // The 80 dp column is wider than the 64 dp icon square, leaving room for the centred name to
    // wrap.
    Column(
        modifier = modifier.width(80.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Badge icon container
        Box(
            modifier = Modifier
                .size(64.dp)
                .then(
                    if (isUnlocked && rarity != BadgeRarity.COMMON) {
                        // The shadow comes before clip in the chain, so the glow is drawn outside
                        // the rounded square rather than being cut off by the following clip.
                        // Ambient and spot colors both take the animated alpha, so the whole glow
                        // pulses together.
                        Modifier.shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = glowColor.copy(alpha = glowAlpha),
                            spotColor = glowColor.copy(alpha = glowAlpha),
                        )
                    } else Modifier
                )
                .clip(RoundedCornerShape(16.dp))
                .background(
                    brush = if (isUnlocked) {
                        // The unlocked fill fades from 30% rarity color at the top to 10% at the
                        // bottom, keeping the border and icon as the strongest color.
                        Brush.verticalGradient(
                            listOf(rarityColor.copy(alpha = 0.3f), rarityColor.copy(alpha = 0.1f))
                        )
                    } else {
                        // Locked badges of every rarity share this gray fill, so rarity cannot be
                        // told apart until the badge is unlocked.
                        Brush.verticalGradient(
                            listOf(PNGrayDisabled.copy(alpha = 0.2f), PNGrayDisabled.copy(alpha = 0.1f))
                        )
                    }
                )
                .border(
                    width = 2.dp,
                    color = if (isUnlocked) rarityColor else PNGrayDisabled.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(16.dp)
                )
                .alpha(if (isUnlocked) 1f else 0.5f),
            contentAlignment = Alignment.Center,
        ) {
            // Because the half-opacity alpha modifier comes after background and border in the
            // chain, a locked badge's border and fill keep their own alphas while the icon inside
            // is drawn at 50%.
            if (isUnlocked) {
                // The badge name doubles as the accessibility description, so an empty name leaves
                // the icon unlabeled.
                Icon(
                    imageVector = getBadgeIcon(icon),
                    contentDescription = name,
                    modifier = Modifier.size(32.dp),
                    tint = rarityColor,
                )
            } else {
                // The lock is smaller than the badge icon (24 dp against 32 dp), and the
                // container's alpha halves it again on top of the gray tint.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = "Locked",
                    modifier = Modifier.size(24.dp),
                    tint = PNGrayDisabled,
                )
            }
        }
        
        // This gap separates the icon square from the name text.
        Spacer(modifier = Modifier.height(4.dp))
        
        // Badge name
        Text(
            text = name,
            style = MaterialTheme.typography.labelSmall,
            color = if (isUnlocked) {
                // Unlocked names use the stronger onSurface color, and locked ones the muted
                // variant.
                MaterialTheme.colorScheme.onSurface
            } else {
                // The name is capped at two lines with an ellipsis, so long names cannot push the
                // XP line further down.
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            fontWeight = if (isUnlocked) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        
        // XP reward (if applicable and unlocked)
        if (xpReward != null && isUnlocked) {
            // This line appears only when xpReward is non-null and the badge is unlocked; xpReward
            // = 50 renders "+50 XP", and 0 still renders "+0 XP" because only null hides it.
            Text(
                text = "+$xpReward XP",
                style = MaterialTheme.typography.labelSmall,
                color = XPGold,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Maps a string key to an icon by exact, case-sensitive match; any unknown, misspelled or empty
 * key silently falls back to the trophy icon.
 */
@Composable
private fun getBadgeIcon(icon: String): ImageVector {
    // Several keys share an icon: star_week and star_month both give Grade; coins and coin give
    // MonetizationOn; tasks_diamond and diamond give Diamond; trophy, medal, tasks_gold and the
    // fallback all give EmojiEvents, so these badges look identical apart from rarity color.
    return when (icon) {
        "task" -> Icons.Default.CheckCircle
        "fire" -> Icons.Default.LocalFireDepartment
        "coins" -> Icons.Default.MonetizationOn
        "crown" -> Icons.Default.Stars
        "star" -> Icons.Default.Star
        "star_week" -> Icons.Default.Grade
        "star_month" -> Icons.Default.Grade
        "star_up" -> Icons.AutoMirrored.Filled.TrendingUp
        "rocket" -> Icons.Default.Rocket
        "tasks" -> Icons.AutoMirrored.Filled.Assignment
        "tasks_diamond" -> Icons.Default.Diamond
        "trophy" -> Icons.Default.EmojiEvents
        "medal" -> Icons.Default.EmojiEvents // Same as trophy
        "network" -> Icons.Default.Public
        "storage" -> Icons.Default.Storage
        "cpu" -> Icons.Default.Computer
        "money" -> Icons.Default.AttachMoney
        "whale" -> Icons.Default.Waves
        "mountain" -> Icons.Default.Landscape
        "wallet" -> Icons.Default.AccountBalanceWallet
        "diamond" -> Icons.Default.Diamond
        "coin" -> Icons.Default.MonetizationOn
        "calendar" -> Icons.Default.DateRange
        "clock" -> Icons.Default.AccessTime
        "shield" -> Icons.Default.Shield
        "infinity" -> Icons.Default.AllInclusive
        "megaphone" -> Icons.Default.Campaign
        "user" -> Icons.Default.Person
        "tasks_gold" -> Icons.Default.EmojiEvents
        else -> Icons.Default.EmojiEvents
    }
}
