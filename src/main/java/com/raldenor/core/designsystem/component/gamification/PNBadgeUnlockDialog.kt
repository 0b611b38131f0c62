/*
 * Draws two celebrations for an unlocked ReferralBadge: a full-screen dialog and a compact
 * tappable card. Both turn the badge's rarity into theme colours and its icon key into an emoji
 * through getIconEmoji. The dialog runs three animations at once: an infinite transition pulses
 * the emoji and glow, a spring scales the card in after the first frame, and a coroutine counts
 * the XP figure up. Confetti plays behind the card. Both hand user dismissal to onDismiss and
 * never hide themselves, so the caller must stop composing them to close them.
 */
package com.raldenor.core.designsystem.component.gamification

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.core.designsystem.theme.BadgeCommon
import com.raldenor.core.designsystem.theme.BadgeCommonGlow
import com.raldenor.core.designsystem.theme.BadgeEpic
import com.raldenor.core.designsystem.theme.BadgeEpicGlow
import com.raldenor.core.designsystem.theme.BadgeLegendary
import com.raldenor.core.designsystem.theme.BadgeLegendaryGlow
import com.raldenor.core.designsystem.theme.BadgeRare
import com.raldenor.core.designsystem.theme.BadgeRareGlow

import kotlinx.coroutines.delay

/**
 * Full-screen dialog with confetti for badge unlock celebration.
 * Shows congrats message with pulsing badge and XP reward.
 */
