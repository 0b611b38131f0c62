package com.raldenor.data.task.proot

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.os.BatteryManager
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import com.raldenor.domain.device.repository.DeviceRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * VmResourceManager — CPU, RAM, Storage, Network rate limiting and Battery guards.
 * 
 * Resource limits for the proot VM.
 * 
 * Features:
 *   1. CPU Priority: renice 15 for the proot process
 *   2. RAM Limit: 256MB per VM by default, stop VM if exceeded
 *   3. Storage Limit: 512MB per VM by default, kill if exceeded
 *   4. Network Rate Limit: 100MB per 10 seconds by default, kill if exceeded
 *   5. Battery Stop: battery at or below 10% by default AND not charging → stop VM
 * 
 * Checks run every 10 seconds while monitoring is active.
 * User-configurable limits are read from DeviceRepository (VmLimits).
 */
@Singleton
class VmResourceManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prootManager: ProotManager,
    private val rootfsManager: RootfsManager,
    private val deviceRepository: DeviceRepository,
) {
    companion object {
        private const val TAG = "VmResourceManager"
        private const val MONITOR_INTERVAL_MS = 10_000L
        private const val DEFAULT_RAM_LIMIT_MB = 256
        private const val DEFAULT_STORAGE_LIMIT_MB = 512
        private const val DEFAULT_NETWORK_RATE_LIMIT_MB = 100
        private const val DEFAULT_BATTERY_STOP_PERCENT = 10
        private const val NICE_LEVEL = 15
        private const val ABS_MIN_RAM_LIMIT_MB = 64
        private const val ABS_MIN_STORAGE_LIMIT_MB = 128
        private const val ABS_MIN_NETWORK_LIMIT_MB = 10
    }

    private var monitorJob: Job? = null
    private var limitsObserverJob: Job? = null
    /**
     * SupervisorJob keeps a failure in the observer from cancelling the monitor loop, and the
     * reverse.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    // User-configurable limits (updated from the repository)
    var ramLimitMb: Int = DEFAULT_RAM_LIMIT_MB
    var storageLimitMb: Int = DEFAULT_STORAGE_LIMIT_MB
    var networkRateLimitMb: Int = DEFAULT_NETWORK_RATE_LIMIT_MB
    var batteryStopPercent: Int = DEFAULT_BATTERY_STOP_PERCENT

    // Network monitoring state
    private var lastTxBytes: Long = 0L
    private var lastRxBytes: Long = 0L

    // Cached resource usage (exposed for display)
    var vmMemoryUsageMb: Long = 0L
        private set
    var vmStorageUsageMb: Long = 0L
        private set

    /**
     * Start monitoring resources for the VM.
     * Applies CPU priority once per VM run, then checks resources every 10s.
     */
    fun startMonitoring() {
        // Cancels any earlier jobs first, so repeated calls never leave two loops or two observers
        // writing the limits.
        stopMonitoring()

        // Initialize network baseline counters
        val uid = android.os.Process.myUid()
        // An unsupported counter returns -1. Coercing it to 0 makes the first network check only
        // set a baseline.
        lastTxBytes = TrafficStats.getUidTxBytes(uid).coerceAtLeast(0L)
        lastRxBytes = TrafficStats.getUidRxBytes(uid).coerceAtLeast(0L)

        monitorJob = scope.launch {
            // This flag is local to the job and cleared whenever the VM is not running, so each
            // new VM process is reniced once.
            var cpuPriorityApplied = false

            // Load stored user limits once, then handle reactive updates separately.
            try {
                applyVmLimitsFromRepository()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load VM limits, using defaults", e)
            }

            Log.i(
                TAG,
                "Resource monitoring started (RAM: ${ramLimitMb}MB, Storage: ${storageLimitMb}MB, " +
                "Network: ${networkRateLimitMb}MB/10s, Battery stop: ${batteryStopPercent}%)"
            )

            while (isActive) {
                if (prootManager.isRunning()) {
                    // Apply CPU priority on first iteration after VM starts
                    if (!cpuPriorityApplied) {
                        applyCpuPriority()
                        cpuPriorityApplied = true
                    }
                    checkResources()
                } else {
                    // Reset CPU priority flag when VM stops (for next start)
                    cpuPriorityApplied = false
                    // Keep the network baseline current so the next VM run starts from fresh counters
                    lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid()).coerceAtLeast(0L)
                    lastRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()).coerceAtLeast(0L)
                }
                delay(MONITOR_INTERVAL_MS)
            }
        }

        // Propagate settings changes immediately, even between monitor ticks.
        limitsObserverJob = scope.launch {
            // Runs alongside the monitor loop. Whichever writes last, this or the initial load,
            // sets the limits in force.
            deviceRepository.observeVmLimits().collect { limits ->
                ramLimitMb = limits.ramLimitMb.coerceAtLeast(ABS_MIN_RAM_LIMIT_MB)
                storageLimitMb = limits.storageLimitMb.coerceAtLeast(ABS_MIN_STORAGE_LIMIT_MB)
                networkRateLimitMb = limits.networkLimitMbPer10s.coerceAtLeast(ABS_MIN_NETWORK_LIMIT_MB)
                // Only the battery percentage has an upper bound. The others keep just their
                // minimum floor.
                batteryStopPercent = limits.batteryStopPercent.coerceIn(5, 25)
                Log.i(
                    TAG,
                    "VM limits updated: RAM=${ramLimitMb}MB, Storage=${storageLimitMb}MB, " +
                        "Network=${networkRateLimitMb}MB/10s, Battery=${batteryStopPercent}%"
                )
            }
        }
    }

    fun stopMonitoring() {
        monitorJob?.cancel()
        limitsObserverJob?.cancel()
        monitorJob = null
        limitsObserverJob = null
    }

    /**
     * Perform all resource checks.
     */
    private fun checkResources() {
        // 1. Check RAM usage
        val ramMb = getVmRamUsageMb()
        vmMemoryUsageMb = ramMb
        // Checks run in order and each stop returns early. After a RAM kill, storage, battery and
        // network are not read on this tick.
        if (ramMb > ramLimitMb) {
            Log.w(TAG, "VM exceeded RAM limit: ${ramMb}MB > ${ramLimitMb}MB. Killing VM.")
            prootManager.stop()
            return
        }

        // 2. Check storage usage
        val storageMb = getStorageUsageMb()
        vmStorageUsageMb = storageMb
        if (storageMb > storageLimitMb) {
            Log.w(TAG, "VM exceeded storage limit: ${storageMb}MB > ${storageLimitMb}MB. Killing VM.")
            prootManager.stop()
            return
        }

        // 3. Check battery
        val batteryInfo = getBatteryInfo()
        if (batteryInfo.level <= batteryStopPercent && !batteryInfo.isCharging) {
            Log.w(TAG, "Battery critically low (${batteryInfo.level}%) and not charging. Stopping VM.")
            prootManager.stop()
            return
        }
        
        // Show warning if battery is getting low
        val batteryWarningPercent = (batteryStopPercent + 5).coerceAtMost(100)
        if (batteryInfo.level <= batteryWarningPercent && batteryInfo.level > batteryStopPercent && !batteryInfo.isCharging) {
            Log.i(TAG, "Battery low (${batteryInfo.level}%), VM running but may be throttled")
        }

        // 4. Check network rate (configured MB per 10 seconds)
        checkNetworkRate()

        Log.d(TAG, "Resources OK: RAM=${ramMb}/${ramLimitMb}MB, Storage=${storageMb}/${storageLimitMb}MB, " +
            "Battery=${batteryInfo.level}%")
    }

    /**
     * Monitor RAM usage of the VM process.
     * Reads VmRSS from /proc/<pid>/status.
     */
    private fun getVmRamUsageMb(): Long {
        // With no PID, usage reads as 0 and the RAM check passes.
        val vmPid = prootManager.getVmPid() ?: return 0L

        return try {
            val statusFile = File("/proc/$vmPid/status")
            if (!statusFile.exists()) return 0L

            val vmRssLine = statusFile.readLines()
                .firstOrNull { it.startsWith("VmRSS:") }
            
            if (vmRssLine != null) {
                // VmRSS:      12345 kB
                val kbStr = vmRssLine.replace("VmRSS:", "").replace("kB", "").trim()
                // VmRSS is in kB and is floored to MB, e.g. 12345 kB gives 12 MB. An unparsable
                // value or a missing line reads as 0, which is under any limit.
                kbStr.toLongOrNull()?.div(1024) ?: 0L
            } else {
                0L
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read VM RAM usage", e)
            0L
        }
    }

    /**
     * Monitor storage (disk) usage of the rootfs directory.
     */
    private fun getStorageUsageMb(): Long {
        return try {
            val rootfsDir = File(rootfsManager.getRootfsPath())
            if (!rootfsDir.exists()) return 0L
            // Floored to whole MB, so the storage check trips only once usage is at least one full
            // MB over the limit.
            dirSize(rootfsDir) / (1024 * 1024)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to calculate storage usage", e)
            0L
        }
    }

    private fun dirSize(dir: File): Long {
        var size = 0L
        // An unreadable or non-directory entry returns null here and adds 0 to the total.
        val files = dir.listFiles() ?: return 0L
        for (file in files) {
            if (isSymlink(file)) continue
            size += if (file.isDirectory) dirSize(file) else file.length()
        }
        return size
    }

    private fun isSymlink(file: File): Boolean {
        return try {
            OsConstants.S_ISLNK(Os.lstat(file.path).st_mode)
        } catch (e: ErrnoException) {
            false
        }
    }

    /**
     * Read battery info (level + charging state).
     */
    private fun getBatteryInfo(): BatteryInfo {
        return try {
            // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so there is nothing to unregister.
            val batteryStatus: Intent? = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

            val level = if (batteryStatus != null) {
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 90.
                // Missing extras report 100%, so the battery guard cannot stop the VM.
                if (level >= 0 && scale > 0) (level * 100 / scale) else 100
            } else {
                100
            }

            val isCharging = if (batteryStatus != null) {
                val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
            } else {
                false
            }

            BatteryInfo(level, isCharging)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read battery info", e)
            // With 100% and not charging, neither the stop check nor the low-battery warning
            // fires.
            BatteryInfo(100, false) // Default to safe values
        }
    }

    /**
     * Check network rate against the configured limit per 10 seconds.
     * Uses TrafficStats for the app's UID (includes VM process traffic since
     * it runs within the same UID in proot mode).
     * 
     * If TrafficStats counters are reset, re-initialize
     * baseline instead of triggering a false kill.
     */
    private fun checkNetworkRate() {
        try {
            val uid = android.os.Process.myUid()
            val currentTxBytes = TrafficStats.getUidTxBytes(uid)
            val currentRxBytes = TrafficStats.getUidRxBytes(uid)

            // TrafficStats returns -1 if not supported on this device
            if (currentTxBytes < 0 || currentRxBytes < 0) {
                return // Network stats not available, skip check
            }

            // If counter was reset, re-initialize baseline
            if (currentTxBytes < lastTxBytes || currentRxBytes < lastRxBytes) {
                Log.w(TAG, "TrafficStats counter reset detected " +
                    "(tx: $currentTxBytes < $lastTxBytes or rx: $currentRxBytes < $lastRxBytes), " +
                    "reinitializing baseline")
                lastTxBytes = currentTxBytes
                lastRxBytes = currentRxBytes
                return
            }

            // Deltas are floored to whole MB per direction, so up to just under 2 MB per tick goes
            // uncounted. For example, TX 100.9 MB plus RX 0.9 MB gives 100 + 0 = 100, which is not
            // over a limit of 100.
            val deltaTxMb = (currentTxBytes - lastTxBytes) / (1024 * 1024)
            val deltaRxMb = (currentRxBytes - lastRxBytes) / (1024 * 1024)
            val totalMb = deltaTxMb + deltaRxMb

            // If we haven't recorded a starting point yet, set baseline
            if (lastTxBytes <= 0) {
                lastTxBytes = currentTxBytes
                lastRxBytes = currentRxBytes
                return
            }

            if (totalMb > networkRateLimitMb) {
                Log.w(TAG, "Network rate exceeded: ${totalMb}MB in 10s (TX: ${deltaTxMb}MB, RX: ${deltaRxMb}MB). " +
                    "Killing VM.")
                lastTxBytes = currentTxBytes
                lastRxBytes = currentRxBytes
                prootManager.stop()
                return
            }

            // Update counters
            lastTxBytes = currentTxBytes
            lastRxBytes = currentRxBytes

        } catch (e: Exception) {
            Log.w(TAG, "Failed to check network rate", e)
        }
    }

    /**
     * Apply CPU priority using renice on the proot process.
     */
    private fun applyCpuPriority() {
        val vmPid = prootManager.getVmPid() ?: return

        try {
            val process = Runtime.getRuntime().exec(
                arrayOf("renice", NICE_LEVEL.toString(), "-p", vmPid.toString())
            )
            // Blocks this IO thread until renice exits. A non-zero exit is logged only, and the VM
            // keeps its default priority.
            val exitCode = process.waitFor()
            if (exitCode == 0) {
                Log.i(TAG, "Applied nice level $NICE_LEVEL to proot PID $vmPid")
            } else {
                Log.w(TAG, "renice failed with exit code $exitCode for PID $vmPid")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply CPU priority to PID $vmPid", e)
        }
    }

    /**
     * Load VM limits from the repository into the manager's fields.
     */
    private suspend fun applyVmLimitsFromRepository() {
        val limits = deviceRepository.getVmLimits()
        ramLimitMb = limits.ramLimitMb.coerceAtLeast(ABS_MIN_RAM_LIMIT_MB)
        storageLimitMb = limits.storageLimitMb.coerceAtLeast(ABS_MIN_STORAGE_LIMIT_MB)
        networkRateLimitMb = limits.networkLimitMbPer10s.coerceAtLeast(ABS_MIN_NETWORK_LIMIT_MB)
        batteryStopPercent = limits.batteryStopPercent.coerceIn(5, 25)
    }

    /**
     * Get current resource usage snapshot for UI display.
     */
    fun getResourceSnapshot(): Map<String, Any> {
        return mapOf(
            "vm_running" to prootManager.isRunning(),
            "vm_memory_usage_mb" to vmMemoryUsageMb,
            "vm_storage_usage_mb" to vmStorageUsageMb,
            "vm_ram_limit_mb" to ramLimitMb,
            "vm_storage_limit_mb" to storageLimitMb,
            "vm_network_tx_bytes" to lastTxBytes,
            "vm_network_rx_bytes" to lastRxBytes,
            "vm_network_limit_mb_per_10s" to networkRateLimitMb,
            "vm_battery_stop_percent" to batteryStopPercent,
        )
    }

    /**
     * Battery info container.
     */
    data class BatteryInfo(
        val level: Int,        // 0-100
        val isCharging: Boolean,
    )
}
