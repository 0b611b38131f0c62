/*
 * Draws a small colored dot beside a text label for one StatusType. The dot color depends on the
 * status and on whether the theme background is dark. Starting also pulses the dot's alpha, and
 * every status except Stopped casts a tinted glow.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.NodeErrorDark
import com.raldenor.core.designsystem.theme.NodeError
import com.raldenor.core.designsystem.theme.NodeRunningDark
import com.raldenor.core.designsystem.theme.NodeRunning
import com.raldenor.core.designsystem.theme.NodeStartingDark
import com.raldenor.core.designsystem.theme.NodeStarting
import com.raldenor.core.designsystem.theme.NodeStoppedDark
import com.raldenor.core.designsystem.theme.NodeStopped
import com.raldenor.core.designsystem.theme.GreenGlow

@Composable
fun PNStatusIndicator(
    status: StatusType,
    label: String,
    modifier: Modifier = Modifier
) {
    // The pulse runs whatever the status is, but its value is only read while the status is
    // Starting.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Alpha rises from 0.4 to 1 over 1000 ms and then, because of Reverse, falls back again, so
    // one full pulse takes 2000 ms.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // Dark mode is judged from the background's luminance, which runs from 0 to 1: a black
    // background (0) counts as dark and a white one (1) as light.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    
    // The when has no else, so a new StatusType value will not compile until it is given a color
    // here.
    val statusColor = when (status) {
        StatusType.Running -> if (isDarkTheme) NodeRunningDark else NodeRunning
        StatusType.Stopped -> if (isDarkTheme) NodeStoppedDark else NodeStopped
        StatusType.Starting -> if (isDarkTheme) NodeStartingDark else NodeStarting
        StatusType.Error -> if (isDarkTheme) NodeErrorDark else NodeError
    }
    
    // Stopped falls to else and gets a transparent glow, which matches its zero shadow elevation
    // below.
    val glowColor = when (status) {
        StatusType.Running -> if (isDarkTheme) GreenGlow else Color(0x2000C853)
        StatusType.Starting -> Color(if (isDarkTheme) 0x40FFD600 else 0x20FFAB00)
        StatusType.Error -> Color(if (isDarkTheme) 0x40FF4057 else 0x20FF1744)
        else -> Color.Transparent
    }

    // While Starting, the target changes on every pulse frame, and the 300 ms tween trails behind
    // it; for other statuses it cross-fades the dot when the status changes.
    val animatedColor by animateColorAsState(
        targetValue = if (status == StatusType.Starting) {
            statusColor.copy(alpha = pulseAlpha)
        } else {
            statusColor
        },
        animationSpec = tween(300),
        label = "statusColor"
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shadow comes before the background so the glow is drawn under the filled 12 dp
        // circle.
        Box(
            modifier = Modifier
                .size(12.dp)
                .shadow(
                    elevation = if (status != StatusType.Stopped) 8.dp else 0.dp,
                    shape = CircleShape,
                    ambientColor = glowColor,
                    spotColor = glowColor
                )
                .background(animatedColor, CircleShape)
        )
        
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
