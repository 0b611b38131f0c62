/*
 * Builds a framed panel by stacking four layers in one Box, where later children draw over earlier
 * ones: a cropped jade bitmap, a mostly opaque dark green veil, a copper rim drawn as a nine-slice
 * border, and then the caller's content. The three background layers use matchParentSize, so the
 * padded content alone sets the panel's size. The 6dp rounded clip on the outer Box trims every
 * layer, the rim included.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.R
import kotlin.math.min
import kotlin.math.roundToInt

/** Content colour provided to everything placed on the plate. */
val PNJadePlateInk = Color(0xFFE4D8BD)

/**
 * Secondary surface: a jade texture under a dark veil, framed by a
 * nine-slice copper rim, with the content laid out inside [contentPadding].
 */
@Composable
fun PNJadePlate(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(20.dp),
    content: @Composable BoxScope.() -> Unit,
) {
    val jade = ImageBitmap.imageResource(R.drawable.pn_exchange_jade)
    // Only its outer bands are drawn, as a border of stretched pieces.
    val copper = ImageBitmap.imageResource(R.drawable.pn_exchange_copper_rim)

    Box(
        modifier = modifier.clip(RoundedCornerShape(6.dp)),
    ) {
        // Jade texture body.
        Image(
            bitmap = jade,
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )

        // Dark veil over the jade texture.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color(0xEB112A20))
        )

        // Copper rim drawn as a nine-slice: 9dp border, no centre.
        Canvas(modifier = Modifier.matchParentSize()) {
            val jw = size.width.roundToInt()
            val jh = size.height.roundToInt()
            // Border thickness in pixels, capped at half the shorter side so opposite bands never
            // overlap; at density 2 a 30px-tall plate gives min(18, 15) = 15.
            val m = min(9.dp.roundToPx(), min(jw, jh) / 2)
            // Source corner size is 130px, or half the bitmap if the bitmap is smaller, so the
            // source slices stay in order.
            val sl = min(130, copper.width / 2)
            val st = min(130, copper.height / 2)
            // The four cut positions on each axis split source and destination into three matching
            // columns and rows; middle pieces stretch to fill.
            val sx = intArrayOf(0, sl, copper.width - sl, copper.width)
            val sy = intArrayOf(0, st, copper.height - st, copper.height)
            val dx = intArrayOf(0, m, jw - m, jw)
            val dy = intArrayOf(0, m, jh - m, jh)
            for (iy in 0..2) for (ix in 0..2) {
                // The centre cell is skipped, so the veiled jade shows through.
                if (ix == 1 && iy == 1) continue
                val dw = dx[ix + 1] - dx[ix]
                val dh = dy[iy + 1] - dy[iy]
                // When the border takes the whole side, e.g. jw = 2m, the middle column is 0 wide
                // and is skipped.
                if (dw <= 0 || dh <= 0) continue
                drawImage(
                    image = copper,
                    srcOffset = IntOffset(sx[ix], sy[iy]),
                    srcSize = IntSize(sx[ix + 1] - sx[ix], sy[iy + 1] - sy[iy]),
                    dstOffset = IntOffset(dx[ix], dy[iy]),
                    dstSize = IntSize(dw, dh),
                    filterQuality = FilterQuality.Medium,
                )
            }
        }

        // Only the content gets the ink colour; the background layers do not read it.
        CompositionLocalProvider(LocalContentColor provides PNJadePlateInk) {
            Box(modifier = Modifier.padding(contentPadding)) { content() }
        }
    }
}
