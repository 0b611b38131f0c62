/*
 * Describes one benefit entry as an icon vector, a title and a description.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.ui.graphics.vector.ImageVector

data class BenefitItem(
    val icon: ImageVector,
    val title: String,
    val desc: String
)
