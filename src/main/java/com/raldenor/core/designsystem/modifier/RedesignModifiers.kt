package com.raldenor.core.designsystem.modifier

import android.graphics.BlurMaskFilter
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a gradient border around the shape. A true gradient stroke — not a flat fill.
 */
fun Modifier.gradientBorder(
    width: Dp = 1.5.dp,
    brush: Brush,
    shape: Shape = RectangleShape,
): Modifier = this.drawWithContent {
    // Content is drawn first so the border paints on top of it.
    drawContent()
    val strokePx = width.toPx()
    // Inset by half so the stroke is fully inside the composable bounds
    val halfStroke = strokePx / 2f
    // The outline shrinks by one full stroke width and is then shifted by half a stroke, so the
    // centred stroke lands exactly on the bounds. For example, 100x40 px with a 3 px stroke gives
    // a 97x37 outline at 1.5 px, and the stroke then spans 0 to 100.
    val insetSize = Size(
        width = size.width - strokePx,
        height = size.height - strokePx,
    )

    val outline = shape.createOutline(insetSize, layoutDirection, this)

    // Translate so coordinates are composable-space relative
    val canvas = drawContext.canvas
    // The save and restore pair keeps the translate from shifting anything drawn after this
    // border.
    canvas.save()
    canvas.translate(halfStroke, halfStroke)
    when (outline) {
        is Outline.Rectangle -> drawRect(
            brush = brush,
            topLeft = outline.rect.topLeft,
            size = outline.rect.size,
            style = Stroke(width = strokePx),
        )
        is Outline.Rounded -> drawPath(
            path = Path().apply { addRoundRect(outline.roundRect) },
            brush = brush,
            style = Stroke(width = strokePx),
        )
        is Outline.Generic -> drawPath(
            path = outline.path,
            brush = brush,
            style = Stroke(width = strokePx),
        )
    }
    canvas.restore()
}

/**
 * Draws an inset (inner) shadow. Uses a BlurMaskFilter on the framework paint
 * for blur support.
 */
fun Modifier.innerShadow(
    shape: Shape,
    color: Color,
    blur: Dp = 10.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    spread: Dp = 0.dp,
): Modifier = this.drawWithContent {
    drawContent()

    val outline = shape.createOutline(size, layoutDirection, this)
    val clipPath = when (outline) {
        is Outline.Rectangle -> Path().apply { addRect(outline.rect) }
        is Outline.Rounded -> Path().apply { addRoundRect(outline.roundRect) }
        is Outline.Generic -> outline.path
    }

    val blurPx = blur.toPx()
    val ox = offsetX.toPx()
    val oy = offsetY.toPx()
    val spreadPx = spread.toPx()

    val prevSize = drawContext.size
    drawContext.canvas.save()
    try {
        // Clip to the shape so the inner shadow only appears inside
        drawContext.transform.clipPath(clipPath, ClipOp.Intersect)

        drawContext.canvas.apply {
            val paint = Paint().apply {
                this.color = color
                this.isAntiAlias = true
            }
            val nativePaint = paint.asFrameworkPaint()
            // The blur filter is only set for a positive radius, so zero blur leaves a hard-edged
            // shadow.
            if (blurPx > 0f) {
                nativePaint.maskFilter =
                    BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
            }

            // Inner shadow: draw a shape slightly larger than the content, cut out
            // the content shape, and let the blurred edge bleed inward.
            val shadowPath = Path().apply {
                // This rect is three times the size on each axis, far past the clip, so only the
                // inward blurred edge is visible. For example, 100x40 spans -100,-40 to 200,80.
                val expand = Rect(-size.width, -size.height,
                    size.width * 2, size.height * 2)
                addRect(expand)
            }
            val contentPath = Path().apply {
                // The hole shrinks by the spread on each side and is then moved back by the
                // spread. With a width of 100 and a spread of 4, it is 92 wide at x = 4 plus the x
                // offset.
                val shrunk = Size(size.width - spreadPx * 2, size.height - spreadPx * 2)
                val shrunkOutline = shape.createOutline(shrunk, layoutDirection, this@drawWithContent)
                when (shrunkOutline) {
                    is Outline.Rectangle -> addRect(shrunkOutline.rect)
                    is Outline.Rounded -> addRoundRect(shrunkOutline.roundRect)
                    is Outline.Generic -> addPath(shrunkOutline.path, Offset.Zero)
                }
                // Translate content path by spread + offset
                translate(Offset(spreadPx + ox, spreadPx + oy))
            }

            // op writes its result into shadowPath itself, so donut is that same path object.
            val donut = shadowPath.apply {
                op(shadowPath, contentPath, PathOperation.Difference)
            }
            drawPath(donut, paint)
        }
    } finally {
        // Restoring in finally undoes the clip even if drawing throws.
        drawContext.canvas.restore()
        drawContext.size = prevSize
    }
}

/**
 * Applies a backdrop-blur approximation for the "frosted glass" card look.
 * Uses RenderEffect on API 31+, opaque tinted fallback on lower APIs.
 */
fun Modifier.glassBlur(
    radius: Dp = 4.dp,
    fallbackColor: Color = Color(0xFFF5FEFF),
    fallbackAlpha: Float = 0.85f,
): Modifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    this.graphicsLayer {
        val radiusPx = radius.toPx()
        // This blurs what the layer itself draws, and CLAMP repeats edge pixels at the bounds.
        renderEffect = RenderEffect
            .createBlurEffect(
                radiusPx,
                radiusPx,
                Shader.TileMode.CLAMP,
            )
            .asComposeRenderEffect()
    }
} else {
    this.drawBehind {
        drawRect(
            color = fallbackColor.copy(alpha = fallbackAlpha),
            topLeft = Offset.Zero,
            size = this.size,
        )
    }
}
