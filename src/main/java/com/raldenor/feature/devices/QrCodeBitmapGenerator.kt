/*
 * Wraps a content string as a suspend function value yielding its QR bitmap or null.
 */
package com.raldenor.feature.devices

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal class QrCodeBitmapGenerator(private val content: String) : suspend (CoroutineScope) -> Bitmap? {
    /**
     * Ignores the scope; the output depends only on content.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? =
        generateQrCodeBitmap(content)
}
