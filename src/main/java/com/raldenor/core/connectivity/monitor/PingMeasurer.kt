package com.raldenor.core.connectivity.monitor

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gerçek internet ping ölçümü yapan sınıf.
 *
 * Sabit endpoint listesi üzerinden HTTP HEAD istekleriyle ping atar.
 *
 * Ölçüm stratejisi:
 * - [measurePing]: Endpoint listesinden 3 başarılı ping toplayıp ortalama döner.
 *   Tüm pingler başarısızsa -1 döner (bağlantı yok işareti).
 * - [measurePacketLoss]: Endpoint başına en fazla 2 olmak üzere toplam 5 deneme yapar
 *   ve başarısız denemelerin yüzdesini döner.
 *
 * @see NetworkQualityAnalyzer
 */
@Singleton
class PingMeasurer @Inject constructor() {

    companion object {
        private const val PING_COUNT = 3
        private const val TIMEOUT_MS = 5000

        /** Varsayılan HTTP endpoint listesi. Dayanıklı ve yaygın kullanılan sunucular. */
        internal val PING_URLS = listOf(
            "https://www.google.com/generate_204",
            "https://cloudflare.com/cdn-cgi/trace",
            "https://www.apple.com/library/test/success.html",
            "https://connectivitycheck.gstatic.com/generate_204",
        )
    }

    /**
     * Endpoint listesi üzerinden sırayla ping atar.
     *
     * @return Ortalama ping süresi (ms); tüm pingler başarısız ise -1 döner
     */
    suspend fun measurePing(): Long = withContext(Dispatchers.IO) {
        val times = mutableListOf<Long>()

        for (url in PING_URLS) {
            if (times.size >= PING_COUNT) break
            val remaining = PING_COUNT - times.size
            // Each URL gets as many tries as successes are still missing, and failures do not
            // lower that number: if the first URL yields 1 success in 3 tries, the second gets 2.
            repeat(remaining) {
                try {
                    // Timing covers connection setup, the HEAD round trip and any followed
                    // redirects.
                    val start = System.currentTimeMillis()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.apply {
                        requestMethod = "HEAD"
                        connectTimeout = TIMEOUT_MS
                        readTimeout = TIMEOUT_MS
                        instanceFollowRedirects = true
                        setRequestProperty("User-Agent", "RaldeNor/1.0")
                    }
                    val responseCode = try { connection.responseCode } finally { connection.disconnect() }
                    val elapsed = System.currentTimeMillis() - start
                    // Only 2xx and 3xx responses count as pings; other statuses are left out of
                    // the average.
                    if (responseCode in 200..399) times.add(elapsed)
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the coroutine is not swallowed by the catch-all
                    // below.
                    throw e
                } catch (_: Exception) {
                    // endpoint erişilemez; sonraki denemeye geç
                }
            }
        }

        // The mean is truncated: 120, 130 and 141 ms give 130.
        if (times.isEmpty()) -1L else times.average().toLong()
    }

    /**
     * Paket kaybı yüzdesini ölçer.
     *
     * Endpoint listesinden, endpoint başına en fazla 2 olmak üzere toplam 5 deneme
     * yapar. Başarısız denemelerin toplam denemelere oranı hesaplanır.
     *
     * @return Paket kaybı yüzdesi (0.0 - 100.0). Tüm pingler başarılıysa 0.0,
     *   tümü başarısızsa 100.0 döner.
     */
    suspend fun measurePacketLoss(): Double = withContext(Dispatchers.IO) {
        var successCount = 0
        val totalCount = 5
        var attempted = 0

        for (url in PING_URLS) {
            if (attempted >= totalCount) break
            // At most 2 tries per URL and 5 overall, split 2, 2, 1 across the first three URLs;
            // the fourth is never tried.
            val toAttempt = minOf(2, totalCount - attempted)
            repeat(toAttempt) {
                // Counted before the request, so a thrown exception counts as a lost attempt.
                attempted++
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.apply {
                        requestMethod = "HEAD"
                        connectTimeout = TIMEOUT_MS
                        readTimeout = TIMEOUT_MS
                        instanceFollowRedirects = true
                        setRequestProperty("User-Agent", "RaldeNor/1.0")
                    }
                    val responseCode = try { connection.responseCode } finally { connection.disconnect() }
                    if (responseCode in 200..399) successCount++
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // endpoint erişilemez; sonraki ping'e geç
                }
            }
        }

        // Zero attempts can only mean an empty URL list, reported as total loss. Example: 4 of 5
        // succeed gives 20.0.
        if (attempted == 0) 100.0
        else ((attempted - successCount).toDouble() / attempted) * 100.0
    }
}
