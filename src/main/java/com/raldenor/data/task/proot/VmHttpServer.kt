/*
 * Runs one sandboxed workload inside a proot environment. The code normalizes and validates a
 * deployment config, installs runtime packages, writes the code, and launches the process through
 * the proot shell's stdin. It then treats the deployment as healthy once a TCP connect to the
 * loopback port succeeds. deploy holds deployMutex for its whole run, and the quarantine kill
 * takes the same lock, while stop, exec and install run without it. A watchdog coroutine checks
 * every five seconds and redeploys the last config when proot is no longer running, unless
 * quarantined or past the restart cap. A successful config is persisted to SharedPreferences, and
 * a 500-entry in-memory log feeds getLogs and deploy's failure messages.
 */
package com.raldenor.data.task.proot

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.BindException
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Collections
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Hilt keeps one instance per application, so the watchdog started in init, the log buffer and the
 * deployment state exist only once.
 */
@Singleton
class VmHttpServer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prootManager: ProotManager,
    private val vmResourceManager: VmResourceManager,
    private val rootfsManager: RootfsManager,
) {
    companion object {
        private const val TAG = "VmHttpServer"
        private const val VM_DEPLOYMENT_PREFS = "vm_deployment"
        private const val DEFAULT_PORT = 8081
        /**
         * Ten connect attempts, with one second between them, follow an initial two-second wait in
         * waitForHealthy.
         */
        private const val HEALTH_CHECK_RETRIES = 10
        private const val HEALTH_CHECK_DELAY_MS = 1000L
        private const val WATCHDOG_INTERVAL_MS = 5000L
        /**
         * The window slides from the last restart rather than being fixed: if more than 600,000 ms
         * (ten minutes) pass after a restart, the count resets to zero on the next check.
         */
        private const val MAX_RESTARTS = 3
        private const val RESTART_WINDOW_MS = 600_000L
        private const val MAX_LOG_ENTRIES = 500
        private const val MAX_ENTRYPOINT_LENGTH = 128
        /**
         * Only letters, digits, dot, underscore, slash and hyphen are allowed; isValidEntrypoint
         * separately rejects leading slashes and "..".
         */
        private val ENTRYPOINT_PATTERN = Regex("^[a-zA-Z0-9._/-]+$")
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope and its watchdog, and the IO
     * dispatcher suits the blocking socket and file work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var watchdogJob: Job? = null
    private val deployMutex = Mutex()

    /**
     * Both conditions are required, so once stop or the restart cap has cleared currentDeployment
     * this reports false even if proot is still alive.
     */
    val isRunning: Boolean
        get() = prootManager.isRunning() && currentDeployment != null

    /**
     * When nothing is deployed this reports 8081.
     */
    val port: Int
        get() = currentDeployment?.port ?: DEFAULT_PORT

    private var currentDeployment: VmDeployConfig? = null
    /**
     * Single calls are synchronized by the wrapper, but compound steps (size check plus removal,
     * copying, searching) also lock the list's monitor explicitly.
     */
    private val logs = Collections.synchronizedList(mutableListOf<Map<String, Any>>())
    private var serverProcess: Process? = null
    /**
     * deploymentInProgress and restartInProgress make checkAutoRestart skip its pass while a
     * deploy is running.
     */
    private var deploymentInProgress = false
    /**
     * restartCount and lastRestartTime together implement the sliding restart cap in
     * checkAutoRestart.
     */
    private var restartCount = 0
    private var lastRestartTime = 0L
    private var restartInProgress = false

    // Blocks all auto-restarts until the next explicit deploy
    @Volatile
    private var isQuarantined = false

    // The PID of the running workload inside proot (read from the pid file after start)
    @Volatile
    private var currentPid: Int? = null

    /**
     * The first watchdog check runs at once; with no currentDeployment yet it returns without
     * action.
     */
    init {
        startWatchdog()
    }

    /**
     * Deploy code to the VM sandbox and start the HTTP server.
     * Returns a map with deployment result.
     */
    suspend fun deploy(config: VmDeployConfig): Map<String, Any?> = withContext(Dispatchers.IO) { deployMutex.withLock {
        // The flag is set inside the lock and cleared in the finally block, so every early return
        // below also clears it; withLock likewise releases the mutex on those returns.
        deploymentInProgress = true
        try {
        // Trimmed and lowercased first, so " Python " is accepted as "python".
        val normalizedLanguage = normalizeLanguage(config.language)
        if (normalizedLanguage !in setOf("nodejs", "python", "shell")) {
            return@withContext mapOf("success" to false, "error" to "Unsupported language '${normalizedLanguage}'")
        }

        // Trims, lowercases, drops blanks and duplicates: [" Curl", "curl", ""] becomes ["curl"].
        val normalizedPackages = config.packages
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }
            .distinct()
        // A blank entrypoint takes the language default, so python with "" becomes "app.py" before
        // validation.
        val normalizedEntrypoint = config.entrypoint.trim().ifBlank { defaultEntrypointForLanguage(normalizedLanguage) }
        if (!isValidEntrypoint(normalizedEntrypoint)) {
            return@withContext mapOf("success" to false, "error" to "Invalid entrypoint '${normalizedEntrypoint}'")
        }

        // The normalized copy is what gets started, persisted and later replayed by the watchdog.
        val normalizedConfig = config.copy(
            language = normalizedLanguage,
            packages = normalizedPackages,
            entrypoint = normalizedEntrypoint,
        )

        // Validation happens before stop is called, so a rejected deploy leaves any running
        // deployment untouched.
        val codeValidation = VmSecurityValidator.validateCode(normalizedConfig.code, normalizedConfig.language)
        if (!codeValidation.valid) {
            val reason = codeValidation.reason ?: "security policy violation"
            addLog("error", "Code rejected: ${reason}")
            auditLog("deploy_validation_failed", "type=code,reason=${reason}")
            return@withContext mapOf("success" to false, "error" to "Code rejected: ${reason}")
        }

        val packageCheck = VmSecurityValidator.validatePackages(normalizedConfig.packages)
        if (!packageCheck.valid) {
            val reason = packageCheck.reason ?: "security policy violation"
            addLog("error", "Package validation failed: ${reason}")
            auditLog("deploy_validation_failed", "type=packages,reason=${reason}")
            return@withContext mapOf("success" to false, "error" to reason)
        }

        // After this point the existing deployment is stopped. stop is told to keep the persisted
        // config, so the previous saved config remains until a new success overwrites it. stop
        // also clears currentDeployment, so a failure later in this method leaves nothing for the
        // watchdog unless checkAutoRestart restores it.
        auditLog("deploy_requested", "language=${normalizedConfig.language}, port=${normalizedConfig.port}")
        // Reset quarantine on explicit new deploy — this is a user-initiated action
        isQuarantined = false
        // Stop existing deployment
        stop(clearPersistedState = false)

        addLog("info", "Starting VM deployment: ${normalizedConfig.language}, port ${normalizedConfig.port}")

        // Initialize proot env
        val initialized = prootManager.initialize()
        if (!initialized) {
            return@withContext mapOf("success" to false, "error" to "Failed to initialize VM")
        }

        // Install runtime packages
        val allPackages = mutableListOf<String>()
        // Runtime packages come first and user packages are appended without duplicates: python
        // with ["py3-pip","flask"] yields ["python3","py3-pip","flask"]; shell adds nothing.
        when (normalizedConfig.language) {
            "nodejs" -> allPackages.add("nodejs")
            "python" -> allPackages.addAll(listOf("python3", "py3-pip"))
        }
        normalizedConfig.packages.forEach { pkg ->
            if (pkg !in allPackages) allPackages.add(pkg)
        }
        // The merged list is validated again because it differs from the user list checked
        // earlier.
        val allPackageCheck = VmSecurityValidator.validatePackages(allPackages)
        if (!allPackageCheck.valid) {
            val reason = allPackageCheck.reason ?: "security policy violation"
            addLog("error", "Package validation failed: ${reason}")
            auditLog("deploy_validation_failed", "type=install_packages,reason=${reason}")
            return@withContext mapOf("success" to false, "error" to reason)
        }

        // The list can only be empty for a shell deployment with no packages, which skips
        // installation.
        if (allPackages.isNotEmpty()) {
            addLog("info", "Installing packages: ${allPackages.joinToString(", ")}")
            auditLog("install_requested", "packages=${allPackages.joinToString(",")}")
            val pkgResult = prootManager.installPackages(allPackages)
            if (pkgResult.isSuccess) {
                addLog("info", "Packages installed successfully")
                auditLog("install_success", "packages=${allPackages.joinToString(",")}")
            } else {
                addLog("error", "Package install failed: ${pkgResult.stderr}")
                auditLog("install_failed", pkgResult.stderr.take(200))

                // The summary is the first non-blank stderr line not starting with "fetch " or
                // "OK:", ignoring case. For example, "fetch index\nERROR: foo: not found" gives
                // "ERROR: foo: not found". Otherwise the first 200 characters of trimmed stderr
                // are used, or "unknown install error" if stderr is blank.
                val errorSummary = pkgResult.stderr
                    .lineSequence()
                    .map { it.trim() }
                    .firstOrNull { it.isNotBlank() && !it.startsWith("fetch ", ignoreCase = true) && !it.startsWith("OK:", ignoreCase = true) }
                    ?: pkgResult.stderr.trim().take(200).ifBlank { "unknown install error" }

                return@withContext mapOf(
                    "success" to false,
                    "error" to "Failed to install packages: ${errorSummary}",
                )
            }
        }

        // Clean the app directory before deploying new code
        try {
            // Failures here are only logged, and the deploy continues with whatever the directory
            // holds.
            val appDir = File(rootfsManager.getRootfsPath(), "root/app")
            if (appDir.exists()) {
                appDir.deleteRecursively()
            }
            appDir.mkdirs()
        } catch (e: Exception) {
            addLog("warn", "Failed to pre-clean /root/app: ${e.message}")
            auditLog("deploy_preclean_failed", e.message ?: "unknown")
        }

        // Deploy code to proot filesystem
        val deployResult = prootManager.deployCode(normalizedConfig.code, normalizedConfig.entrypoint, normalizedConfig.language)
        if (!deployResult.isSuccess) {
            return@withContext mapOf("success" to false, "error" to "Failed to deploy code: ${deployResult.stderr}")
        }

        // npm dependencies must be installed before starting Node.js workloads.
        if (normalizedConfig.language == "nodejs") {
            // SECURITY: --ignore-scripts prevents execution of package lifecycle scripts
            val npmInstall = prootManager.exec(
                "cd /root/app && if [ -f package.json ]; then npm install --ignore-scripts --no-optional; else echo 'package.json not found, skipping npm install'; fi",
                timeoutSeconds = 240
            )
            // The shell command succeeds without package.json, so only a real npm failure, or
            // passing the 240-second limit, aborts the deploy.
            if (npmInstall.isSuccess) {
                addLog("info", "npm dependencies install step completed (--ignore-scripts)")
                auditLog("npm_install_success", "ignore_scripts=true")
            } else {
                // npm often reports errors on stdout, so stdout is used when stderr is blank.
                val npmError = npmInstall.stderr.ifBlank { npmInstall.stdout }.trim()
                addLog("error", "npm install failed: ${npmError}")
                auditLog("npm_install_failed", npmError.take(200))
                return@withContext mapOf("success" to false, "error" to "Failed to install npm dependencies: ${npmError}")
            }
        }

        // Start HTTP server
        addLog("info", "Starting HTTP server on port ${normalizedConfig.port}...")
        val started = startHttpServer(normalizedConfig)

        // Only a passed health check records the deployment, which is what makes the watchdog
        // consider restarting it.
        if (started) {
            currentDeployment = normalizedConfig
            persistDeployment(normalizedConfig)
            // Auto-restarts go through this method too, so a successful restart also resets the
            // count; the cap in checkAutoRestart therefore counts failed attempts in a row.
            restartCount = 0
            // Start monitoring after successful deploy
            vmResourceManager.startMonitoring()
            addLog("info", "VM deployment successful, server running on port ${normalizedConfig.port}")
            auditLog("deploy_success", "language=${normalizedConfig.language}, port=${normalizedConfig.port}")
            // deployment_id is derived from the current time and is not stored anywhere in this
            // class.
            mapOf(
                "success" to true,
                "deployment_id" to "vm_${System.currentTimeMillis()}",
                "port" to normalizedConfig.port,
                "language" to normalizedConfig.language,
            )
        } else {
            // The reason is the most recent error-level entry, which waitForHealthy writes on its
            // final attempt, for example "Port 8081 already in use by another process".
            val serverError = synchronized(logs) {
                logs.lastOrNull { it["level"] == "error" }?.get("message")?.toString()
            } ?: "unknown reason"
            // The proot process is shut down so that a failed start leaves nothing running.
            prootManager.stop()
            mapOf("success" to false, "error" to "HTTP server failed to start: $serverError")
        }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Deploy failed", e)
            addLog("error", "Deploy failed: ${e.message}")
            auditLog("deploy_failed", e.message ?: "unknown")
            mapOf("success" to false, "error" to "Deploy failed: ${e.message}")
        } finally {
            deploymentInProgress = false
        }
    } }

    /**
     * Starts proot on the deployment port and sends the launch line to its shell. It then reads
     * the PID that the line wrote into bot.pid and returns whether the port answered. The workload
     * runs in the background with output sent to app.log, and $! stores its PID for forceStop.
     */
    private suspend fun startHttpServer(config: VmDeployConfig): Boolean {
        // Start the proot shell process on the deployment port
        prootManager.start(config.port)

        // Launch the workload in the background through the proot shell's stdin
        val startCmd = when (config.language) {
            "nodejs" -> "cd /root/app && PORT=${config.port} nohup node ${config.entrypoint} > /root/app/app.log 2>&1 & echo \$! > /root/app/bot.pid"
            "python" -> "cd /root/app && PORT=${config.port} nohup python3 ${config.entrypoint} > /root/app/app.log 2>&1 & echo \$! > /root/app/bot.pid"
            "shell" -> "cd /root/app && PORT=${config.port} sh ${config.entrypoint} > /root/app/app.log 2>&1 & echo \$! > /root/app/bot.pid"
            else -> "cd /root/app && sh start.sh > /root/app/app.log 2>&1 & echo \$! > /root/app/bot.pid"
        }

        // The trailing newline makes the proot shell execute the line.
        prootManager.writeToStdin("$startCmd\n")
        addLog("info", "Sent start command to proot shell")

        // Give the shell a moment to write the pid file
        delay(500)

        // Capture the workload PID for targeted kills
        val pidResult = prootManager.exec("cat /root/app/bot.pid 2>/dev/null", timeoutSeconds = 5)
        // Empty or non-numeric output leaves currentPid null, and forceStop then falls back to
        // stop alone.
        currentPid = pidResult.stdout.trim().toIntOrNull()
        if (currentPid != null) {
            addLog("info", "Captured workload PID: $currentPid")
            auditLog("pid_captured", "pid=$currentPid")
        } else {
            addLog("warn", "Could not capture workload PID")
            auditLog("pid_capture_failed", "stdout=${pidResult.stdout.take(50)}")
        }

        // Health check via host loopback
        return waitForHealthy(config.port)
    }

    /**
     * Only a TCP connect is tried; no HTTP request is sent. Refused connections fail quickly, so a
     * server that never listens costs about 2 + 9 seconds. Ten one-second connect timeouts with
     * nine delays cost about 21 seconds.
     */
    private suspend fun waitForHealthy(port: Int): Boolean {
        delay(2000) // Give server initial head start
        for (i in 1..HEALTH_CHECK_RETRIES) {
            try {
                // Returning from inside use closes the probe socket before reporting success.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress("127.0.0.1", port), 1000)
                    addLog("info", "Health check passed on port $port (attempt $i)")
                    auditLog("health_check_passed", "port=$port,attempt=$i")
                    return true
                }
            } catch (e: BindException) {
                addLog("error", "Port $port already in use by another process")
                auditLog("health_check_failed", "port=$port,reason=port_in_use")
                return false
            } catch (e: ConnectException) {
                if (i == HEALTH_CHECK_RETRIES) {
                    addLog("error", "Server process started but not listening on port $port after 10s")
                    auditLog("health_check_failed", "port=$port,reason=connection_refused")
                } else {
                    addLog("info", "Health check attempt $i/10: server not listening yet")
                }
            } catch (e: SocketTimeoutException) {
                if (i == HEALTH_CHECK_RETRIES) {
                    addLog("error", "Server listening on port $port but not responding (timeout)")
                    auditLog("health_check_failed", "port=$port,reason=timeout")
                } else {
                    addLog("info", "Health check attempt $i/10: timeout")
                }
            } catch (e: Exception) {
                if (i == HEALTH_CHECK_RETRIES) {
                    addLog("error", "Health check failed: ${e.javaClass.simpleName}: ${e.message}")
                    auditLog("health_check_failed", "port=$port,reason=${e.javaClass.simpleName}")
                } else {
                    addLog("info", "Health check attempt $i/10 failed: ${e.message}")
                }
            }
            // No delay follows the last attempt.
            if (i < HEALTH_CHECK_RETRIES) delay(HEALTH_CHECK_DELAY_MS)
        }
        return false
    }

    /**
     * FORCE STOP: Kill the workload by PID first, then kill the proot process.
     */
    suspend fun forceStop(): Boolean = withContext(Dispatchers.IO) {
        // currentPid is read once, so a concurrent change cannot alter which PID is killed. Both
        // paths call stop with clearPersistedState, which clears currentDeployment and the saved
        // config, so the watchdog has nothing left to restart.
        val pidToKill = currentPid
        auditLog("force_stop_requested", "pid=${pidToKill ?: "unknown"}")
        if (pidToKill != null && pidToKill > 0) {
            val killed = prootManager.killByPid(pidToKill)
            currentPid = null
            auditLog(
                "force_stop_killed",
                "pid=$pidToKill,graceful=$killed",
            )
            stop(clearPersistedState = true)
            // The result reflects killByPid; the path without a usable PID always reports true.
            return@withContext killed
        }
        stop(clearPersistedState = true)
        true
    }

    /**
     * Quarantine the VM: kill the workload immediately and prevent any further auto-restarts.
     * The user must explicitly call deploy() to restart.
     */
    fun quarantine() {
        // The flag and count are set before the background kill, so a watchdog pass in between
        // already skips restarting.
        isQuarantined = true
        restartCount = MAX_RESTARTS // Force to the auto-restart threshold
        val pid = currentPid
        auditLog("quarantine_requested", "pid=${pid ?: "unknown"}")
        // Kill the process on a background thread to not block the caller
        scope.launch {
            // Taking deployMutex waits for any running deploy to finish. That deploy resets
            // isQuarantined to false, so the flag is set again before forceStop.
            deployMutex.withLock {
                isQuarantined = true
                forceStop()
            }
            auditLog("quarantine_complete")
        }
    }

    /**
     * This method is not suspending and takes no lock. Monitoring is stopped before proot, and
     * clearing currentDeployment makes isRunning false and leaves the watchdog nothing to restart.
     * deploy passes false to keep the saved config.
     */
    fun stop(clearPersistedState: Boolean = true) {
        if (currentDeployment != null) {
            addLog("info", "Stopping VM deployment")
        }
        auditLog("stop_requested", "running=${prootManager.isRunning()}")
        // Stop monitoring before stopping the process
        vmResourceManager.stopMonitoring()
        prootManager.stop()
        // Cleanup app directory
        try {
            // Unlike deploy's pre-clean, the directory is recreated only if it already existed.
            val appDir = File(rootfsManager.getRootfsPath(), "root/app")
            if (appDir.exists()) {
                appDir.deleteRecursively()
                appDir.mkdirs()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to cleanup /root/app", e)
            addLog("warn", "Failed to cleanup /root/app: ${e.message}")
            auditLog("stop_cleanup_failed", e.message ?: "unknown")
        }
        currentDeployment = null
        serverProcess = null
        if (clearPersistedState) {
            clearPersistedDeployment()
        }
        auditLog("stop_success")
    }

    /**
     * pid reports -1 when no workload PID was captured.
     */
    fun getStatus(): Map<String, Any> = mapOf(
        "running" to isRunning,
        "port" to port,
        "language" to (currentDeployment?.language ?: "none"),
        "vm_status" to prootManager.status.value.displayName,
        "quarantined" to isQuarantined,
        "pid" to (currentPid ?: -1),
    )

    /**
     * Returns the newest entries, oldest first. With 500 entries and limit 100, the copy holds
     * indices 400 to 499. The copy is made under the list's lock, so callers get a snapshot.
     */
    fun getLogs(limit: Int = 100): List<Map<String, Any>> {
        return if (logs.size > limit) {
            synchronized(logs) { logs.subList(logs.size - limit, logs.size).toList() }
        } else {
            synchronized(logs) { logs.toList() }
        }
    }

    /**
     * Execute a one-shot command in the VM.
     */
    suspend fun exec(command: String, timeoutSeconds: Long = 30): Map<String, Any> {
        // Only the proot process must be running, not a deployment. The command text goes to the
        // regular log, and the audit entry records just the timeout.
        if (!prootManager.isRunning()) {
            return mapOf("success" to false, "error" to "VM is not running")
        }
        addLog("info", "Exec: $command")
        auditLog("exec", "timeout=${timeoutSeconds}s")
        val result = prootManager.exec(command, timeoutSeconds)
        return mapOf(
            "success" to result.isSuccess,
            "exit_code" to result.exitCode,
            "stdout" to result.stdout,
            "stderr" to result.stderr,
        )
    }

    /**
     * Install additional packages at runtime.
     */
    suspend fun install(packages: List<String>): Map<String, Any> {
        // Packages are normalized the same way as in deploy, so duplicates and blanks never reach
        // validation.
        val normalizedPackages = packages
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }
            .distinct()
        if (normalizedPackages.isEmpty()) {
            return mapOf("success" to false, "error" to "No packages provided")
        }
        val validation = VmSecurityValidator.validatePackages(normalizedPackages)
        if (!validation.valid) {
            val reason = validation.reason ?: "security policy violation"
            addLog("error", "Package validation failed: ${reason}")
            auditLog("install_validation_failed", reason)
            return mapOf(
                "success" to false,
                "error" to reason,
            )
        }

        // When proot is down it is initialized and started without a port so that installation can
        // run before any deploy.
        if (!prootManager.isRunning()) {
            val initialized = prootManager.initialize()
            if (!initialized) {
                return mapOf("success" to false, "error" to "Failed to initialize VM")
            }
            // Start VM if not running but we only need to install (deploy will happen later)
            prootManager.start()
        }

        addLog("info", "Installing packages: ${normalizedPackages.joinToString(", ")}")
        auditLog("install", "packages=${normalizedPackages.joinToString(",")}")
        val result = prootManager.installPackages(normalizedPackages)
        return mapOf(
            "success" to result.isSuccess,
            "exit_code" to result.exitCode,
            "stdout" to result.stdout,
            "stderr" to result.stderr,
        )
    }

    /**
     * A stored "code" value marks a saved deployment. Missing fields fall back to nodejs, index.js
     * and 8081. Packages come from a string set, so their order is not kept.
     */
    fun getPersistedDeployment(): VmDeployConfig? {
        val prefs = context.getSharedPreferences(VM_DEPLOYMENT_PREFS, Context.MODE_PRIVATE)
        val code = prefs.getString("code", null) ?: return null
        val language = prefs.getString("language", "nodejs") ?: "nodejs"
        val entrypoint = prefs.getString("entrypoint", "index.js") ?: "index.js"
        val port = prefs.getInt("port", DEFAULT_PORT)
        val packages = prefs.getStringSet("packages", emptySet())?.toList().orEmpty()
        return VmDeployConfig(
            code = code,
            language = language,
            packages = packages,
            entrypoint = entrypoint,
            port = port,
        )
    }

    /**
     * apply writes asynchronously, and packages are stored as a set, dropping their order.
     */
    private fun persistDeployment(config: VmDeployConfig) {
        context.getSharedPreferences(VM_DEPLOYMENT_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("code", config.code)
            .putString("language", config.language)
            .putString("entrypoint", config.entrypoint)
            .putInt("port", config.port)
            .putStringSet("packages", config.packages.toSet())
            .apply()
    }

    /**
     * Every key in the preferences file is removed, so getPersistedDeployment returns null
     * afterwards.
     */
    private fun clearPersistedDeployment() {
        context.getSharedPreferences(VM_DEPLOYMENT_PREFS, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    /**
     * The guard prevents a second polling loop if this is ever called while one is active.
     */
    private fun startWatchdog() {
        if (watchdogJob?.isActive == true) return
        watchdogJob = scope.launch {
            while (isActive) {
                // Ordinary exceptions are only logged so the loop keeps polling, while
                // cancellation is rethrown to end it.
                try {
                    checkAutoRestart()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "VM watchdog check failed", e)
                }
                delay(WATCHDOG_INTERVAL_MS)
            }
        }
    }

    /**
     * The checks run in order: busy, quarantined (which logs a warning every five seconds), proot
     * alive, nothing deployed. For example, restarts at 0, 60 and 120 seconds that all fail leave
     * restartCount at 3, so the next pass abandons the deployment.
     */
    private suspend fun checkAutoRestart() {
        if (deploymentInProgress || restartInProgress) return
        // Never auto-restart if VM has been quarantined
        if (isQuarantined) {
            addLog("warn", "VM is quarantined — skipping auto-restart")
            return
        }
        if (prootManager.isRunning()) return
        val deployment = currentDeployment ?: return

        val now = System.currentTimeMillis()
        if (now - lastRestartTime > RESTART_WINDOW_MS) {
            restartCount = 0
        }

        if (restartCount >= MAX_RESTARTS) {
            addLog("error", "VM exceeded max restarts (${MAX_RESTARTS} in ${RESTART_WINDOW_MS / 1000}s)")
            auditLog("auto_restart_aborted", "max_restarts_exceeded")
            // Clearing both the field and the saved config stops further restarts until an
            // explicit deploy.
            currentDeployment = null
            clearPersistedDeployment()
            return
        }

        restartCount++
        lastRestartTime = now
        restartInProgress = true
        addLog("warn", "VM process died, restart attempt $restartCount/$MAX_RESTARTS")
        auditLog("auto_restart_attempt", "attempt=$restartCount")
        try {
            // deploy takes deployMutex and calls stop, which clears currentDeployment. On failure
            // the field is restored so the next pass tries again and counts toward the cap.
            val result = deploy(deployment)
            if (result["success"] == true) {
                addLog("info", "Auto-restart successful")
                auditLog("auto_restart_success")
            } else {
                addLog("error", "Auto-restart failed: ${result["error"] ?: "unknown"}")
                auditLog("auto_restart_failed", result["error"]?.toString() ?: "unknown")
                currentDeployment = deployment
            }
        } finally {
            restartInProgress = false
        }
    }

    /**
     * The deployment id is the current config's hashCode, or "none". Each audit entry also enters
     * the in-memory log at level "audit" and counts toward its 500-entry cap.
     */
    private fun auditLog(action: String, details: String = "") {
        val deploymentId = currentDeployment?.hashCode()?.toString() ?: "none"
        val entry = "[AUDIT] action=$action deployment=$deploymentId details=$details app=${context.packageName}"
        Log.i(TAG, entry)
        addLog("audit", "$action: $details")
    }

    private fun normalizeLanguage(language: String): String {
        return language.trim().lowercase()
    }

    /**
     * Unknown languages fall back to index.js, though deploy rejects them before this is used.
     */
    private fun defaultEntrypointForLanguage(language: String): String {
        return when (language) {
            "nodejs" -> "index.js"
            "python" -> "app.py"
            "shell" -> "start.sh"
            else -> "index.js"
        }
    }

    /**
     * The value is placed unquoted into the shell start command, and the pattern admits no spaces
     * or shell metacharacters. "src/server.js" passes, while "/etc/x", "../x" and "a b.js" fail.
     */
    private fun isValidEntrypoint(entrypoint: String): Boolean {
        if (entrypoint.isBlank()) return false
        if (entrypoint.length > MAX_ENTRYPOINT_LENGTH) return false
        if (entrypoint.startsWith("/")) return false
        if (entrypoint.contains("..")) return false
        if (!ENTRYPOINT_PATTERN.matches(entrypoint)) return false
        return true
    }

    /**
     * Once 500 entries exist the oldest is dropped before adding, so the buffer never exceeds the
     * cap.
     */
    private fun addLog(level: String, message: String) {
        Log.d(TAG, "[$level] $message")
        synchronized(logs) {
            if (logs.size >= MAX_LOG_ENTRIES) {
                logs.removeAt(0)
            }
            logs.add(mapOf(
                "timestamp" to System.currentTimeMillis(),
                "level" to level,
                "message" to message,
            ))
        }
    }
}
