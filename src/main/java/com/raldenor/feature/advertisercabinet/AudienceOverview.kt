package com.raldenor.feature.advertisercabinet

/** Aggregate audience reach: geography, devices, peak hours, node types. */
data class AudienceOverview(
    val totalReach: Int,
    val geo: List<GeoStat>,
    val devices: DeviceSplit,
    val peakHours: List<PeakHour>,
    val nodeTypes: NodeTypeSplit
)
