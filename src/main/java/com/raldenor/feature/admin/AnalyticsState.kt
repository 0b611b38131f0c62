/*
 * Holds an immutable snapshot of the admin dashboard and analytics data, with a default for every
 * field so that an empty instance means nothing is loaded yet; as all fields are vals, changed
 * values come from copy().
 */
package com.raldenor.feature.admin

/**
 * Nullable analytics sections stay null until filled, and revenuePeriod is separate from
 * analyticsPeriod, though both start at 30d.
 */
data class AnalyticsState(
    // Dashboard overview stats
    val totalNodes: Int = 0,
    val activeNodes: Int = 0,
    val totalUsers: Int = 0,
    val activeUsers: Int = 0,
    val totalTasks: Int = 0,
    val pendingTasks: Int = 0,
    val completedTasks: Int = 0,
    val failedTasks: Int = 0,
    val dashboardLoading: Boolean = false,
    // Period selection
    val analyticsPeriod: String = "30d",
    val analyticsLoading: Boolean = false,
    val userAnalytics: UserAnalyticsData? = null,
    val nodeAnalytics: NodeAnalyticsData? = null,
    val taskAnalytics: TaskAnalyticsData? = null,
    val retentionData: RetentionData? = null,
    val engagementData: EngagementData? = null,
    val geographicData: GeographicData? = null,
    val revenueBySource: RevenueData? = null,
    val topEarners: List<TopEarnerData> = emptyList(),
    val revenueLoading: Boolean = false,
    val topEarnersLoading: Boolean = false,
    val revenuePeriod: String = "30d",
)
