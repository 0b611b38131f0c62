/*
 * Paints an ambient full-screen background behind composable content by blending a stack of
 * colored layers into one solid color. Each layer's color comes from the light or dark palette,
 * chosen by theme, and animates when it changes. When system animators are on, layers other than
 * the static base pulse in opacity through one shared infinite transition. A derived state blends
 * the layers over the first, and an oversized box centered behind the content fills with the
 * result.
 */
package com.raldenor.core.designsystem.component.redesign

import android.animation.ValueAnimator
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import kotlin.math.max

@Composable
fun PNRedesignBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val pnColors = LocalPNRedesignColors.current
    val palette = if (pnColors.isDark) {
        PNAmbientBackgroundSpec.DarkPalette
    } else {
        PNAmbientBackgroundSpec.LightPalette
    }
    // Read once per composition. When animators are disabled, color changes snap and no infinite
    // transition is created.
    val animationEnabled = ValueAnimator.areAnimatorsEnabled()
    val layers = PNAmbientBackgroundSpec.Layers

    val animatedColors = layers.mapIndexed { index, layer ->
        val targetColor = palette.colorFor(layer.token).convert(ColorSpaces.ExtendedSrgb)
        animateColorAsState(
            targetValue = targetColor,
            animationSpec = if (animationEnabled) {
                tween(durationMillis = 500, easing = FastOutSlowInEasing)
            } else {
                snap()
            },
            label = "pnAmbientColor${index + 1}",
        )
    }

    // With no transition, every opacity below falls back to the layer's static value.
    val infiniteTransition = if (animationEnabled) {
        rememberInfiniteTransition(label = "pnAmbientVeils")
    } else {
        null
    }

    // This list lines up index for index with layers. A null entry means that layer uses its
    // static opacity.
    val animatedOpacities = layers.mapIndexed { index, layer ->
        if (infiniteTransition == null || layer.isStaticBase) {
            null
        } else {
            infiniteTransition.animatedOpacity(index, layer)
        }
    }

    // Blend every layer above the base onto it, using the animated or static opacity.
    val ambientColor by remember(animatedColors, animatedOpacities, animationEnabled) {
        derivedStateOf(structuralEqualityPolicy()) {
            // The first layer is the opaque base, and first() throws if Layers is empty.
            var result = animatedColors.first().value
            for (index in 1 until layers.size) {
                val layerColor = animatedColors[index].value
                val opacity = animatedOpacities[index]?.value
                    ?: layers[index].staticOpacity(!animationEnabled)
                // Scales the layer's own alpha by the opacity before blending. For example, red at
                // alpha 1 with opacity 0.3 over black gives a red channel of 0.3.
                result = layerColor.copy(alpha = layerColor.alpha * opacity).compositeOver(result)
            }
            // Rounding to 8-bit ARGB makes tiny float changes compare equal under the structural
            // policy, so they cause no redraw.
            Color(result.toArgb())
        }
    }

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        BoxWithConstraints(modifier = Modifier.matchParentSize()) {
            // Paint beyond the bounds by a share of the larger side on every edge.
            val bleed = max(maxWidth.value, maxHeight.value).dp * 0.24f
            val overscanModifier = Modifier
                .requiredSize(
                    width = maxWidth + (bleed * 2),
                    height = maxHeight + (bleed * 2),
                )
                .align(Alignment.Center)
            Box(
                modifier = overscanModifier.drawBehind {
                    // Reading ambientColor inside the draw lambda means color changes only redraw
                    // and don't recompose.
                    drawRect(color = ambientColor)
                },
            )
        }
        // Declared after the background box, so the content draws above it.
        content()
    }
}

/**
 * Runs from min to max opacity, or max to min when reversed. It then ping-pongs, and each leg
 * takes durationMillis.
 */
@Composable
private fun InfiniteTransition.animatedOpacity(
    index: Int,
    layer: PNAmbientLayerSpec,
): State<Float> = animateFloat(
    initialValue = if (layer.reverse) layer.maxOpacity else layer.minOpacity,
    targetValue = if (layer.reverse) layer.minOpacity else layer.maxOpacity,
    animationSpec = infiniteRepeatable(
        animation = tween(
            durationMillis = layer.durationMillis,
            easing = FastOutSlowInEasing,
        ),
        repeatMode = RepeatMode.Reverse,
    ),
    label = "pnAmbientOpacity${index + 1}",
)
