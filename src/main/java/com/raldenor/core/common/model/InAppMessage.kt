/*
 * Immutable description of one in-app message: its text, category, how it is shown, an optional
 * image and up to two action buttons with links.
 */
package com.raldenor.core.common.model

/**
 * Fields left out give a dismissible modal with priority 5, no image, no actions and no
 * auto-close.
 */
data class InAppMessage(
    val id: String,
    val title: String,
    val body: String,
    val type: InAppMessageType,
    val displayType: InAppMessageDisplayType = InAppMessageDisplayType.MODAL,
    val imageUrl: String? = null,
    val primaryActionText: String? = null,
    val primaryActionUrl: String? = null,
    val secondaryActionText: String? = null,
    val secondaryActionUrl: String? = null,
    val autoCloseSeconds: Int? = null,
    val isDismissible: Boolean = true,
    val priority: Int = 5,
)
