/*
 * Draws a 120 dp round start/stop button whose colours, motion, label and clickability all follow
 * the ProviderStartPhase passed in, and hands taps to onClick. One infinite transition drives
 * every looping effect: ripples, orbit arc, shimmer, border spin, breathing and loading pulses.
 * Phase checks decide which of those values are actually drawn. Phase changes also feed
 * animateColorAsState and animateFloatAsState, so ring colour, centre tint and glow cross-fade
 * over 400–600 ms instead of jumping. Layers stack in one Box: a breathing halo behind, an outer
 * glow ring, running ripples, the button with its animated content, then the orbit arc on top,
 * with a hint line below only when ready to start.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Holds no phase of its own: the caller owns phase and must change it in response to onClick,
 * since this composable only reads it.
 */
@Composable
fun ProviderStartCta(
    phase: ProviderStartPhase,
    onClick: () -> Unit,
) {
    val c = LocalPNRedesignColors.current
    val sc = PNSemanticTheme.colors
    val haptic = LocalHapticFeedback.current

    // Loading, QualificationPending, Suspended and NotEligible drop the clickable modifier. Every
    // other phase stays tappable, including Rejected and Revoked. The same flag also gates the
    // haptic pulse.
    val isClickable = phase !in listOf(
        ProviderStartPhase.Loading, ProviderStartPhase.QualificationPending,
        ProviderStartPhase.Suspended, ProviderStartPhase.NotEligible
    )
    // The source is shared with the clickable below, which is the only thing that emits presses
    // into it. While the button is not clickable, isPressed therefore stays false and pressScale
    // stays at 1.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // A press shrinks the button to 92 %. The stiff, medium-bouncy spring makes the release
    // overshoot slightly before settling back at 1.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessHigh,
        ),
        label = "pressScale",
    )
    // The effect reruns only when a key changes, so one LongPress haptic fires as a press begins
    // rather than repeatedly while the finger is held.
    LaunchedEffect(isPressed, isClickable) {
        if (isPressed && isClickable) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // All loops below run in every phase; the phase checks further down only choose which of their
    // values get read.
    val transition = rememberInfiniteTransition(label = "pulse")
    // First ripple: over 1800 ms alpha falls 0.5→0 while pulseScale grows 1→1.45 on the same
    // timing. Restart then snaps both back, so each cycle is one outward wave that is already
    // invisible when it resets.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.5f, targetValue = 0f,
        animationSpec = infiniteRepeatable(animation = tween(1800, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Restart),
        label = "wave1Alpha",
    )
    val pulseScale by transition.animateFloat(
        initialValue = 1f, targetValue = 1.45f,
        animationSpec = infiniteRepeatable(animation = tween(1800, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Restart),
        label = "wave1Scale",
    )
    // The second ripple stays hidden for the first 800 ms, then appears and fades out while expanding.
    val pulseRipple2Alpha by transition.animateFloat(
        initialValue = 0f, targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes { durationMillis = 1800; 0f at 0 using LinearEasing; 0f at 800 using LinearEasing; 0.35f at 801 using FastOutSlowInEasing; 0f at 1800 using FastOutSlowInEasing },
            repeatMode = RepeatMode.Restart,
        ), label = "wave2Alpha",
    )
    // Stays at 1 until 800 ms, then grows to 1.6 by 1800 ms, matching the alpha keyframes above so
    // the second wave starts at the button's own size. Both initialValue and targetValue are 1
    // because the keyframes set the values.
    val pulseRipple2Scale by transition.animateFloat(
        initialValue = 1f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes { durationMillis = 1800; 1f at 0 using LinearEasing; 1f at 800 using LinearEasing; 1.6f at 1800 using FastOutSlowInEasing },
            repeatMode = RepeatMode.Restart,
        ), label = "wave2Scale",
    )
    // Linear easing keeps the orbit speed constant, and restarting from 360 back to 0 lands on the
    // same angle, so the loop shows no jump.
    val orbitAngle by transition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(2500, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "orbitAngle",
    )
    // The 360-degree span is used as a progress fraction, shimmerAngle / 360, running from −0.125
    // to 0.875 in the shimmer canvas, not as a rotation.
    val shimmerAngle by transition.animateFloat(
        initialValue = -45f, targetValue = 315f,
        animationSpec = infiniteRepeatable(animation = tween(4000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Restart),
        label = "shimmerAngle",
    )
    // One full turn every 10 s; it is applied only in ReadyToStart, through the paired
    // graphicsLayer blocks on the button.
    val ringRotation by transition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(10_000, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "ringRotation",
    )
    // Reverse mode swells and shrinks: running grows 1.5 % over 1.8 s each way, and idle (below)
    // grows 2.5 % over 3 s. Either value is multiplied with pressScale.
    val runningPulseScale by transition.animateFloat(
        initialValue = 1f, targetValue = 1.015f,
        animationSpec = infiniteRepeatable(animation = tween(1800, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "runningPulse",
    )
    val idleBreathScale by transition.animateFloat(
        initialValue = 1f, targetValue = 1.025f,
        animationSpec = infiniteRepeatable(animation = tween(3000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "idleBreath",
    )
    // glowColor below is cyan for exactly these two phases, so the halo colour and this flag must
    // stay in step.
    val showBreathingGlow = phase == ProviderStartPhase.NeedCredentials || phase == ProviderStartPhase.ReadyToStart
    // Oscillates 0.3–0.7 and is multiplied by 0.4 at draw time, so the halo alpha actually stays
    // between 0.12 and 0.28.
    val breathingAlpha by transition.animateFloat(
        initialValue = 0.3f, targetValue = 0.7f,
        animationSpec = infiniteRepeatable(animation = tween(3000, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "breathAlpha",
    )
    // Swings 0.4–1 every 800 ms each way and drives the ring flicker for the two waiting phases.
    val loadingAlpha by transition.animateFloat(
        initialValue = 0.4f, targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(800, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse),
        label = "loadingRingAlpha",
    )
    val ctaSize = 120.dp

    // Despite its name this is a Color, not a Brush. It tints the glow ring, the shadow and the
    // sweep border. Any phase not listed, such as Loading, NeedCredentials or Suspended, uses
    // borderDefault.
    val ringBrush by animateColorAsState(
        targetValue = when (phase) {
            ProviderStartPhase.Running -> sc.success
            ProviderStartPhase.ReadyToStart -> c.primaryCyan
            ProviderStartPhase.Rejected, ProviderStartPhase.Revoked -> sc.warning
            ProviderStartPhase.QualificationPending -> c.primaryCyan.copy(alpha = 0.5f)
            else -> sc.borderDefault
        },
        animationSpec = tween(400), label = "ringColor",
    )
    // Only shows through ctaGradientBrush, whose alpha is 0 outside Running and ReadyToStart, so
    // the cyan fallback stays invisible in the other phases.
    val ctaBg by animateColorAsState(
        targetValue = when (phase) {
            ProviderStartPhase.Running -> sc.success
            else -> c.primaryCyan
        },
        animationSpec = tween(400), label = "bgCenterColor",
    )
    val ctaGlowAlpha by animateFloatAsState(
        targetValue = when (phase) {
            ProviderStartPhase.Running -> 0.25f
            ProviderStartPhase.ReadyToStart -> 0.2f
            else -> 0f
        },
        animationSpec = tween(600), label = "bgCenterAlpha",
    )
    // Rebuilt on each recomposition from the animated colour and alpha. With default centre and
    // radius it fades from a tinted middle to a transparent rim.
    val ctaGradientBrush = Brush.radialGradient(
        colors = listOf(
            ctaBg.copy(alpha = ctaGlowAlpha),
            Color.Transparent,
        ),
    )
    val isDark = isSystemInDarkTheme()
    // Dark theme gets a brighter ring glow. Leaving Running or ReadyToStart fades it to 0 over 600
    // ms; only then does the glow Canvas below stop being composed.
    val ctaRingGlow by animateFloatAsState(
        targetValue = when (phase) {
            ProviderStartPhase.Running -> if (isDark) 0.35f else 0.15f
            ProviderStartPhase.ReadyToStart -> if (isDark) 0.2f else 0.08f
            else -> 0f
        },
        animationSpec = tween(600), label = "glowAlpha",
    )
    // The ring pulses while loading or waiting for qualification.
    val ringAlphaMultiplier = if (phase == ProviderStartPhase.Loading || phase == ProviderStartPhase.QualificationPending) loadingAlpha else 1f
    // These feed the sweep stops at 0, 0.25, 0.5 and 0.75, with the first repeated at 1 so the
    // gradient seam matches. With loadingAlpha at 0.5 they become 0.5, 0.2, 0.4 and 0.15.
    val ringEmphasisAlpha = ringAlphaMultiplier
    val ringEmphasisAlpha2 = 0.4f * ringAlphaMultiplier
    val ringEmphasisAlpha3 = 0.8f * ringAlphaMultiplier
    val ringEmphasisAlpha4 = 0.3f * ringAlphaMultiplier

    val glowColor = when (phase) {
        ProviderStartPhase.ReadyToStart -> c.primaryCyan
        ProviderStartPhase.NeedCredentials -> c.primaryCyan
        else -> Color.Transparent
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // drawBehind paints before the children, so the halo sits under every layer of the
        // cluster.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.drawBehind {
                if (showBreathingGlow) {
                    val alpha = breathingAlpha * 0.4f
                    // The Box takes the size of its largest child. In ReadyToStart the 136 dp glow
                    // canvas gives radius 68 + 16 = 84 dp; in NeedCredentials there is no glow
                    // canvas, so the 120 dp button gives 60 + 16 = 76 dp.
                    val radius = (16.dp.toPx()) + (size.minDimension) / 2
                    drawCircle(
                        color = glowColor.copy(alpha = alpha),
                        radius = radius,
                    )
                }
            },
        ) {

            if (ctaRingGlow > 0f) {
                // The canvas is 16 dp wider than the button, so r is 68 dp. The outer stroke spans
                // r ± 7 dp, and the brighter inner stroke at r − 5 dp spans 60–66 dp, hugging the
                // button rim. In dark Running their alphas are 0.0875 and 0.175.
                Canvas(modifier = Modifier.size(ctaSize + 16.dp)) {
                    val r = size.minDimension / 2
                    drawCircle(
                        color = ringBrush.copy(alpha = ctaRingGlow * 0.25f),
                        radius = r, style = Stroke(width = 14.dp.toPx()),
                    )
                    drawCircle(
                        color = ringBrush.copy(alpha = ctaRingGlow * 0.5f),
                        radius = r - 5.dp.toPx(), style = Stroke(width = 6.dp.toPx()),
                    )
                }
            }

            // Declared before the button, so both ripples render under it. scale comes before clip
            // and border, so the 2 dp ring grows with pulseScale and is not clipped to 120 dp.
            if (phase == ProviderStartPhase.Running) {
                Box(
                    modifier = Modifier
                        .size(ctaSize).scale(pulseScale)
                        .clip(CircleShape)
                        .border(width = 2.dp, color = sc.success.copy(alpha = pulseAlpha), shape = CircleShape),
                )
            }
            if (phase == ProviderStartPhase.Running) {
                Box(
                    modifier = Modifier
                        .size(ctaSize).scale(pulseRipple2Scale)
                        .clip(CircleShape)
                        .border(width = 1.5.dp, color = sc.success.copy(alpha = pulseRipple2Alpha), shape = CircleShape),
                )
            }

            val isDarkMode = isDark
            // Modifier order matters here. The shadow comes before clip so it is not cut off, and
            // the radial tint is layered under the vertical sheen. The two graphicsLayer blocks
            // sandwich the border. Because scale follows the border, it resizes the shimmer and
            // the icon and label, not the shadow, backgrounds or border.
            Box(
                modifier = Modifier
                    .size(ctaSize)
                    .shadow(
                        elevation = if (isDarkMode) 16.dp else 8.dp,
                        shape = CircleShape,
                        ambientColor = ringBrush.copy(alpha = if (isDarkMode) 0.4f else 0.2f),
                        spotColor = ringBrush.copy(alpha = if (isDarkMode) 0.5f else 0.25f),
                    )
                    .clip(CircleShape)
                    .background(ctaGradientBrush)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = if (isDarkMode) 0.08f else 0.12f),
                                Color.Transparent,
                                Color.Black.copy(alpha = if (isDarkMode) 0.15f else 0.06f),
                            ),
                        ),
                    )
                    .graphicsLayer {
                        // Rotation is visible only because the sweep border has uneven alphas; a
                        // uniformly tinted border would look still while turning.
                        if (phase == ProviderStartPhase.ReadyToStart) rotationZ = ringRotation
                    }
                    .border(
                        width = 2.5.dp,
                        brush = Brush.sweepGradient(
                            0.00f to ringBrush.copy(alpha = ringEmphasisAlpha),
                            0.25f to ringBrush.copy(alpha = ringEmphasisAlpha2),
                            0.50f to ringBrush.copy(alpha = ringEmphasisAlpha3),
                            0.75f to ringBrush.copy(alpha = ringEmphasisAlpha4),
                            1.00f to ringBrush.copy(alpha = ringEmphasisAlpha),
                        ),
                        shape = CircleShape,
                    )
                    .graphicsLayer {
                        // Turns the content back by the same angle, so only the border rotates.
                        if (phase == ProviderStartPhase.ReadyToStart) rotationZ = -ringRotation
                    }
                    .scale(pressScale * when (phase) {
                        ProviderStartPhase.ReadyToStart -> idleBreathScale
                        ProviderStartPhase.Running -> runningPulseScale
                        else -> 1f
                    })
                    .semantics(mergeDescendants = false) {
                        role = Role.Button
                        // Rejected, Revoked and every other unlisted phase fall back to the
                        // generic description. With mergeDescendants false, the child icons keep
                        // their own descriptions.
                        contentDescription = when (phase) {
                            ProviderStartPhase.ReadyToStart -> "Start providing"
                            ProviderStartPhase.Running -> "Stop providing"
                            ProviderStartPhase.NeedCredentials -> "Set up credentials"
                            else -> "Provider status"
                        }
                    }
                    .then(if (isClickable) Modifier
                        .clickable(interactionSource = interactionSource, indication = null, onClick = {
                            onClick()
                        })
                    else Modifier),
                contentAlignment = Alignment.Center,
            ) {

                if (phase == ProviderStartPhase.ReadyToStart) {
                    // A soft highlight band sweeps horizontally across the button.
                    Canvas(modifier = Modifier.matchParentSize()) {
                        val w = size.width
                        val shimmerWidth = w * 0.4f
                        // offset = p·1.8w − 0.4w, where p = shimmerAngle / 360. At p = −0.125 the
                        // band's left edge is at −0.625w, and at p = 0.875 it is at 1.175w. For w
                        // = 120 dp that runs from −75 dp to 141 dp, so the band is fully outside
                        // the button at both ends and the restart is unseen.
                        val offset = (shimmerAngle / 360f) * (w + shimmerWidth * 2) - shimmerWidth
                        drawRect(
                            brush = Brush.horizontalGradient(
                                colors = listOf(Color.Transparent, Color.White.copy(alpha = if (isDarkMode) 0.12f else 0.08f), Color.Transparent),
                                startX = offset, endX = offset + shimmerWidth,
                            ),
                        )
                    }
                }

                // Keyed on phase: the new content fades in over 250 ms while the old fades out
                // over 200 ms, so the two overlap briefly in the same slot.
                androidx.compose.animation.AnimatedContent(
                    targetState = phase,
                    transitionSpec = {
                        fadeIn(animationSpec = tween(250)) togetherWith fadeOut(animationSpec = tween(200))
                    },
                    label = "ctaContent",
                ) { targetPhase ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.padding(8.dp),
                    ) {
                        when (targetPhase) {
                            ProviderStartPhase.Loading -> {
                                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = c.primaryCyan, strokeWidth = 2.5.dp)
                            }
                            ProviderStartPhase.QualificationPending -> {
                                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = c.primaryCyan.copy(alpha = 0.7f), strokeWidth = 2.5.dp)
                                Text(stringResource(R.string.provider_hero_pending), style = PNRedesignTypography.label, color = sc.textSecondary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                            }
                            ProviderStartPhase.Running -> {
                                // The same string serves as the icon's description and the visible
                                // label. The same pattern repeats in the branches below.
                                val desc = stringResource(R.string.provider_hero_running)
                                Icon(Icons.Default.Stop, contentDescription = desc, modifier = Modifier.size(32.dp), tint = sc.success)
                                Text(desc, style = PNRedesignTypography.label, color = sc.success, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                            }
                            ProviderStartPhase.ReadyToStart -> {
                                val desc = stringResource(R.string.provider_hero_start)
                                Icon(Icons.Default.PlayArrow, contentDescription = desc, modifier = Modifier.size(32.dp), tint = c.primaryCyan)
                                Text(desc, style = PNRedesignTypography.label, color = c.primaryCyan, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                            }
                            ProviderStartPhase.NeedCredentials -> {
                                val desc = stringResource(R.string.provider_hero_setup)
                                Icon(Icons.Default.Settings, contentDescription = desc, modifier = Modifier.size(28.dp), tint = sc.textSecondary)
                                Text(desc, style = PNRedesignTypography.hint, color = sc.textSecondary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                            }
                            // Reuses the setup string but with a refresh icon and warning tint.
                            // These phases remain clickable because they are not in the blocked
                            // list.
                            ProviderStartPhase.Rejected, ProviderStartPhase.Revoked -> {
                                val desc = stringResource(R.string.provider_hero_setup)
                                Icon(Icons.Default.Refresh, contentDescription = desc, modifier = Modifier.size(28.dp), tint = sc.warning)
                                Text(desc, style = PNRedesignTypography.hint, color = sc.warning, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                            }
                            // Both blocked phases show only a muted icon. The spacer adds 2 dp on
                            // top of the column's 4 dp spacing.
                            ProviderStartPhase.Suspended, ProviderStartPhase.NotEligible -> {
                                Icon(Icons.Default.Bolt, contentDescription = "Suspended", modifier = Modifier.size(28.dp), tint = sc.textMuted)
                                Spacer(modifier = Modifier.height(2.dp))
                            }
                        }
                    }
                }
            }

            // The canvas is 6 dp wider than the button. Subtracting the stroke keeps it inside:
            // (126 − 3) / 2 = 61.5 dp, just past the 60 dp rim. The gradient is clear until 0.08,
            // ramps to full colour at 0.35, then cuts off at 0.36, giving a roughly 97° tail with
            // its bright end leading as rotate turns it clockwise.
            if (phase == ProviderStartPhase.Running) {
                // A short bright arc orbits the button while running.
                Canvas(modifier = Modifier.size(ctaSize + 6.dp)) {
                    val strokeWidth = 3.dp.toPx()
                    val orbitRadius = (size.minDimension - strokeWidth) / 2
                    rotate(orbitAngle, pivot = center) {
                        drawCircle(
                            brush = Brush.sweepGradient(
                                0.00f to Color.Transparent,
                                0.08f to Color.Transparent,
                                0.12f to sc.success.copy(alpha = 0.1f),
                                0.20f to sc.success.copy(alpha = 0.3f),
                                0.28f to sc.success.copy(alpha = 0.7f),
                                0.35f to sc.success,
                                0.36f to Color.Transparent,
                                1.00f to Color.Transparent,
                            ),
                            radius = orbitRadius,
                            style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
                        )
                    }
                }
            }
        }

        // No other phase reserves this space, so the column's height changes when entering or
        // leaving ReadyToStart.
        if (phase == ProviderStartPhase.ReadyToStart) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.provider_hero_start_hint),
                color = sc.textMuted,
                style = PNRedesignTypography.hint,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
