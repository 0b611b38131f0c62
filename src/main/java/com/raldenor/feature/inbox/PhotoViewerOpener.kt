/*
 * Shows an attachment in the photo viewer by storing its url, or its thumbnailUrl when url is
 * null; a null or blank result leaves the state unchanged.
 */
package com.raldenor.feature.inbox

import androidx.compose.runtime.MutableState

private class PhotoViewerOpener(
    private val photoViewerUrl: MutableState<String?>
) : Function1<AttachmentUi, Unit> {
    override fun invoke(att: AttachmentUi) {
        val imageUrl = att.url ?: att.thumbnailUrl
        if (!imageUrl.isNullOrBlank()) photoViewerUrl.value = imageUrl
    }
}
