package com.raldenor.data.device.monitor

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.BatteryManager
import com.raldenor.data.device.scanner.RamScanner
import com.raldenor.data.device.scanner.StorageScanner
import com.raldenor.domain.device.model.SystemLoad
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Samples live system load (CPU, RAM, storage, battery, network) at a fixed interval.
 */
@Singleton
class ResourceMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val ramScanner: RamScanner,
    private val storageScanner: StorageScanner,
) {

    /**
     * Emits one snapshot right away and then one every [intervalMs]. CPU and network rates are
     * measured over the interval, so the first snapshot reports them as 0.
     */
    fun observeSystemLoad(intervalMs: Long = 5_000): Flow<SystemLoad> = flow {
        var lastCpu = readCpuTimes()
        var lastTx = TrafficStats.getTotalTxBytes()
        var lastRx = TrafficStats.getTotalRxBytes()
        var lastAt = System.currentTimeMillis()
        var cpuPercent = 0.0
        var uploadKbps = 0
        var downloadKbps = 0
        while (true) {
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            emit(
                SystemLoad(
                    cpuUsagePercent = cpuPercent,
                    ramUsedBytes = ramScanner.getUsedRam(),
                    ramTotalBytes = ramScanner.getTotalRam(),
                    storageUsedBytes = storageScanner.getUsedStorage(),
                    storageTotalBytes = storageScanner.getTotalStorage(),
                    batteryPercent = if (level >= 0 && scale > 0) level * 100 / scale else 0,
                    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL,
                    networkType = networkType(),
                    networkUploadKbps = uploadKbps,
                    networkDownloadKbps = downloadKbps,
                )
            )
            delay(intervalMs)

            val cpu = readCpuTimes()
            if (cpu != null && lastCpu != null && cpu.first > lastCpu.first) {
                val total = cpu.first - lastCpu.first
                val idle = cpu.second - lastCpu.second
                cpuPercent = ((total - idle) * 100.0 / total).coerceIn(0.0, 100.0)
            }
            lastCpu = cpu
            val now = System.currentTimeMillis()
            val seconds = ((now - lastAt) / 1000.0).coerceAtLeast(0.001)
            val tx = TrafficStats.getTotalTxBytes()
            val rx = TrafficStats.getTotalRxBytes()
            uploadKbps = if (tx >= lastTx && lastTx >= 0) ((tx - lastTx) * 8 / 1000 / seconds).toInt() else 0
            downloadKbps = if (rx >= lastRx && lastRx >= 0) ((rx - lastRx) * 8 / 1000 / seconds).toInt() else 0
            lastTx = tx
            lastRx = rx
            lastAt = now
        }
    }.flowOn(Dispatchers.IO)

    /** (total, idle) jiffies from /proc/stat, or null where the file is not readable. */
    private fun readCpuTimes(): Pair<Long, Long>? = try {
        val fields = File("/proc/stat").useLines { it.first() }
            .trim().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
        // idle + iowait
        fields.sum() to (fields.getOrElse(3) { 0L } + fields.getOrElse(4) { 0L })
    } catch (_: Exception) {
        null
    }

    private fun networkType(): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
