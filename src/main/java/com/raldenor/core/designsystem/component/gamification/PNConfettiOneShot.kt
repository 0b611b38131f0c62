package com.raldenor.core.designsystem.component.gamification

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.XPGold
import kotlin.math.PI
import kotlin.math.sin

/**
 * One burst of falling confetti. It plays once each time trigger and isVisible both become true,
 * lasts durationMs (duration is another name for it), then calls onComplete.
 */
@Composable
fun PNConfettiOneShot(
    modifier: Modifier = Modifier,
    trigger: Boolean = true,
    isVisible: Boolean = true,
    particleCount: Int = 100,
    duration: Int = 3000,
    durationMs: Int = duration,
    colors: List<Color> = emptyList(),
    onComplete: () -> Unit = {},
) {
    val active = trigger && isVisible
    val pnColors = LocalPNRedesignColors.current
    // ConfettiParticle.create needs at least one colour.
    val palette = colors.ifEmpty { listOf(pnColors.primaryCyan, pnColors.secondaryLime, XPGold, Color.White) }
    val particles = remember(active, particleCount) { List(particleCount) { ConfettiParticle.create(palette) } }
    val progress = remember(active) { Animatable(0f) }

    LaunchedEffect(active) {
        if (!active) return@LaunchedEffect
        progress.animateTo(1f, tween(durationMillis = durationMs, easing = LinearEasing))
        onComplete()
    }
    if (!active) return

    Canvas(modifier = modifier.fillMaxSize()) {
        val t = progress.value
        particles.forEach { p ->
            // Each particle starts after its delay and falls from just above the top edge to
            // below the bottom, swaying sideways and fading over the last 30% of the burst.
            val local = ((t - p.startDelay) / (1f - p.startDelay)).coerceIn(0f, 1f)
            if (local <= 0f) return@forEach
            val y = -p.height + local * p.speedMultiplier * (size.height + p.height * 2)
            val x = p.startX * size.width + sin(local * p.swayFrequency * 2f * PI.toFloat()) * 24f
            val alpha = p.alpha * if (t > 0.7f) (1f - t) / 0.3f else 1f
            val color = p.color.copy(alpha = alpha.coerceIn(0f, 1f))
            rotate(degrees = local * p.rotationSpeed * 360f, pivot = Offset(x, y)) {
                when (p.shape) {
                    ConfettiShape.CIRCLE -> drawCircle(color, radius = p.width / 2, center = Offset(x, y))
                    ConfettiShape.RECTANGLE -> drawRect(
                        color = color,
                        topLeft = Offset(x - p.width / 2, y - p.height / 2),
                        size = Size(p.width, p.height),
                    )
                    // A four-pointed star drawn as two crossed bars.
                    ConfettiShape.STAR -> {
                        drawRect(color, Offset(x - p.width / 2, y - p.width / 6), Size(p.width, p.width / 3))
                        drawRect(color, Offset(x - p.width / 6, y - p.width / 2), Size(p.width / 3, p.width))
                    }
                }
            }
        }
    }
}
