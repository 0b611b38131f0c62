/*
 * Looks up the device's public IP address by querying a fixed list of plain-text HTTP services in
 * order, through the injected OkHttpClient on the IO dispatcher. Both public methods walk the same
 * list and stop at the first service whose successful response body, once trimmed, passes an IPv4
 * or IPv6 pattern check. One returns the bare address or null, and the other wraps it with the URL
 * it came from, or returns an Error.
 */
package com.raldenor.core.connectivity.provider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ExternalIpProvider(
    internal val httpClient: OkHttpClient
) {
    companion object {
        private const val TIMEOUT_MS = 5000L
        
        // Multiple services for redundancy
        private val IP_SERVICES = listOf(
            "https://api.ipify.org?format=text",
            "https://icanhazip.com",
            "https://ifconfig.me/ip",
            "https://checkip.amazonaws.com"
        )
    }
    
    /**
     * Get external/public IP address by querying multiple services
     * Returns null if all services fail
     */
    suspend fun getExternalIp(): String? = withContext(Dispatchers.IO) {
        for (serviceUrl in IP_SERVICES) {
            val ip = tryGetIpFrom(serviceUrl)
            if (ip != null) {
                return@withContext ip
            }
        }
        null
    }
    
    /**
     * Get external IP with source info
     */
    suspend fun getExternalIpResult(): ExternalIpResult = withContext(Dispatchers.IO) {
        // The order matters: a later service is contacted only when every earlier one failed, so
        // the reported source is the first one that worked.
        for (serviceUrl in IP_SERVICES) {
            val ip = tryGetIpFrom(serviceUrl)
            if (ip != null) {
                return@withContext ExternalIpResult.Success(
                    ip = ip,
                    source = serviceUrl
                )
            }
        }
        ExternalIpResult.Error("Failed to get external IP from all services")
    }
    
    private fun tryGetIpFrom(url: String): String? {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "RaldeNor/1.0")
                .build()
            
            // `use` closes the response on every path, and the `return ip` inside it returns
            // straight from tryGetIpFrom.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val ip = response.body?.string()?.trim()
                    if (ip != null && isValidIpAddress(ip)) {
                        return ip
                    }
                }
            }
            null
        } catch (e: Exception) {
            // A network failure, timeout or bad body yields null, so the caller's loop moves on to
            // the next service.
            null
        }
    }
    
    private fun isValidIpAddress(ip: String): Boolean {
        // Simple validation for IPv4 and IPv6
        val ipv4Regex = Regex(
            "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"
        )
        val ipv6Regex = Regex(
            "^([0-9a-fA-F]{0,4}:){2,7}[0-9a-fA-F]{0,4}$"
        )
        return ipv4Regex.matches(ip) || ipv6Regex.matches(ip)
    }
    
    sealed class ExternalIpResult {
        data class Success(val ip: String, val source: String) : ExternalIpResult()
        data class Error(val message: String) : ExternalIpResult()
    }
}
