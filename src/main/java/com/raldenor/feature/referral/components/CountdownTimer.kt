/*
 * Shows a live hours:minutes:seconds countdown to endsAt as Compose text. The remaining whole
 * seconds sit in a state value seeded from the clock. A coroutine effect keyed on endsAt refreshes
 * that value about once a second, so a new deadline restarts both. With 1 to 30 seconds left, the
 * text turns to the error colour with a pulsing alpha; otherwise it is gold at full opacity.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.time.Instant
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

@Composable
fun CountdownTimer(
    endsAt: Instant,
    style: TextStyle = PNRedesignTypography.number,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    // Seeded again for each endsAt; otherwise only the effect below updates it.
    val totalSeconds = remember(endsAt) { mutableLongStateOf(calculateRemainingSeconds(endsAt)) }

    LaunchedEffect(endsAt) {
        // The loop stops once the count reaches zero, so a past endsAt starts at 0 and never
        // loops.
        while (totalSeconds.longValue > 0 && isActive) {
            delay(1.seconds.inWholeMilliseconds)
            // The count is read from the clock each time rather than decremented, so any lateness
            // of delay does not build up.
            totalSeconds.longValue = calculateRemainingSeconds(endsAt)
        }
    }

    // Zero is left out, so a finished timer shows 00:00:00 in gold without pulsing.
    val isUrgent = totalSeconds.longValue in 1..30
    val displayText = formatTime(totalSeconds.longValue)

    // The pulse animation only runs during the last 30 seconds.
    val pulseAlpha = if (isUrgent) {
        val infiniteTransition = rememberInfiniteTransition(label = "pulse")
        val alpha by infiniteTransition.animateFloat(
            initialValue = 0.4f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(500),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "pulse_alpha",
        )
        alpha
    } else {
        1f
    }

    val color: Color = if (isUrgent) colors.error.copy(alpha = pulseAlpha) else colors.xpGold

    Text(
        text = displayText,
        modifier = modifier,
        color = color,
        style = style.copy(
            fontWeight = FontWeight.Bold,
            fontFamily = PNFonts.ui,
            fontFeatureSettings = "tnum, lnum",
        ),
    )
}

private fun calculateRemainingSeconds(endsAt: Instant): Long {
    val now = Instant.now()
    // Whole-second difference, clamped to zero once the instant has passed.
    val remaining = endsAt.epochSecond - now.epochSecond
    return maxOf(0L, remaining)
}

private fun formatTime(totalSeconds: Long): String {
    // Hours are not capped at 24: 90061 seconds gives 25:01:01.
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // Locale.US keeps the digits ASCII whatever the device locale.
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
}
