package com.raldenor.core.connectivity.monitor

import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import com.raldenor.core.connectivity.model.NetworkQuality
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ağ performans kalitesini ölçen sınıf.
 *
 * Ölçüm metrikleri:
 * - HTTP HEAD ping (3x ortalama) -- [PingMeasurer] üzerinden
 * - Paket kaybı yüzdesi -- [PingMeasurer] üzerinden
 * - İndirme/yükleme hızları -- [NetworkCapabilities.getLinkDownstreamBandwidthKbps] üzerinden
 * - Sinyal gücü (Android 10+) -- [NetworkCapabilities.getSignalStrength] üzerinden
 *
 * @see NetworkQuality
 */
@Singleton
class NetworkQualityAnalyzer @Inject constructor() {

    /**
     * Ölçülen metriklerden ağ kalitesini belirler.
     * [NetworkQuality.fromMetrics] üzerinden değerlendirme yapar.
     *
     * @param pingMs Ölçülen ping süresi (ms); negatif ise [NetworkQuality.UNKNOWN] döner
     * @param downloadSpeedMbps İndirme hızı (Mbps)
     * @param uploadSpeedMbps Yükleme hızı (Mbps)
     * @param packetLossPercent Paket kaybı yüzdesi
     * @return Hesaplanan [NetworkQuality]
     */
    fun analyze(
        pingMs: Long,
        downloadSpeedMbps: Double,
        uploadSpeedMbps: Double,
        packetLossPercent: Double
    ): NetworkQuality {
        // A negative ping is the failure marker from PingMeasurer.measurePing, so no quality is
        // derived from it. Upload speed is not passed on to fromMetrics.
        if (pingMs < 0) return NetworkQuality.UNKNOWN
        return NetworkQuality.fromMetrics(pingMs, downloadSpeedMbps, packetLossPercent)
    }

    /**
     * Bağlantı yeteneklerinden tahmini indirme ve yükleme hızını çıkarır.
     *
     * Android [NetworkCapabilities.getLinkDownstreamBandwidthKbps] ve
     * [NetworkCapabilities.getLinkUpstreamBandwidthKbps] üzerinden tahmin yapar.
     * Bu değerler link katmanı tarafından bildirilir; gerçek throughput'dan farklı olabilir.
     *
     * @param capabilities [NetworkCapabilities] veya null
     * @return Çift (indirme Mbps, yükleme Mbps); capabilities null ise (0.0, 0.0)
     */
    fun estimateSpeedFromCapabilities(
        capabilities: NetworkCapabilities?
    ): Pair<Double, Double> {
        if (capabilities == null) {
            return Pair(0.0, 0.0)
        }

        // Multiplying by 1000L widens to Long before scaling: 25 000 kbps gives 25 000 000 bps,
        // then 25.0 Mbps.
        val downloadBps = capabilities.linkDownstreamBandwidthKbps * 1000L
        val uploadBps = capabilities.linkUpstreamBandwidthKbps * 1000L

        val downloadMbps = downloadBps / 1_000_000.0
        val uploadMbps = uploadBps / 1_000_000.0

        return Pair(downloadMbps, uploadMbps)
    }

    /**
     * Sinyal gücünü döndürür (Android 10+ için).
     *
     * [NetworkCapabilities.getSignalStrength] metodunu kullanır.
     * Android 9 ve altı için her zaman -1 döner çünkü bu sürümlerde
     * sinyal gücü doğrudan [NetworkCapabilities] üzerinden alınamaz.
     *
     * @param capabilities [NetworkCapabilities] veya null
     * @return API 29+ için 0-100 arası sinyal gücü; -1 bilinmiyorsa veya capabilities null ise
     */
    fun getSignalStrength(capabilities: NetworkCapabilities?): Int {
        if (capabilities == null) return -1
        // signalStrength exists only from API 29 (Q); calling it on older devices would fail at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return -1

        // Değeri 0-100 aralığına sınırla
        val rssi = capabilities.signalStrength
        // An unspecified reading means the strength is unknown, so -1 is returned; a dBm reading
        // is scaled to the 0-100 range.
        if (rssi == NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED) return -1
        @Suppress("DEPRECATION")
        return WifiManager.calculateSignalLevel(rssi, 101)
    }

    /**
     * Ağın sınırlı veri (metered) olup olmadığını kontrol eder.
     *
     * [NetworkCapabilities.NET_CAPABILITY_NOT_METERED] kapasitesinin
     * bulunmaması metered bağlantı anlamına gelir.
     *
     * @param capabilities [NetworkCapabilities] veya null
     * @return true ise ağ sınırlı veri kullanır; capabilities null ise true döner
     */
    fun isMetered(capabilities: NetworkCapabilities?): Boolean {
        // With no capabilities to inspect, the network is reported as metered.
        if (capabilities == null) return true
        return !capabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED
        )
    }
}
