/*
 * Draws a text string as a QR code inside a white, rounded, padded box. The string is encoded with
 * ZXing at the on-screen pixel size and turned into an ARGB bitmap. The bitmap is cached per
 * content and size, so recomposition does not re-encode it. Blank content, a non-positive size or
 * an encoding failure leave the box empty, but it still carries its accessibility description.
 */
package com.raldenor.core.designsystem.component

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Dark modules sit on a white field, and the box background reuses the light colour so the padding
 * serves as the quiet zone.
 */
private val QrModuleColor = Color(0xFF000000)
private val QrQuietZoneColor = Color(0xFFFFFFFF)

@Composable
fun ScannableQrCode(
    content: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
    size: Dp = 184.dp,
) {
    // Working in pixels makes the bitmap match the drawn size at the current density; for example,
    // 184dp at density 2 gives 368px.
    val sizePx = with(LocalDensity.current) { size.roundToPx() }
    val bitmap = remember(content, sizePx) {
        if (content.isBlank() || sizePx <= 0) {
            null
        } else {
            // runCatching turns any encoder exception into a null bitmap instead of a crash.
            runCatching {
                // MARGIN 0 drops ZXing's own quiet zone because the 12dp padding supplies it, and
                // UTF-8 keeps non-ASCII text intact.
                val matrix = QRCodeWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    sizePx,
                    sizePx,
                    mapOf(
                        EncodeHintType.MARGIN to 0,
                        EncodeHintType.CHARACTER_SET to "UTF-8",
                    ),
                )
                val black = QrModuleColor.toArgb()
                val white = QrQuietZoneColor.toArgb()
                // Pixels are filled row by row: with sizePx 368, index 370 maps to x 2, y 1.
                val pixels = IntArray(sizePx * sizePx) { index ->
                    val x = index % sizePx
                    val y = index / sizePx
                    if (matrix[x, y]) black else white
                }
                Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888).apply {
                    // The stride equals the width because rows are packed with no gap.
                    setPixels(pixels, 0, sizePx, 0, 0, sizePx, sizePx)
                }
            }.getOrNull()
        }
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(QrQuietZoneColor)
            .padding(12.dp)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            // The description is null here because the Box semantics already carry it, which
            // avoids a duplicate announcement.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(size),
            )
        }
    }
}
