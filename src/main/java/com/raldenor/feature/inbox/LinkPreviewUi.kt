/*
 * Link preview data: a required url, with optional title, description, image and site name.
 */
package com.raldenor.feature.inbox

data class LinkPreviewUi(
    val url: String,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val siteName: String? = null,
)
