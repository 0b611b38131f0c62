/*
 * Draws three pill badges for a balance card: mining status, day streak and rank. All three share
 * the same pill: a 20dp rounded clip, 12x6dp padding and bold or semibold labelSmall text. Each
 * pill is tinted by its accent color at partial alpha. The mining and streak badges each create
 * their own infinite transition, and it keeps ticking whatever the input. The inputs only decide
 * whether the animated values are used.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.MiningGreenGlow
import com.raldenor.core.designsystem.theme.StreakFire
import com.raldenor.core.designsystem.theme.XPGold

@Composable
fun MiningStatusBadge(
    isMining: Boolean,
    successColor: Color,
    successGlow: Color = MiningGreenGlow
) {
    // Ping scale and alpha are on one transition with equal 1000ms tweens and Restart mode, so
    // they stay in step. Each cycle ends with the ring at 2x (20dp) and fully transparent, then
    // jumps back to 1x at 0.8 alpha.
    val infiniteTransition = rememberInfiniteTransition(label = "mining")
    
    // Ping effect
    val pingScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Restart
        ),
        label = "ping"
    )
    val pingAlpha by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Restart
        ),
        label = "pingAlpha"
    )

    // Darkness is taken from surface luminance below 0.5. The idle tint is stronger on dark
    // surfaces (0.2 background, full foreground) than on light ones (0.08 background, 0.5
    // foreground). The dot and label both use idleFgAlpha so they match.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    val idleColor = MaterialTheme.colorScheme.onSurfaceVariant
    val idleBgAlpha = if (isDark) 0.2f else 0.08f
    val idleFgAlpha = if (isDark) 1f else 0.5f

    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(
                if (isMining) successGlow 
                else idleColor.copy(alpha = idleBgAlpha)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The ring and dot are both 10dp and sit at the same corner. Scale is applied at draw time
        // about the center, so the growing ring stays centered on the dot and never changes the
        // Box's measured size or moves the label.
        Box(contentAlignment = Alignment.TopStart) {
            // Ping ring (Outer)
            if (isMining) {
                // Background comes after scale and the alpha layer in the chain, so the filled
                // circle is both enlarged and faded.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .scale(pingScale)
                        .graphicsLayer { alpha = pingAlpha }
                        .background(successColor, CircleShape)
                )
            }
            // Solid inner dot
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(if (isMining) successColor else idleColor.copy(alpha = idleFgAlpha), CircleShape)
            )
        }
        
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = if (isMining) stringResource(R.string.node_status_mining) else stringResource(R.string.node_status_idle),
            color = if (isMining) successColor else idleColor.copy(alpha = idleFgAlpha),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

@Composable
fun StreakBadge(streak: Int) {
    val infiniteTransition = rememberInfiniteTransition(label = "fire")
    // Reverse mode makes the emoji grow from 1.0x to 1.15x over 600ms, then shrink back over the
    // next 600ms.
    val fireScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "fireScale"
    )

    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(StreakFire.copy(alpha = 0.2f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With a streak of zero or less the emoji stays still, though the transition keeps
        // running.
        Text(
            text = "🔥",
            modifier = if (streak > 0) Modifier.scale(fireScale) else Modifier
        )
        Spacer(modifier = Modifier.width(4.dp))
        // Streak is passed twice: first to pick the plural form, then as the format argument that
        // fills the number into the text.
        Text(
            text = LocalContext.current.resources.getQuantityString(R.plurals.streak_days, streak, streak),
            color = StreakFire,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
        )
    }
}

@Composable
fun RankBadge(topPercent: Int) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(XPGold.copy(alpha = 0.2f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Has no animation; topPercent goes into the format string unchanged, with no clamping or
        // rounding.
        Text("🏆")
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.info_rank_position, topPercent),
            color = XPGold,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
        )
    }
}
