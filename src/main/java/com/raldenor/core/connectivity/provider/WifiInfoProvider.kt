package com.raldenor.core.connectivity.provider

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provides Wi-Fi network information.
 */
@Singleton
class WifiInfoProvider @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val wifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    private val connectivityManager by lazy {
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    @Suppress("DEPRECATION")
    private fun getWifiTransportInfo(): android.net.wifi.WifiInfo? {
        // Transport info carries WifiInfo only from S, so before S WifiManager.connectionInfo is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return wifiManager?.connectionInfo
        return connectivityManager?.activeNetwork
            ?.let { connectivityManager?.getNetworkCapabilities(it) }
            ?.takeIf { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
            ?.transportInfo as? android.net.wifi.WifiInfo
    }

    /**
     * Get the current Wi-Fi SSID (network name).
     * Returns null if not connected to Wi-Fi or name not available.
     */
    @Suppress("DEPRECATION")
    fun getWifiSsid(): String? {
        val ssid = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getWifiTransportInfo()?.ssid
            else -> wifiManager?.connectionInfo?.ssid
        } ?: return null
        
        // Remove quotes that Android adds around SSID
        return ssid.removeSurrounding("\"")
            .takeIf { it.isNotBlank() && it != "<unknown ssid>" && it != "0x" }
    }

    /**
     * Get the current Wi-Fi BSSID (access point MAC address).
     */
    @Suppress("DEPRECATION")
    fun getWifiBssid(): String? {
        val bssid = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getWifiTransportInfo()?.bssid
            else -> wifiManager?.connectionInfo?.bssid
        }
        // This fixed address is the platform placeholder for a hidden BSSID, so it is treated as
        // unavailable.
        return bssid?.takeIf { it != "02:00:00:00:00:00" }
    }

    /**
     * Get the Wi-Fi link speed in Mbps.
     */
    @Suppress("DEPRECATION")
    fun getLinkSpeedMbps(): Int {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getWifiTransportInfo()?.linkSpeed ?: 0
            else -> wifiManager?.connectionInfo?.linkSpeed ?: 0
        }
    }

    /**
     * Get the Wi-Fi frequency in MHz.
     * 2400-2500 = 2.4GHz
     * 5000-5924 = 5GHz
     * 5925-7200 = 6GHz (Wi-Fi 6E)
     */
    @Suppress("DEPRECATION")
    fun getFrequencyMhz(): Int {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getWifiTransportInfo()?.frequency ?: 0
            else -> wifiManager?.connectionInfo?.frequency ?: 0
        }
    }

    /**
     * Get Wi-Fi band (2.4GHz, 5GHz, or 6GHz).
     */
    fun getWifiBand(): WifiBand {
        val freq = getFrequencyMhz()
        return when {
            // The 6 GHz band starts at 5925 MHz. A
            // frequency of 0, meaning no connection, is UNKNOWN.
            freq in 2400..2500 -> WifiBand.BAND_2_4_GHZ
            freq in 5000 until 5925 -> WifiBand.BAND_5_GHZ
            freq in 5925..7200 -> WifiBand.BAND_6_GHZ
            else -> WifiBand.UNKNOWN
        }
    }

    /**
     * Get the Wi-Fi signal strength (RSSI) in dBm.
     * Typical range: -100 (worst) to -50 (best) dBm
     */
    @Suppress("DEPRECATION")
    fun getRssiDbm(): Int {
        return when {
            // With no connection info the default is -100, so signal level and percent read as the
            // weakest value rather than failing.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getWifiTransportInfo()?.rssi ?: -100
            else -> wifiManager?.connectionInfo?.rssi ?: -100
        }
    }

    /**
     * Get Wi-Fi signal level (0-4) based on RSSI.
     * 0 = very weak, 4 = excellent
     */
    fun getSignalLevel(): Int {
        val rssi = getRssiDbm()
        // 5 levels gives results from 0 to 4.
        return WifiManager.calculateSignalLevel(rssi, 5)
    }

    /**
     * Get signal strength as percentage (0-100).
     */
    fun getSignalPercent(): Int {
        val rssi = getRssiDbm()
        // Convert RSSI to percentage
        // -50 dBm = 100%, -100 dBm = 0%
        return when {
            // This is a step mapping, not a linear one. For example, -65 dBm gives 60 and -95 dBm
            // gives 0.
            rssi >= -50 -> 100
            rssi >= -60 -> 80
            rssi >= -70 -> 60
            rssi >= -80 -> 40
            rssi >= -90 -> 20
            else -> 0
        }
    }

    /**
     * Check if Wi-Fi is enabled.
     */
    fun isWifiEnabled(): Boolean {
        return wifiManager?.isWifiEnabled ?: false
    }

    enum class WifiBand {
        BAND_2_4_GHZ,
        BAND_5_GHZ,
        BAND_6_GHZ,
        UNKNOWN
    }
}
