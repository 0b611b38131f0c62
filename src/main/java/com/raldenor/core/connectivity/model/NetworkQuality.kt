package com.raldenor.core.connectivity.model

/**
 * Quality classification of the network connection.
 */
enum class NetworkQuality {
    EXCELLENT,  // < 50ms latency, > 10Mbps
    GOOD,       // < 100ms latency, > 5Mbps
    FAIR,       // < 200ms latency, > 1Mbps
    POOR,       // High latency, low throughput or high packet loss
    UNKNOWN;

    companion object {
        /**
         * Classify quality based on measured metrics.
         */
        fun fromMetrics(
            pingMs: Long,
            downloadSpeedMbps: Double,
            packetLossPercent: Double,
        ): NetworkQuality = when {
            // Hard POOR limits go first; exactly 1.0 Mbps or 200 ms passes them yet still ends
            // POOR.
            packetLossPercent > 5.0 -> POOR
            pingMs > 200 -> POOR
            downloadSpeedMbps < 1.0 -> POOR
            // 40 ms, 20 Mbps, 2% loss misses EXCELLENT on loss and is GOOD.
            pingMs < 50 && downloadSpeedMbps > 10.0 && packetLossPercent < 1.0 -> EXCELLENT
            pingMs < 100 && downloadSpeedMbps > 5.0 && packetLossPercent < 3.0 -> GOOD
            pingMs < 200 && downloadSpeedMbps > 1.0 && packetLossPercent < 5.0 -> FAIR
            else -> POOR
        }
    }
}
