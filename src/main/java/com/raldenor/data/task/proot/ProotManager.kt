package com.raldenor.data.task.proot

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Manages the lifecycle of the PRoot VM process.
 *
 * Provides unified interface for:
 * - Starting/stopping the VM
 * - Executing commands inside the VM
 * - Writing files into the VM rootfs
 * - Deploying code and starting apps
 */
@Singleton
class ProotManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val rootfsManager: RootfsManager
) {
    companion object {
        private const val TAG = "ProotManager"
        private const val PROOT_LIB_NAME = "libproot.so"      // 实际是 proot binary
        private const val PROOT_LOADER_LIB_NAME = "libproot-loader.so"
        private const val EXEC_TIMEOUT_SECONDS = 30L
        private const val DEFAULT_VM_PORT = 8081
    }

    private val _status = MutableStateFlow<VmStatus>(VmStatus.Stopped)
    val status: StateFlow<VmStatus> = _status.asStateFlow()

    private var vmProcess: Process? = null
    private var vmOutputStream: OutputStream? = null
    private var vmPort: Int = DEFAULT_VM_PORT

    /**
     * proot binary 的绝对路径（从 nativeLibraryDir 运行）
     */
    private val prootBinaryPath: String
        get() = "${context.applicationInfo.nativeLibraryDir}/${PROOT_LIB_NAME}"

    /**
     * proot tmp 目录
     */
    private val prootTmpDir: File
        get() = File(context.cacheDir, "proot-tmp").also { it.mkdirs() }

    /**
     * proot loader 路径
     */
    private val prootLoaderPath: String
        get() = "${context.applicationInfo.nativeLibraryDir}/$PROOT_LOADER_LIB_NAME"

    /**
     * Check if VM is currently running.
     */
    fun isRunning(): Boolean {
        // A process that has died on its own flips a Running status back to Stopped here, so
        // callers see the real state without calling stop().
        val alive = vmProcess?.isAlive ?: false
        if (!alive && _status.value is VmStatus.Running) {
            _status.value = VmStatus.Stopped
        }
        // This is true only when the process is alive and the status is Running. Starting, Error
        // and Initializing all count as not running.
        return alive && _status.value is VmStatus.Running
    }

    /**
     * Get the port the VM is listening on.
     */
    fun getCurrentPort(): Int = vmPort

    /**
     * Initialize the ProotManager.
     * Ensures rootfs is available.
     */
    suspend fun initialize(onProgress: ((Float, String) -> Unit)? = null): Boolean {
        return withContext(Dispatchers.IO) {
            // On success the status ends as Stopped, not Running. A failure leaves an Error status
            // that start() will replace.
            _status.value = VmStatus.Initializing

            // Verify proot binary exists
            val prootFile = File(prootBinaryPath)
            // This only checks that the file exists. Whether it can be executed is found out
            // later, when start() or exec() launches it.
            if (!prootFile.exists()) {
                val msg = "proot binary not found at $prootBinaryPath"
                Log.e(TAG, msg)
                _status.value = VmStatus.Error(msg)
                return@withContext false
            }
            Log.d(TAG, "proot binary found: ${prootFile.length()} bytes")

            // Ensure rootfs is initialized
            val rootfsReady = rootfsManager.initialize(onProgress)
            if (!rootfsReady) {
                _status.value = VmStatus.Error("Failed to initialize rootfs")
                return@withContext false
            }

            _status.value = VmStatus.Stopped
            Log.i(TAG, "ProotManager initialized successfully")
            true
        }
    }

    /**
     * Start the PRoot VM.
     * The VM runs a persistent shell process that can receive commands.
     *
     * @param port The port recorded as the VM's port
     * @return true if started successfully
     */
    suspend fun start(port: Int = DEFAULT_VM_PORT): Boolean {
        return withContext(Dispatchers.IO) {
            // An existing VM is reused as is, so the port passed in is not recorded in that case.
            if (isRunning()) {
                Log.w(TAG, "VM already running")
                return@withContext true
            }

            _status.value = VmStatus.Starting
            // The port is recorded before the launch is tried, so getCurrentPort() reports it even
            // if the start fails.
            vmPort = port

            try {
                val cmd = buildProotCommand("/bin/sh")
                Log.d(TAG, "Starting proot: ${cmd.joinToString(" ")}")

                val processBuilder = ProcessBuilder(cmd)
                    .redirectErrorStream(true)

                applyProotEnvironment(processBuilder)
                // This is set after applyProotEnvironment, so only the persistent shell gets TERM.
                // Processes started by exec() do not.
                processBuilder.environment()["TERM"] = "xterm-256color"

                vmProcess = processBuilder.start()
                // This keeps the shell's stdin for writeToStdin() and for the "exit" line that
                // stop() sends.
                vmOutputStream = vmProcess?.outputStream

                _status.value = VmStatus.Running
                Log.i(TAG, "VM started on port $port")
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start VM", e)
                _status.value = VmStatus.Error(e.message ?: "Unknown error")
                false
            }
        }
    }

    /**
     * Stop the VM.
     * Follows a graceful shutdown sequence: exit (3s) → SIGTERM (2s) → SIGKILL.
     */
    fun stop() {
        // With no process this does nothing, so an Error status set by start() stays in place.
        val process = vmProcess ?: return

        try {
            // 1. Try graceful exit
            try {
                // This asks the shell to end itself. A write failure is swallowed so the SIGTERM
                // and SIGKILL steps still run.
                writeToStdin("exit\n")
            } catch (_: Exception) {}

            // 2. Wait up to 3 seconds for graceful exit
            val exited = process.waitFor(3, java.util.concurrent.TimeUnit.SECONDS)

            if (!exited) {
                // 3. SIGTERM (destroy sends SIGTERM on most Unix)
                Log.w(TAG, "Graceful exit timeout, sending SIGTERM")
                process.destroy()
                val destroyed = process.waitFor(2, java.util.concurrent.TimeUnit.SECONDS)

                // 4. SIGKILL as last resort
                if (!destroyed) {
                    Log.w(TAG, "SIGTERM timeout, force killing")
                    process.destroyForcibly()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error during stop", e)
            process.destroyForcibly()
        } finally {
            // The finally block always clears the handles and sets Stopped, even if
            // destroyForcibly threw.
            try { vmOutputStream?.close() } catch (_: Exception) {}
            vmProcess = null
            vmOutputStream = null
            _status.value = VmStatus.Stopped
            Log.i(TAG, "VM stopped")
        }
    }

    /**
     * Execute a shell command inside the VM.
     *
     * @param command The command to execute
     * @param timeoutSeconds Timeout in seconds
     * @return ExecResult with stdout, stderr, and exit code
     */
    suspend fun exec(command: String, timeoutSeconds: Long = EXEC_TIMEOUT_SECONDS): ExecResult {
        return withContext(Dispatchers.IO) {
            try {
                val cmd = buildProotCommand("/bin/sh", "-c", command)
                val processBuilder = ProcessBuilder(cmd)
                    .redirectErrorStream(false)

                applyProotEnvironment(processBuilder)

                val process = processBuilder.start()

                // Read stdout and stderr in parallel to prevent pipe buffer blocking
                val stdout = StringBuilder()
                val stderr = StringBuilder()

                // Each pipe is drained on its own thread. If only one were read, a child filling
                // the other pipe's buffer would block, and waitFor would hit the timeout.
                val stdoutThread = Thread {
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        reader.forEachLine { stdout.appendLine(it) }
                    }
                }
                val stderrThread = Thread {
                    BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
                        reader.forEachLine { stderr.appendLine(it) }
                    }
                }
                stdoutThread.start()
                stderrThread.start()

                val completed = process.waitFor(timeoutSeconds, TimeUnit.SECONDS)
                // On timeout any output already captured is dropped, and -1 is returned. The
                // failure path uses the same code.
                if (!completed) {
                    process.destroyForcibly()
                    return@withContext ExecResult(
                        exitCode = -1,
                        stdout = "",
                        stderr = "Command timed out after ${timeoutSeconds}s"
                    )
                }

                // Wait for reader threads to finish (they should be done since process exited)
                stdoutThread.join(5000)
                // The joins are bounded at 5 s each, so a grandchild that holds a pipe open cannot
                // stall exec indefinitely.
                stderrThread.join(5000)

                // The trim removes the trailing newline that appendLine adds to the last line.
                ExecResult(
                    exitCode = process.exitValue(),
                    stdout = stdout.toString().trim(),
                    stderr = stderr.toString().trim()
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "exec failed: $command", e)
                ExecResult(exitCode = -1, stdout = "", stderr = e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Install packages inside the VM via apk.
     *
     * @param packages List of package names
     * @return ExecResult
     */
    suspend fun installPackages(packages: List<String>): ExecResult {
        // An empty list returns success without running apk at all.
        if (packages.isEmpty()) {
            return ExecResult(0, "", "")
        }
        val pkgList = packages.joinToString(" ")
        Log.i(TAG, "Installing packages: $pkgList")
        // Each name is quoted on its own, so a name with spaces or `;` stays one argument. For
        // example, it's becomes 'it'\''s'.
        val quotedPkgList = packages.joinToString(" ") { shellQuote(it) }
        return exec("apk update && apk add --no-cache $quotedPkgList", timeoutSeconds = 120)
    }

    /**
     * Quote a value so the shell passes it as a single literal argument.
     */
    private fun shellQuote(value: String): String =
        "'" + value.replace("'", "'\\''") + "'"

    /**
     * Write code to the VM's filesystem.
     *
     * @param code The source code content
     * @param entrypoint The entry file path (relative to /root/app)
     * @param language The language (nodejs, python, shell)
     * @return ExecResult
     */
    suspend fun deployCode(
        code: String,
        entrypoint: String = "index.js",
        language: String = "nodejs"
    ): ExecResult {
        return withContext(Dispatchers.IO) {
            val appDir = File(rootfsManager.getRootfsPath(), "root/app")
            appDir.mkdirs()

            val codeFile = File(appDir, entrypoint)
            val appRootPath = appDir.canonicalPath
            // The path is canonicalised first so "../x" or a symlink escape is rejected. The
            // separator is appended so that "/root/app2/x" does not match, and an entrypoint that
            // resolves to the app directory itself also fails.
            if (!codeFile.canonicalPath.startsWith(appRootPath + File.separator)) {
                return@withContext ExecResult(-1, "", "Entrypoint must be inside /root/app: $entrypoint")
            }
            codeFile.parentFile?.mkdirs()
            codeFile.writeText(code)

            Log.d(TAG, "Code written to ${codeFile.absolutePath} (${code.length} bytes)")

            // Create a start script
            val quotedEntrypoint = shellQuote(entrypoint)
            // An unknown language falls back to sh.
            val startScript = when (language) {
                "nodejs" -> "cd /root/app && node $quotedEntrypoint"
                "python" -> "cd /root/app && python3 $quotedEntrypoint"
                "shell" -> "cd /root/app && sh $quotedEntrypoint"
                else -> "cd /root/app && sh $quotedEntrypoint"
            }

            val startFile = File(appDir, "start.sh")
            // Each deploy overwrites start.sh, so only the latest entrypoint is started.
            startFile.writeText("#!/bin/sh\n$startScript\n")

            ExecResult(0, "Code deployed: $entrypoint ($language)", "")
        }
    }

    /**
     * Run the deployed app's start script inside the VM.
     */
    suspend fun startApp(language: String = "nodejs", port: Int = DEFAULT_VM_PORT): ExecResult {
        // This runs in a fresh proot process through exec(), not in the shell from start().
        // start.sh runs in the background with PORT set and its output in app.log, so the app
        // keeps running after exec returns. If the launch does not return within 10 s, -1 is
        // returned.
        return exec("cd /root/app && PORT=$port nohup sh start.sh > /root/app/app.log 2>&1 &", timeoutSeconds = 10)
    }

    /**
     * Send SIGTERM → wait 5s → SIGKILL to a specific PID inside the proot environment.
     *
     * @param pid The PID of the process to kill
     * @return true if the process exited after SIGTERM, false if SIGKILL was required
     */
    suspend fun killByPid(pid: Int): Boolean {
        return withContext(Dispatchers.IO) {
            Log.i(TAG, "killByPid: sending SIGTERM to pid=$pid")
            // Send SIGTERM
            exec("kill -15 $pid 2>/dev/null; true", timeoutSeconds = 5)
            // Wait 5 seconds
            delay(5000)
            // Check if process is still alive
            val checkResult = exec("kill -0 $pid 2>/dev/null; echo \$?", timeoutSeconds = 5)
            // Output that is not a number, such as a timed-out check, counts as not alive, so
            // SIGKILL is skipped and true is returned.
            val stillAlive = checkResult.stdout.trim().toIntOrNull() == 0
            if (stillAlive) {
                Log.w(TAG, "killByPid: pid=$pid still alive after SIGTERM, sending SIGKILL")
                exec("kill -9 $pid 2>/dev/null; true", timeoutSeconds = 5)
                false
            } else {
                Log.i(TAG, "killByPid: pid=$pid exited gracefully")
                true
            }
        }
    }

    /**
     * Write data to VM's stdin (for interactive commands).
     */
    fun writeToStdin(data: String) {
        try {
            // Before start() or after stop(), the stream is null and the data is silently dropped.
            vmOutputStream?.let { os ->
                os.write(data.toByteArray(Charsets.UTF_8))
                os.flush()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write to stdin", e)
        }
    }

    /**
     * Get the VM's input/output streams (for interactive terminal).
     */
    fun getInputStream(): InputStream? = vmProcess?.inputStream
    fun getOutputStream(): OutputStream? = vmProcess?.outputStream

    /**
     * Apply PRoot-required environment variables to a ProcessBuilder.
     *
     * These variables are critical for PRoot to function correctly:
     * - PROOT_TMP_DIR: where PRoot stores temporary files
     * - PROOT_LOADER: path to the proot loader binary
     * - LD_PRELOAD: removed from the inherited environment
     */
    private fun applyProotEnvironment(processBuilder: ProcessBuilder) {
        processBuilder.environment().apply {
            put("HOME", "/root")
            put("USER", "root")
            put("PATH", "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin")

            // Critical: PRoot temp directory
            put("PROOT_TMP_DIR", prootTmpDir.absolutePath)

            // Critical: PRoot loader path
            put("PROOT_LOADER", prootLoaderPath)

            // Do NOT pass an inherited LD_PRELOAD to proot
            remove("LD_PRELOAD")
        }
    }

    /**
     * Build the proot command with all necessary flags.
     *
     * Key flags explained:
     * - --rootfs=PATH: set the root filesystem for the container
     * - --bind=HOST:GUEST: bind mount a host path into the container
     * - --link2symlink: emulate hardlinks with symlinks
     * - --root-id: fake UID/GID 0 inside the container
     * - -w: set working directory inside the container
     */
    private fun buildProotCommand(vararg args: String): List<String> {
        // The guest command goes last, so proot treats everything before it as options and
        // everything after as the command and its arguments.
        return listOf(
            prootBinaryPath,
            "--rootfs=${rootfsManager.getRootfsPath()}",
            "--bind=/dev/null:/dev/null",
            "--bind=/dev/zero:/dev/zero",
            "--bind=/dev/urandom:/dev/urandom",
            "--bind=/dev/random:/dev/random",
            // Critical: emulate hardlinks with symlinks
            "--link2symlink",
            // Critical: fake UID 0 inside the container
            "--root-id",
            "-w", "/root",
            *args
        )
    }

    /**
     * Get the PID of the running VM process.
     */
    fun getVmPid(): Long? {
        val process = vmProcess ?: return null
        return try {
            // The pid is read by reflection from a private field named "pid". If that field is
            // absent or is not an Int, the result is null.
            val pidField = process.javaClass.getDeclaredField("pid")
            pidField.isAccessible = true
            (pidField.get(process) as? Int)?.toLong()
        } catch (_: Exception) { null }
    }
}