@Composable
fun PNBadgeUnlockDialog(
    badge: ReferralBadge,
    xpAwarded: Int,
    onDismiss: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    
    // The when has no else branch, so it must cover every BadgeRarity case. A new rarity needs a
    // branch here and in the other three rarity mappings in this file.
    val rarityColor = when (badge.rarity) {
        BadgeRarity.COMMON -> BadgeCommon
        BadgeRarity.RARE -> BadgeRare
        BadgeRarity.EPIC -> BadgeEpic
        BadgeRarity.LEGENDARY -> BadgeLegendary
    }
    
    // The glow variant is used only for the pulsing halo behind the badge circle, and the toast
    // never reads it.
    val glowColor = when (badge.rarity) {
        BadgeRarity.COMMON -> BadgeCommonGlow
        BadgeRarity.RARE -> BadgeRareGlow
        BadgeRarity.EPIC -> BadgeEpicGlow
        BadgeRarity.LEGENDARY -> BadgeLegendaryGlow
    }
    
    // The label is resolved with stringResource during composition, so it follows the current
    // locale and configuration.
    val rarityName = when (badge.rarity) {
        BadgeRarity.COMMON -> stringResource(R.string.badge_rarity_common)
        BadgeRarity.RARE -> stringResource(R.string.badge_rarity_rare)
        BadgeRarity.EPIC -> stringResource(R.string.badge_rarity_epic)
        BadgeRarity.LEGENDARY -> stringResource(R.string.badge_rarity_legendary)
    }

    // One transition drives both loops, but their periods differ. The pulse takes 1600 ms for a
    // full 1 to 1.08 to 1 cycle, while the glow takes 2400 ms, so the two drift apart and only
    // line up again every 4800 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "badge_unlock")
    val badgeScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "badge_scale",
    )

    // The alpha runs from 0.4 to 0.9 and is halved where it is drawn, so the halo's real opacity
    // stays between 0.2 and 0.45.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow_alpha",
    )

    // The flag starts false so that the first frame targets 0.5. If it started true, the target
    // would already equal the initial value and no entrance animation would play.
    var isVisible by remember { mutableStateOf(false) }
    // Keyed on Unit, this runs once when the dialog enters composition. Flipping the flag makes
    // the spring move from 0.5 to 1, and a damping ratio of 0.5 lets it overshoot past 1 before it
    // settles.
    LaunchedEffect(Unit) {
        isVisible = true
    }
    val entranceScale by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0.5f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "entrance_scale",
    )

    // Starts at 0 so the pill first reads "+0 XP" and then climbs, because the pill shows this
    // value rather than xpAwarded.
    var displayedXP by remember { mutableIntStateOf(0) }
    // Keyed on xpAwarded, so a new amount cancels the running loop and restarts the count from the
    // first step. Integer division truncates each step. For example, 250 gives 12, 25, 37 and so
    // on up to 250, and 5 shows 0 for steps 1 to 3 before reaching 1 at step 4.
    LaunchedEffect(xpAwarded) {
        // Count the XP up in equal steps before settling on the final value
        val steps = 20
        // Twenty steps of 50 ms give roughly a one-second count-up. The delay suspends, so the
        // count stops if the dialog leaves composition.
        val delayMs = 50L
        // At i equal to steps, the product divides back to exactly xpAwarded, so the assignment
        // after the loop repeats that value.
        for (i in 1..steps) {
            displayedXP = xpAwarded * i / steps
            delay(delayMs)
        }
        displayedXP = xpAwarded
    }

    // Turning off the platform default width lets the content fill the whole window, so the dark
    // backdrop below covers the screen. Back presses and other dismiss requests go straight to
    // onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The backdrop is drawn by the dialog content itself at 85% black, and it centres the
        // card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f)),
            contentAlignment = Alignment.Center,
        ) {
            // Declared before the card, so it is drawn underneath it in the Box. Its palette mixes
            // the badge rarity colour with gold, the theme cyan and white, and its visibility is
            // fixed to true for as long as the dialog is composed.
            PNConfettiOneShot(
                particleCount = 150,
                durationMs = 3000,
                colors = listOf(rarityColor, XPGold, colors.primaryCyan, Color.White),
                isVisible = true,
            )

            // The entrance spring scales the whole card, so every child grows and overshoots
            // together.
            Card(
                modifier = Modifier
                    .padding(32.dp)
                    .scale(entranceScale),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 16.dp),
            ) {
                Column(
                    modifier = Modifier
                        .padding(32.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // The 140 dp halo and the 120 dp badge circle are stacked and centred, leaving
                    // a 10 dp glowing ring around the badge.
                    Box(contentAlignment = Alignment.Center) {
                        // With the 0.4 to 0.9 range this check always passes. It only matters if
                        // that range is changed to reach zero.
                        if (glowAlpha > 0f) {
                            Box(
                                modifier = Modifier
                                    .size(140.dp)
                                    .clip(CircleShape)
                                    .background(glowColor.copy(alpha = glowAlpha * 0.5f)),
                            )
                        }

                        // scale sits after clip, background and border in the chain, so only the
                        // emoji content pulses. The gradient circle and its border stay fixed.
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape)
                                .background(
                                    brush = Brush.radialGradient(
                                        colors = listOf(
                                            rarityColor.copy(alpha = 0.5f),
                                            rarityColor.copy(alpha = 0.2f),
                                        )
                                    )
                                )
                                .border(3.dp, rarityColor, CircleShape)
                                .scale(badgeScale),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Unknown icon keys fall back to the medal emoji inside getIconEmoji.
                            Text(
                                text = getIconEmoji(badge.icon),
                                style = MaterialTheme.typography.displayMedium,
                            )
                        }
                    }

                    Text(
                        text = stringResource(R.string.badge_unlocked_title),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = rarityColor,
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = badge.name,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = rarityColor,
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = badge.description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )

                    // This pill shows the counted displayedXP, so it changes about every 50 ms
                    // during the first second.
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = XPGold.copy(alpha = 0.15f)),
                    ) {
                        Text(
                            text = "+$displayedXP XP",
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = XPGold,
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                        )
                    }

                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(
                            text = rarityName,
                            style = MaterialTheme.typography.labelMedium,
                            color = rarityColor,
                            textAlign = TextAlign.Center,
                        )
                    }

                    Text(
                        text = stringResource(R.string.badge_unlocked_desc),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )

                    // The claim button calls the same onDismiss as a back press, so a caller
                    // cannot tell the two apart.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = rarityColor,
                        ),
                    ) {
                        Text(
                            stringResource(R.string.badge_unlocked_claim),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Smaller inline notification shown when a badge is unlocked.
 */
@Composable
fun PNBadgeUnlockToast(
    badge: ReferralBadge,
    xpAwarded: Int,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the base rarity colour is needed here, because the toast has no glow or rarity label.
    val rarityColor = when (badge.rarity) {
        BadgeRarity.COMMON -> BadgeCommon
        BadgeRarity.RARE -> BadgeRare
        BadgeRarity.EPIC -> BadgeEpic
        BadgeRarity.LEGENDARY -> BadgeLegendary
    }

    // clickable comes after padding, so the 16 dp margin around the card is not tappable. A tap
    // anywhere on the card itself calls onDismiss.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable(onClick = onDismiss),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(rarityColor.copy(alpha = 0.2f))
                    .border(2.dp, rarityColor, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = getIconEmoji(badge.icon),
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            Spacer(Modifier.width(16.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = "Badge Unlocked!",
                    style = MaterialTheme.typography.labelMedium,
                    color = rarityColor,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = badge.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                // The toast shows xpAwarded at once, with no count-up.
                Text(
                    text = "+$xpAwarded",
                    style = MaterialTheme.typography.titleMedium,
                    color = XPGold,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = stringResource(R.string.badge_unlocked_xp_label),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Maps icon keys by exact, case-sensitive match. Several keys share an emoji, such as star_week
 * and star_month, or diamond and tasks_diamond, and any unmatched key gets the same emoji as
 * "medal".
 */
private fun getIconEmoji(icon: String): String = when (icon) {
    "user" -> "👤"
    "link" -> "🔗"
    "chain" -> "⛓️"
    "fire" -> "🔥"
    "handshake" -> "🤝"
    "rocket" -> "🚀"
    "crown" -> "👑"
    "medal" -> "🏅"
    "trophy" -> "🏆"
    "star" -> "⭐"
    "star_up" -> "⬆️"
    "cpu" -> "💻"
    "shield" -> "🛡️"
    "calendar" -> "📅"
    "mountain" -> "⛰️"
    "star_week" -> "🌟"
    "star_month" -> "🌟"
    "tasks" -> "📋"
    "tasks_diamond" -> "💎"
    "task" -> "✅"
    "tasks_gold" -> "🏆"
    "diamond" -> "💎"
    "network" -> "🌐"
    "users" -> "👥"
    "wallet" -> "💰"
    "money" -> "💵"
    "coins" -> "💰"
    "coin" -> "🪙"
    "storage" -> "💾"
    "infinity" -> "♾️"
    "whale" -> "🐋"
    "megaphone" -> "📢"
    "clock" -> "⏰"
    "gift" -> "🎁"
    else -> "🏅"
}
