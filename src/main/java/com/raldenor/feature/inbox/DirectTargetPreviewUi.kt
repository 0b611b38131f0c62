/*
 * Preview of a chosen target; only id is required, the other fields default to null.
 */
package com.raldenor.feature.inbox

data class DirectTargetPreviewUi(
    val id: String,
    val displayName: String? = null,
    val username: String? = null,
    val avatarUrl: String? = null
)
