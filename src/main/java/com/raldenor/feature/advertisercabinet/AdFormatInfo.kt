/*
 * Describes one ad format for the cabinet's catalogue of formats, as display strings.
 */
package com.raldenor.feature.advertisercabinet

data class AdFormatInfo(
    val key: CampaignFormat,
    val label: String,
    val icon: String,
    val size: String,
    val cpmRange: String,
    val description: String,
    val colorKey: String,
)
