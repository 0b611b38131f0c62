/*
 * Reads a content URI fully into memory and closes the stream after; returns null when the
 * resolver gives no stream.
 */
package com.raldenor.feature.support

import android.content.ContentResolver
import android.net.Uri

private fun readAttachmentBytes(contentResolver: ContentResolver, uri: Uri): ByteArray? {
    return contentResolver.openInputStream(uri)?.use { input ->
        input.readBytes()
    }
}
