package com.raldenor.domain.server.repository

/**
 * Abstraction for scheduling health check heartbeats.
 *
 * Allows the domain layer to trigger health-check scheduling without
 * depending on the data layer directly.
 */
interface HeartbeatScheduler {
    /**
     * Starts recurring health checks; cancelHealthChecks stops them again.
     */
    fun schedulePeriodicHealthCheck()
    fun cancelHealthChecks()
}
