/*
 * Shared-media view state: selected tab (default MEDIA), separate media, file and link lists, a
 * loading flag, nullable conversation id.
 */
package com.raldenor.feature.inbox

data class SharedMediaState(
    val tab: SharedMediaTab = SharedMediaTab.MEDIA,
    val mediaItems: List<AttachmentUi> = emptyList(),
    val fileItems: List<AttachmentUi> = emptyList(),
    val linkItems: List<LinkPreviewUi> = emptyList(),
    val isLoading: Boolean = false,
    val conversationId: String? = null,
)
