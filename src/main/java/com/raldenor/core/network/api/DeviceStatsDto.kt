/*
 * Holds task, credit, CPU and rank figures for one device over a period.
 */
package com.raldenor.core.network.api

/**
 * Built with no arguments, it describes the period "today" with every number zero.
 */
data class DeviceStatsDto(
    val period: String = "today",
    val tasksCompleted: Int = 0,
    val tasksFailed: Int = 0,
    val creditsEarned: Double = 0.0,
    val avgCpuPercent: Double = 0.0,
    val rank: Int = 0,
)
