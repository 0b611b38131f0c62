/*
 * Draws a 0..1 slider on one Canvas: a rounded inactive track, a gradient-filled active part and a
 * layered thumb. The caller's value seeds a remembered local float state, which is replaced
 * whenever a new value arrives. Drags write into that local state so the thumb follows the finger
 * at once, then report through onValueChange. Accessibility semantics expose the same local value
 * and, when enabled, accept set-progress requests. Drag mapping and drawing both inset the track
 * by the thumb radius on each side, so the two calculations must stay in step.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * RaldeNor redesign slider with a 3-stop gradient fill, a tinted inactive track,
 * and a glowing thumb with inner/outer circle effect.
 */
@Composable
fun PNRedesignSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = LocalPNRedesignColors.current
    // This tint also colours the thumb's outer glow, so changing it changes both.
    val inactiveTrackColor = colors.tintSky
    // Stops: tintBright at the start, primaryCyan at two thirds, tintDeep at the end.
    val activeGradient = Brush.horizontalGradient(
        0f to colors.tintBright,
        0.66f to colors.primaryCyan,
        1f to colors.tintDeep,
    )
    // Used as a radius, scaled by density, not as a diameter: 16 gives a thumb 32dp across.
    val thumbSize = 16f
    val trackHeight = 8.dp

    // Keyed on value, so a new value from the caller discards any dragged local value. Clamping
    // makes an input like 1.5 draw as full and -0.2 as empty.
    val localState = remember(value) { mutableFloatStateOf(value.coerceIn(0f, 1f)) }
    val localValue by localState
    // The drag block below outlives new values and callbacks, so it reaches the newest local state
    // and onValueChange through these.
    val latestLocalState by rememberUpdatedState(localState)
    val latestOnValueChange by rememberUpdatedState(onValueChange)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .semantics(mergeDescendants = false) {
                    // A step count of 0 marks the range as continuous.
                    progressBarRangeInfo = ProgressBarRangeInfo(localValue, 0f..1f, 0)
                    // toInt truncates, so 0.427 is announced as 42%.
                    stateDescription = "${(localValue * 100).toInt()}%"
                    if (enabled) {
                        // Only onValueChange is called here; local state is not written, so the
                        // thumb moves once the caller passes the new value back.
                        setProgress(action = { newValue ->
                            val clamped = newValue.coerceIn(0f, 1f)
                            onValueChange(clamped)
                            true
                        })
                    }
                }
                .pointerInput(enabled) {
                    // Keyed on enabled, so toggling it restarts this block; when disabled it
                    // returns at once and drags are ignored.
                    if (!enabled) return@pointerInput
                    detectHorizontalDragGestures { change, _ ->
                        change.consume()
                        val thumbPx = thumbSize * density
                        val trackWidth = size.width - 2 * thumbPx
                        // With density 2 and a 400px width, thumbPx is 32 and trackWidth is 336,
                        // so a touch at x=200 gives 168/336 = 0.5. Touches inside either 32px
                        // inset clamp to 0 or 1.
                        val newValue = ((change.position.x - thumbPx) / trackWidth)
                            .coerceIn(0f, 1f)
                        // Writing local state before notifying redraws the thumb even if the
                        // caller feeds nothing back.
                        latestLocalState.floatValue = newValue
                        latestOnValueChange(newValue)
                    }
                },
        ) {
            // Must match the drag mapping above, or touches and the drawn thumb drift apart.
            val thumbPx = thumbSize * density
            val trackStart = thumbPx
            val trackEnd = size.width - thumbPx
            val trackWidth = trackEnd - trackStart
            val trackHPx = trackHeight.toPx()
            // Centres the track vertically in the 40dp canvas.
            val trackY = (size.height - trackHPx) / 2f
            val trackCorner = CornerRadius(trackHPx / 2f)

            // Inactive track
            drawRoundRect(
                color = inactiveTrackColor,
                topLeft = Offset(trackStart, trackY),
                size = Size(trackWidth, trackHPx),
                cornerRadius = trackCorner,
            )

            // Active track with gradient
            val activeWidth = trackWidth * localValue
            // Skips the fill when the value is 0, so no zero-width shape is drawn.
            if (activeWidth > 0f) {
                drawRoundRect(
                    brush = activeGradient,
                    topLeft = Offset(trackStart, trackY),
                    size = Size(activeWidth, trackHPx),
                    cornerRadius = trackCorner,
                )
            }

            // Thumb
            val thumbX = trackStart + (trackWidth * localValue)
            // The thumb shares the track's vertical centre. Its glow uses an extra 2 raw pixels of
            // radius and is shifted 2dp down. It is drawn before the body, so only its lower edge
            // shows.
            val thumbY = size.height / 2f

            // Outer glow (soft shadow)
            drawCircle(
                color = inactiveTrackColor,
                radius = thumbPx + 2f,
                center = Offset(thumbX, thumbY + 2f * density),
            )

            // Thumb body — radial gradient
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        colors.primaryCyan,
                        colors.tintBright,
                    ),
                    center = Offset(thumbX, thumbY - thumbPx * 0.3f),
                    radius = thumbPx * 1.2f,
                ),
                radius = thumbPx,
                center = Offset(thumbX, thumbY),
            )

            // Inner white highlight
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        colors.tintWhite.copy(alpha = 0.6f),
                        Color.Transparent,
                    ),
                    center = Offset(thumbX, thumbY - thumbPx * 0.4f),
                    radius = thumbPx * 0.8f,
                ),
                radius = thumbPx * 0.85f,
                center = Offset(thumbX, thumbY - thumbPx * 0.15f),
            )

            // Thumb ring
            drawCircle(
                brush = Brush.linearGradient(
                    colors = listOf(colors.tintBright, colors.primaryCyan),
                    start = Offset(thumbX, thumbY - thumbPx),
                    end = Offset(thumbX, thumbY + thumbPx),
                ),
                radius = thumbPx,
                center = Offset(thumbX, thumbY),
                style = Stroke(width = 1f * density),
            )
        }
    }
}
