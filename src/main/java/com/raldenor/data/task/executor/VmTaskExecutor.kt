/*
 * Runs a Task inside the proot VM by choosing a static-site, Telegram-bot or container routine
 * from its type, and reports the outcome as a TaskResult. Each routine reads "code" from the
 * payload and fails at once without it, then starts the VM if needed before installing anything.
 * Package and config steps only log warnings, but a failed deploy or start ends the task with an
 * error. The bot routine records its pid in a file, and killTelegramBotIfRunning reads that file
 * back, so a new bot start first stops the one before it.
 */
package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger
import com.raldenor.data.task.proot.ProotManager
import com.raldenor.data.task.proot.VmSecurityValidator
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.model.TaskType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes tasks inside the proot VM.
 *
 * Supported task types:
 *   - [TaskType.STATIC_SITE]  — serve files via nginx inside the VM
 *   - [TaskType.TELEGRAM_BOT] — run a long-running Node.js bot
 *   - [TaskType.CONTAINER]    — run a generic workload with package installation
 *
 * All execution is delegated to [ProotManager] which runs commands inside
 * the VM.
 */
@Singleton
class VmTaskExecutor @Inject constructor(
    private val prootManager: ProotManager,
) {
    companion object {
        private const val TAG = "VmTaskExecutor"
        /**
         * Shared by executeTelegramBot, which writes the pid here, and killTelegramBotIfRunning,
         * which reads and then deletes it.
         */
        private const val TELEGRAM_BOT_PID_FILE = "/root/app/bot.pid"
        private const val TELEGRAM_BOT_LOG_FILE = "/root/app/bot.log"
        /**
         * Passed to ulimit -t and also echoed in the result's "limits" map, so the caller sees the
         * same numbers the bot ran under.
         */
        private const val TELEGRAM_CPU_SECONDS_LIMIT = 3600
        /**
         * Passed to ulimit -v; reported as "address_space_kb", where 262144 KB is 256 MiB.
         */
        private const val TELEGRAM_AS_KBYTES_LIMIT = 262144
        private const val TELEGRAM_NOFILE_LIMIT = 256
        private const val TELEGRAM_NPROC_LIMIT = 64
        private const val TELEGRAM_FSIZE_KBYTES = 65536
        /**
         * Used by the static-site and container routines whenever the payload has no numeric
         * "port".
         */
        private const val DEFAULT_PORT = 8081
    }

    /**
     * Runs on Dispatchers.IO because every branch makes blocking VM calls; any other task type
     * gives a failed result instead of an exception.
     */
    suspend fun execute(task: Task): TaskResult = withContext(Dispatchers.IO) {
        Logger.i("$TAG: starting task ${task.id} type=${task.type}", TAG)
        when (task.type) {
            TaskType.STATIC_SITE  -> executeStaticSite(task)
            TaskType.TELEGRAM_BOT -> executeTelegramBot(task)
            TaskType.CONTAINER    -> executeContainer(task)
            else -> TaskResult(
                taskId = task.id,
                success = false,
                error = "$TAG: unsupported task type ${task.type}",
            )
        }
    }

    // ── Static Site ──────────────────────────────────────────────────

    private suspend fun executeStaticSite(task: Task): TaskResult {
        // A missing or non-String "code" fails the task before the VM is touched.
        val code = task.payload["code"] as? String
            ?: return TaskResult(
                taskId = task.id, success = false,
                error = "Missing 'code' in payload",
            )
        val entrypoint = task.payload["entrypoint"] as? String ?: "index.html"
        // Any Number is accepted and truncated, so 8080.0 becomes 8080; a missing value or a
        // string gives 8081.
        val port = (task.payload["port"] as? Number)?.toInt() ?: DEFAULT_PORT

        Logger.d("Static site: entrypoint=$entrypoint port=$port", TAG)

        // Ensure VM is ready
        if (!ensureVmReady()) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "VM initialization failed",
            )
        }

        // Install nginx
        val nginxInstall = prootManager.installPackages(listOf("nginx"))
        // A failed nginx install is only logged; if nginx is really missing, the later start step
        // reports the failure.
        if (!nginxInstall.isSuccess) {
            Logger.w("nginx install warning: ${nginxInstall.stderr}", TAG)
        }

        // Deploy user code
        val deployResult = prootManager.deployCode(
            code = code,
            entrypoint = entrypoint,
            language = "shell",
        )
        if (!deployResult.isSuccess) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "Deploy failed: ${deployResult.stderr}",
            )
        }

        // Write nginx config
        val nginxConf = buildNginxConfig(port).replace("index index.html", "index $entrypoint index.html")
        // The config is single-quoted so echo writes it literally, and nginx -t then checks it.
        // With entrypoint "home.html", the replace above turns the index line into "index
        // home.html index.html index.htm".
        val writeConfCmd = "mkdir -p /etc/nginx/http.d && echo ${shellQuote(nginxConf)} > /etc/nginx/http.d/app.conf && nginx -t"
        val confResult = prootManager.exec(writeConfCmd)
        if (!confResult.isSuccess) {
            Logger.w("nginx config warning: ${confResult.stderr}", TAG)
        }

        // Start nginx; an already running instance counts as success
        val startResult = prootManager.exec("nginx")
        // A second deploy finds nginx already running, and that stderr text is treated as success.
        val started = startResult.isSuccess || startResult.stderr.contains("already running")

        return if (started) {
            Logger.i("Static site running on port $port", TAG)
            TaskResult(
                taskId = task.id, success = true,
                data = mapOf("port" to port, "entrypoint" to entrypoint, "type" to "static_site"),
            )
        } else {
            TaskResult(
                taskId = task.id, success = false,
                error = "nginx failed: ${startResult.stderr}",
            )
        }
    }

    // ── Telegram Bot ─────────────────────────────────────────────────

    private suspend fun executeTelegramBot(task: Task): TaskResult {
        val code = task.payload["code"] as? String
            ?: return TaskResult(
                taskId = task.id, success = false,
                error = "Missing 'code' in payload",
            )
        val entrypoint = task.payload["entrypoint"] as? String ?: "index.js"
        // If "packages" is not a list, the bot gets no extra npm packages.
        val npmPackages = task.payload["packages"] as? List<String> ?: emptyList()

        Logger.d("Telegram bot: entrypoint=$entrypoint packages=$npmPackages", TAG)

        // Ensure VM is ready
        if (!ensureVmReady()) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "VM initialization failed",
            )
        }

        // Validation runs only when packages are requested; a rejected name stops the task before
        // any install.
        if (npmPackages.isNotEmpty()) {
            val packageValidation = VmSecurityValidator.validateNpmPackages(npmPackages)
            if (!packageValidation.valid) {
                return TaskResult(
                    taskId = task.id,
                    success = false,
                    error = "Blocked npm package: ${packageValidation.reason}",
                )
            }
        }

        // Install Node.js runtime
        val requiredSystemPackages = mutableListOf("nodejs", "npm")
        // telegraf is always installed, followed by the non-blank requested names, so ["axios", "
        // "] gives "npm install --no-save telegraf axios".
        val teleghom = mutableListOf("telegraf")
        teleghom.addAll(npmPackages.filter { it.isNotBlank() })
        val nodeInstall = prootManager.installPackages(requiredSystemPackages)
        if (!nodeInstall.isSuccess) {
            Logger.w("node install warning: ${nodeInstall.stderr}", TAG)
        }

        // The two-minute timeout covers the download; a failure is only logged, so a missing
        // module shows up later as a bot crash in the log file.
        val npmInstall = prootManager.exec(
            "cd /root/app && npm install --no-save ${teleghom.joinToString(" ")}",
            timeoutSeconds = 120,
        )
        if (!npmInstall.isSuccess) {
            Logger.w("npm install warning: ${npmInstall.stderr}", TAG)
        }

        val deployResult = prootManager.deployCode(
            code = code,
            entrypoint = entrypoint,
            language = "nodejs",
        )
        if (!deployResult.isSuccess) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "Deploy failed: ${deployResult.stderr}",
            )
        }

        // Stops any bot from an earlier run, so a redeploy does not leave two bots running.
        killTelegramBotIfRunning()

        // The ulimits apply to the outer shell and are inherited by node. env -i clears the
        // environment except PATH, HOME and NODE_ENV. The inner sh -c starts node in the
        // background under nohup and writes its pid ($!) to the pid file. The entrypoint is quoted
        // inside botScript, and the whole script is quoted again for the outer shell.
        val managedStartCmd = buildString {
            append("cd /root/app && ")
            append("ulimit -t $TELEGRAM_CPU_SECONDS_LIMIT; ")
            append("ulimit -v $TELEGRAM_AS_KBYTES_LIMIT; ")
            append("ulimit -n $TELEGRAM_NOFILE_LIMIT; ")
            append("ulimit -u $TELEGRAM_NPROC_LIMIT; ")
            append("ulimit -f $TELEGRAM_FSIZE_KBYTES; ")
            append("env -i PATH=/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin ")
            append("HOME=/root NODE_ENV=production ")
            val botScript = "nohup node ${shellQuote(entrypoint)} > $TELEGRAM_BOT_LOG_FILE 2>&1 & echo \$! > $TELEGRAM_BOT_PID_FILE"
            append("sh -c ${shellQuote(botScript)}")
        }
        val startCmd = managedStartCmd
        val startResult = prootManager.exec(startCmd, timeoutSeconds = 15)
        // A missing pid file yields empty output, which toIntOrNull turns into null.
        val pidResult = prootManager.exec("cat $TELEGRAM_BOT_PID_FILE 2>/dev/null || echo ''", timeoutSeconds = 5)
        val pid = pidResult.stdout.trim().toIntOrNull()
        // Both a zero exit status and a readable pid are needed before the bot counts as started.
        if (!startResult.isSuccess || pid == null) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "Bot start failed: ${startResult.stderr}",
            )
        }

        Logger.i("Telegram bot started under managed lane pid=$pid exit=${startResult.exitCode}", TAG)
        return TaskResult(
            taskId = task.id, success = true,
            data = mapOf(
                "entrypoint" to entrypoint,
                "type" to "telegram_bot",
                "log" to TELEGRAM_BOT_LOG_FILE,
                "pid_file" to TELEGRAM_BOT_PID_FILE,
                "pid" to pid,
                "managed_lane" to true,
                "limits" to mapOf(
                    "cpu_seconds" to TELEGRAM_CPU_SECONDS_LIMIT,
                    "address_space_kb" to TELEGRAM_AS_KBYTES_LIMIT,
                    "max_open_files" to TELEGRAM_NOFILE_LIMIT,
                    "max_user_procs" to TELEGRAM_NPROC_LIMIT,
                    "max_file_size_kb" to TELEGRAM_FSIZE_KBYTES,
                ),
            ),
        )
    }

    /**
     * Best-effort termination of a managed Telegram bot started by [executeTelegramBot].
     */
    suspend fun killTelegramBotIfRunning(): Boolean = withContext(Dispatchers.IO) {
        // With the VM stopped there is no process to kill, so the method returns false without
        // running anything.
        if (!prootManager.isRunning()) return@withContext false

        val pidResult = prootManager.exec("cat $TELEGRAM_BOT_PID_FILE 2>/dev/null || echo ''", timeoutSeconds = 5)
        val pid = pidResult.stdout.trim().toIntOrNull() ?: return@withContext false
        // kill with 0 or a negative pid targets process groups, so only positive pids go on.
        if (pid <= 0) return@withContext false

        Logger.i("Terminating managed Telegram bot pid=$pid", TAG)
        prootManager.exec("kill $pid 2>/dev/null || true", timeoutSeconds = 5)
        // kill -0 sends no signal and only tests whether the process exists; if it survived
        // SIGTERM, SIGKILL follows.
        val check = prootManager.exec("kill -0 $pid 2>/dev/null && echo alive || echo dead", timeoutSeconds = 5)
        if (check.stdout.contains("alive")) {
            prootManager.exec("kill -9 $pid 2>/dev/null || true", timeoutSeconds = 5)
        }
        // Removing the file makes the next call return false until a new bot writes a pid; this
        // call returns true even if the process had already exited.
        prootManager.exec("rm -f $TELEGRAM_BOT_PID_FILE", timeoutSeconds = 5)
        true
    }

    // ── Container / Generic Workload ─────────────────────────────────

    private suspend fun executeContainer(task: Task): TaskResult {
        val code = task.payload["code"] as? String
            ?: return TaskResult(
                taskId = task.id, success = false,
                error = "Missing 'code' in payload",
            )
        // Defaults to "start.sh", which is run with sh below.
        val entrypoint = task.payload["entrypoint"] as? String ?: "start.sh"
        val packages = task.payload["packages"] as? List<String> ?: emptyList()
        val port = (task.payload["port"] as? Number)?.toInt() ?: DEFAULT_PORT

        Logger.d("Container workload: entrypoint=$entrypoint packages=$packages port=$port", TAG)

        // Ensure VM is ready
        if (!ensureVmReady()) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "VM initialization failed",
            )
        }

        // Install requested packages
        if (packages.isNotEmpty()) {
            // Installs only what the payload lists; a failure is only logged, and the run step
            // still goes ahead.
            val installResult = prootManager.installPackages(packages)
            if (!installResult.isSuccess) {
                Logger.w("Package install warning: ${installResult.stderr}", TAG)
            }
        }

        // Deploy user code
        val deployResult = prootManager.deployCode(
            code = code,
            entrypoint = entrypoint,
            language = "shell",
        )
        if (!deployResult.isSuccess) {
            return TaskResult(
                taskId = task.id, success = false,
                error = "Deploy failed: ${deployResult.stderr}",
            )
        }

        // Run the entrypoint
        val runCmd = "sh ${shellQuote("/root/app/$entrypoint")}"
        // With entrypoint "run.sh" this runs sh '/root/app/run.sh' with a 60-second limit, so
        // long-running servers are cut off at that point.
        val runResult = prootManager.exec(runCmd, timeoutSeconds = 60)

        // Success follows the script's exit status; data with stdout comes only on success, and
        // stderr becomes the error only on failure.
        return TaskResult(
            taskId = task.id,
            success = runResult.isSuccess,
            data = if (runResult.isSuccess) mapOf(
                "stdout" to runResult.stdout,
                "port" to port,
                "type" to "container",
            ) else null,
            error = if (!runResult.isSuccess) runResult.stderr else null,
        )
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private suspend fun ensureVmReady(): Boolean {
        // Reuses a running VM; otherwise the result of initialize decides whether the task goes
        // on.
        if (prootManager.isRunning()) return true
        return prootManager.initialize()
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' so it cannot end the
     * quoting: it's becomes 'it'\''s'.
     */
    private fun shellQuote(value: String): String =
        "'" + value.replace("'", "'\\''") + "'"

    /**
     * ${'$'}uri produces a literal $uri for nginx, while $port is filled in by Kotlin; files are
     * served from /root/app, where deployCode places the code.
     */
    private fun buildNginxConfig(port: Int): String = """
        server {
            listen $port;
            root /root/app;
            index index.html index.htm;
            location / {
                try_files ${'$'}uri ${'$'}uri/ =404;
            }
        }
    """.trimIndent()
}
