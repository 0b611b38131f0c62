package com.raldenor.core.designsystem.component.gamification

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.XPGold

/**
 * XP bar for the current level: filled by how far xp has got from levelStartXp to levelEndXp,
 * with the current and next level at the ends. animated eases fill changes.
 */
@Composable
fun PNXPProgressBar(
    xp: Int,
    levelStartXp: Long,
    levelEndXp: Long,
    level: Int,
    modifier: Modifier = Modifier,
    animated: Boolean = true,
) {
    val colors = LocalPNRedesignColors.current
    val span = levelEndXp - levelStartXp
    val target = if (span > 0) ((xp - levelStartXp).toFloat() / span).coerceIn(0f, 1f) else 1f
    val fraction by animateFloatAsState(
        targetValue = target,
        animationSpec = if (animated) tween(600) else tween(0),
        label = "xpProgress",
    )
    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(colors.tintSky),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(5.dp))
                    .background(Brush.horizontalGradient(listOf(colors.primaryCyan, XPGold))),
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = stringResource(R.string.gamification_level, level), color = colors.textNote, style = PNRedesignTypography.label)
            Text(text = stringResource(R.string.gamification_next_level, level + 1), color = colors.textNote, style = PNRedesignTypography.label)
        }
    }
}
