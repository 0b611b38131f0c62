package com.raldenor.core.connectivity.monitor

import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.SpeedTestResult
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs network speed tests by measuring ping, download speed, and packet loss.
 *
 * This tester measures:
 * - Ping
 * - Download speed: Downloads a test file and measures throughput
 * - Upload speed: Estimated as 20% of download
 * - Packet loss percentage
 *
 * Strategy:
 * 1. Measures ping and packet loss first
 * 2. Downloads from CDN endpoints ([DOWNLOAD_TEST_URLS]) in order of preference
 * 3. Requires a nonzero measured duration and enough downloaded data for a measurement
 * 4. Falls back gracefully if download fails
 *
 * @see SpeedTestResult for result structure
 * @see PingMeasurer for ping implementation
 */
@Singleton
class SpeedTester @Inject constructor(
    private val pingMeasurer: PingMeasurer
) {

    companion object {
        private const val DOWNLOAD_TIMEOUT_MS = 30000 // 30 seconds
        private const val BUFFER_SIZE = 8192
        private const val MIN_TEST_DURATION_MS = 1000L // Minimum 1 second test duration

        // Public test files for speed testing, tried in order.
        private val DOWNLOAD_TEST_URLS = listOf(
            "https://speed.cloudflare.com/__down?bytes=1000000", // ~1MB test
            "https://proof.ovh.net/files/1Mb.dat", // 1MB test file
            "https://speed.hetzner.de/1MB.bin" // 1MB test file
        )
    }

    /**
     * Performs a comprehensive speed test measuring ping, download, upload, and packet loss.
     *
     * Workflow:
     * 1. Measures ping
     * 2. Measures packet loss
     * 3. Measures download speed
     * 4. Estimates upload speed (based on download)
     * 5. Determines network quality rating
     *
     * @return [SpeedTestResult] with all measurements and quality rating
     */
    suspend fun performSpeedTest(): SpeedTestResult = withContext(Dispatchers.IO) {
        // Measure ping
        val ping = pingMeasurer.measurePing()

        val packetLoss = pingMeasurer.measurePacketLoss()

        // Try downloading from each test URL
        val downloadSpeed = measureDownloadSpeed()

        // For upload, use a rough estimate based on download speed
        val uploadSpeed = estimateUploadSpeed(downloadSpeed)

        // Determine quality based on all metrics
        val quality = determineQuality(ping, downloadSpeed, packetLoss)

        SpeedTestResult(
            pingMs = ping,
            downloadSpeedMbps = downloadSpeed,
            uploadSpeedMbps = uploadSpeed,
            packetLossPercent = packetLoss,
            quality = quality
        )
    }

    private suspend fun measureDownloadSpeed(): Double = withContext(Dispatchers.IO) {
        for (urlString in DOWNLOAD_TEST_URLS) {
            try {
                val speed = downloadAndMeasure(urlString)
                // A result of 0.0 means this URL failed or gave too little data, so the next URL
                // is tried.
                if (speed > 0) {
                    return@withContext speed
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation stops the loop instead of being treated as a
                // failed URL.
                throw e
            } catch (_: Exception) {
                // Try next URL
            }
        }
        // If every URL fails, 0.0 is returned, and determineQuality then rates the connection by
        // ping alone.
        0.0
    }

    private fun downloadAndMeasure(urlString: String): Double {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null

        return try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = DOWNLOAD_TIMEOUT_MS
            connection.readTimeout = DOWNLOAD_TIMEOUT_MS
            connection.setRequestProperty("User-Agent", "RaldeNor SpeedTest/1.0")

            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                // A non-2xx response gives 0.0 and the body is never read.
                return 0.0
            }

            inputStream = connection.inputStream
            val buffer = ByteArray(BUFFER_SIZE)
            var totalBytesRead = 0L
            // Timing starts only after the response code is read, so connection setup and server
            // latency are left out of the throughput.
            val startTime = System.currentTimeMillis()
            var endTime: Long

            while (true) {
                val bytesRead = inputStream.read(buffer)
                if (bytesRead == -1) break
                totalBytesRead += bytesRead
                // Limit test duration
                if (System.currentTimeMillis() - startTime > 30000) break
            }

            endTime = System.currentTimeMillis()
            val durationMs = endTime - startTime

            // Ensure we have enough data and time for an accurate measurement
            if (durationMs <= 0 || totalBytesRead < 10000) {
                // Runs with no measurable duration or under 10000 bytes give 0.0, which makes the
                // caller move on to the next URL.
                return 0.0
            }

            // Calculate speed in Mbps
            val durationSeconds = durationMs / 1000.0
            // For example, 1,000,000 bytes in 2000 ms gives 8,000,000 bits over 2 s, which is
            // 4,000,000 bps or 4.0 Mbps in decimal megabits.
            val bitsPerSecond = (totalBytesRead * 8.0) / durationSeconds
            val mbps = bitsPerSecond / 1_000_000.0

            mbps
        } catch (_: Exception) {
            // A malformed URL, a timeout or any I/O error gives 0.0, so the caller tries the next
            // URL.
            0.0
        } finally {
            // Cleanup errors are swallowed so they cannot replace the measured result.
            try {
                inputStream?.close()
                connection?.disconnect()
            } catch (e: Exception) {
                // Ignore cleanup errors
            }
        }
    }

    private fun estimateUploadSpeed(downloadMbps: Double): Double {
        // Return a rough estimate based on download speed.
        return if (downloadMbps > 0) {
            // For example, 10 Mbps download gives an estimated 2 Mbps upload.
            downloadMbps * 0.2 // Assume 20% of download as upload estimate
        } else {
            0.0
        }
    }

    private fun determineQuality(pingMs: Long, downloadMbps: Double, packetLossPercent: Double): NetworkQuality {
        // If download speed failed, rate the connection by ping alone.
        if (downloadMbps <= 0) {
            // A ping of zero or below gives UNKNOWN when there is no download speed.
            return when {
                pingMs > 0 && pingMs <= 50 -> NetworkQuality.GOOD
                pingMs > 0 && pingMs <= 100 -> NetworkQuality.FAIR
                pingMs > 0 -> NetworkQuality.POOR
                else -> NetworkQuality.UNKNOWN
            }
        }

        // Score each metric on a 0-4 scale:
        //   4 = excellent   3 = good   2 = fair   1 = poor   0 = terrible

        val pingScore = when {
            // A negative ping is scored as fair here, because the download still succeeded.
            pingMs < 0L -> 2        // Ping test inconclusive but download worked
            pingMs <= 30 -> 4       // Excellent ping
            pingMs <= 60 -> 3       // Good ping
            pingMs <= 100 -> 2      // Fair ping
            pingMs <= 200 -> 1      // Poor ping
            else -> 0               // Terrible ping
        }

        val speedScore = when {
            downloadMbps >= 50 -> 4 // Excellent speed
            downloadMbps >= 20 -> 3 // Good speed
            downloadMbps >= 5 -> 2  // Fair speed
            downloadMbps >= 1 -> 1  // Poor speed
            else -> 0               // Terrible speed
        }

        val packetScore = when {
            packetLossPercent <= 1 -> 4  // Excellent
            packetLossPercent <= 5 -> 3  // Good
            packetLossPercent <= 10 -> 2 // Fair
            packetLossPercent <= 20 -> 1 // Poor
            else -> 0                    // Terrible
        }

        // Weighted average: speed matters most (55%), ping (25%), packet loss (20%)
        val composite = (pingScore * 0.25) + (speedScore * 0.55) + (packetScore * 0.20)

        // For example, ping 40 ms (3), 25 Mbps (3) and 0% loss (4) give 0.75 + 1.65 + 0.8 = 3.2,
        // which is GOOD.
        return when {
            composite >= 3.3 -> NetworkQuality.EXCELLENT
            composite >= 2.5 -> NetworkQuality.GOOD
            composite >= 1.5 -> NetworkQuality.FAIR
            else -> NetworkQuality.POOR
        }
    }
}
