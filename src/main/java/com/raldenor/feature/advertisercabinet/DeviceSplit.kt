/*
 * Holds the Android and iOS audience shares as integer percentages.
 */
package com.raldenor.feature.advertisercabinet

data class DeviceSplit(
    val androidPercent: Int,
    val iosPercent: Int,
)
