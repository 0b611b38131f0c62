/*
 * Holds the mobile, desktop and server node shares as integer percentages.
 */
package com.raldenor.feature.advertisercabinet

data class NodeTypeSplit(
    val mobilePercent: Int,
    val desktopPercent: Int,
    val serverPercent: Int,
)
