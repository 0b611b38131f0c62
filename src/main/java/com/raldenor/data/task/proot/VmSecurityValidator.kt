package com.raldenor.data.task.proot

import com.raldenor.core.common.util.Logger

/**
 * Security validator for VM-based deployment code.
 *
 * Checks code, exec commands and package lists against blocklists and allowlists:
 * - Blocks known mining pool addresses and Stratum protocols
 * - Blocks fork bomb patterns
 * - Blocks access to local server ports (127.0.0.1:8080, 127.0.0.1:8443)
 * - Blocks host environment and raw device probing
 * - Blocks risky Node.js / Python modules and dangerous builtins
 */
object VmSecurityValidator {

    private const val TAG = "VmSecurityValidator"

    /** Maximum code size in characters. */
    private const val MAX_CODE_SIZE = 1024 * 1024 // 1 MB

    /** Maximum command length for exec API. */
    private const val MAX_EXEC_COMMAND_SIZE = 2048

    /**
     * Patterns blocked across ALL languages.
     */
    private val COMMON_BLOCKED_PATTERNS = listOf(
        // Cryptocurrency mining (known pool addresses / protocols)
        "cryptonight" to "Crypto mining code is not allowed",
        "xmrig" to "Crypto mining code is not allowed",
        "coinhive" to "Crypto mining code is not allowed",
        "cryptoloot" to "Crypto mining code is not allowed",
        "stratum+tcp" to "Crypto mining code is not allowed",
        "stratum+ssl" to "Crypto mining code is not allowed",
        "mining_pool" to "Crypto mining code is not allowed",
        "hashrate" to "Crypto mining code is not allowed",
        "monero" to "Crypto mining code is not allowed",
        "pool.minexmr" to "Crypto mining code is not allowed",
        "nicehash" to "Crypto mining code is not allowed",

        // Fork bombs / infinite loops
        ":(){ :|:& };:" to "Fork bomb / infinite process spawn detected",
        "fork(){ fork|fork& };fork" to "Fork bomb / infinite process spawn detected",
        "while true; do" to "Fork bomb / infinite process spawn detected",
        "while(true){fork" to "Fork bomb / infinite process spawn detected",

        // Access to local server ports
        "127.0.0.1:8080" to "Access to Ktor server port is blocked",
        "localhost:8080" to "Access to Ktor server port is blocked",
        "127.0.0.1:8443" to "Access to HTTPS server port is blocked",
        "localhost:8443" to "Access to HTTPS server port is blocked",
        "0.0.0.0:0" to "Binding to all interfaces is blocked",

        // Host environment probing
        "/proc/self/environ" to "Access to process environment is blocked",
        "/proc/1/environ" to "Access to process environment is blocked",
        "/dev/mem" to "Access to /dev/mem is blocked",
        "/dev/kmem" to "Access to /dev/kmem is blocked",
        "/dev/sda" to "Direct device access is not allowed",
        "/dev/mmcblk" to "Direct device access is not allowed",
    )

    /**
     * Patterns blocked in shell exec commands.
     */
    private val BLOCKED_EXEC_PATTERNS = listOf(
        "wget " to "wget is blocked for security reasons",
        "curl " to "curl is blocked for security reasons",
        "| sh" to "Piped shell execution is blocked",
        "| bash" to "Piped shell execution is blocked",
        "cat /proc/self/environ" to "Access to process environment is blocked",
        "cat /proc/1/environ" to "Access to process environment is blocked",
        "/dev/mem" to "Access to /dev/mem is blocked",
        "/dev/kmem" to "Access to /dev/kmem is blocked",
        "xmrig" to "Crypto mining tools are blocked",
        "cpuminer" to "Crypto mining tools are blocked",
        "nmap" to "Network scanning tools are blocked",
        "tcpdump" to "Packet sniffing tools are blocked",
        "nc -l" to "Listener sockets are blocked",
        "mkfs" to "Filesystem formatting commands are blocked",
        "rm -rf /" to "Destructive commands are blocked",
    )

    /** Node.js core module names. */
    private val NODE_CORE_MODULES = setOf(
        "assert", "async_hooks", "buffer",
        "child_process", "cluster", "console", "crypto",
        "dgram", "diagnostics_channel", "dns", "domain",
        "events", "fs",
        "http", "http2", "https", "inspector",
        "module", "net", "os", "path", "perf_hooks",
        "process", "punycode", "querystring",
        "readline", "repl", "stream", "string_decoder",
        "timers", "tls", "tty", "url", "util", "v8",
        "vm", "worker_threads", "zlib"
    )

    /**
     * Node.js modules that are ALLOWED for bot use.
     * Core modules not listed here are rejected.
     */
    private val ALLOWED_NODE_MODULES = setOf(
        "express", "http", "https", "url",
        "path", "querystring",
        "crypto", "zlib",
        "stream", "events",
        "util", "buffer",
        "string_decoder", "assert",
        "timers",
        "net", "tls", "dns",
        "os", "readline",
        "cluster", "worker_threads",
        "axios", "node-fetch", "ws",
        "cors", "body-parser", "dotenv", "express-validator",
        "jsonwebtoken", "bcrypt",
        "mongoose", "sequelize",
        "lodash", "moment", "dayjs",
        "telegraf", "node-telegram-bot-api", "grammy"
    )

    /**
     * Module names that are NEVER allowed regardless of context.
     * These provide low-level system access.
     */
    private val BLOCKED_NODE_MODULES = setOf(
        "child_process", "vm", "v8", "inspector",
        "dgram", "fs"
    )

    /** Python builtin / stdlib modules that are blocked due to risk. */
    private val BLOCKED_PYTHON_MODULES = setOf(
        "os", "subprocess", "shutil", "ctypes",
        "signal", "multiprocessing"
    )

    /**
     * Packages that are ALLOWED for Telegram bot deployments.
     * This is a whitelist approach for npm packages.
     */
    private val ALLOWED_NPM_PACKAGES = setOf(
        // Telegram bot libraries
        "telegraf", "grammy", "node-telegram-bot-api",
        // Web / data
        "axios", "node-fetch", "ws",
        // Utilities
        "dotenv", "jsonwebtoken", "bcrypt",
        // Database clients
        "mongoose", "sequelize",
        // Utility libraries
        "lodash", "moment", "dayjs",
        // Express middleware
        "cors", "body-parser", "express-validator",
        // Web framework
        "express",
    )

    /**
     * Packages that can be installed in the VM.
     */
    private val ALLOWED_PACKAGES = setOf(
        // Node.js ecosystem
        "nodejs", "npm",
        // Python ecosystem
        "python3", "py3-pip",
        // Common tools
        "nginx", "make", "git", "curl", "wget", "jq",
        // Databases
        "sqlite", "sqlite-dev",
        // Shell utilities
        "bash", "coreutils", "grep", "sed", "gawk",
        // Libs
        "libstdc++", "libc6-compat",
        // SSL
        "ca-certificates", "openssl"
    )

    /**
     * Packages that are explicitly BLOCKED.
     */
    private val BLOCKED_PACKAGES = setOf(
        // Compilers / debuggers
        "gcc", "g++", "gdb", "clang", "rustc", "go",
        // Network scanning / sniffing
        "nmap", "tcpdump", "wireshark", "tshark", "ettercap",
        "netcat", "nc", "socat", "hping3",
        // SSH / telnet
        "openssh-server", "openssh-client", "openssh",
        "telnet", "telnetd",
        // System-level
        "sudo", "doas", "su", "systemd", "udev",
        "kernel", "linux-headers",
        // Firewall
        "iptables", "ip6tables", "nftables",
        // Cryptocurrency miners
        "xmrig", "cpuminer", "bfgminer", "cgminer",
        // VPN / proxy
        "tor", "privoxy", "openvpn", "wireguard"
    )

    /**
     * Result of a validation check.
     */
    data class ValidationResult(
        val valid: Boolean,
        val reason: String? = null
    )

    /**
     * Validate npm package names against [ALLOWED_NPM_PACKAGES].
     */
    fun validateNpmPackages(packages: List<String>): ValidationResult {
        if (packages.isEmpty()) return ValidationResult(valid = true)
        for (rawPkg in packages) {
            val pkg = rawPkg.trim().lowercase()
            if (pkg.isBlank()) continue
            val pkgName = normalizeNpmPackageName(pkg)

            if (pkgName.isEmpty()) continue
            if (pkgName !in ALLOWED_NPM_PACKAGES) {
                Logger.w("Blocked npm package: $pkgName (not in allowlist)", TAG)
                return ValidationResult(
                    valid = false,
                    reason = "npm package '$pkgName' is not allowed in Telegram bot workloads"
                )
            }
        }
        return ValidationResult(valid = true)
    }

    /**
     * Normalize npm package specs like:
     * - telegraf@4.13.1 -> telegraf
     * - @grammyjs/bot@1.2.3 -> @grammyjs/bot
     */
    private fun normalizeNpmPackageName(pkg: String): String {
        if (pkg.startsWith("@")) {
            val withoutAt = pkg.drop(1)
            val parts = withoutAt.split("/")
            return if (parts.size >= 2) {
                val scope = parts[0]
                val name = parts[1].substringBefore("@")
                "@$scope/$name"
            } else {
                ""
            }
        }
        return pkg.substringBefore("@")
    }

    /**
     * Validate package names against [BLOCKED_PACKAGES] and [ALLOWED_PACKAGES].
     */
    fun validatePackages(packages: List<String>): ValidationResult {
        if (packages.isEmpty()) return ValidationResult(valid = true)

        for (pkg in packages) {
            val pkgName = pkg.trim().lowercase()
            if (pkgName in BLOCKED_PACKAGES) {
                Logger.w("Blocked package: $pkgName", TAG)
                return ValidationResult(
                    valid = false,
                    reason = "Package '$pkgName' is blocked for security reasons"
                )
            }
            if (pkgName !in ALLOWED_PACKAGES) {
                Logger.w("Unknown package: $pkgName (not whitelisted)", TAG)
                return ValidationResult(
                    valid = false,
                    reason = "Package '$pkgName' is not in the allowed list"
                )
            }
        }

        return ValidationResult(valid = true)
    }

    /**
     * Validate code content against security rules:
     * - Known mining pool addresses/protocols blocked
     * - Fork bomb patterns blocked
     * - Direct access to local server ports blocked
     * - Host environment probing blocked
     * - Language-specific module and builtin checks
     */
    fun validateCode(code: String, language: String): ValidationResult {
        if (code.isBlank()) {
            return ValidationResult(false, "Code is empty")
        }
        if (code.length > MAX_CODE_SIZE) {
            return ValidationResult(false, "Code exceeds maximum size of 1024 KB")
        }

        // Check common blocked patterns (all languages)
        val commonCheck = checkCommonPatterns(code)
        if (!commonCheck.valid) return commonCheck

        return when (language) {
            VmDeployConfig.LANG_NODEJS -> validateNodejs(code)
            VmDeployConfig.LANG_PYTHON -> validatePython(code)
            VmDeployConfig.LANG_SHELL -> validateShell(code)
            else -> validateNodejs(code) // Default to Node.js
        }
    }

    /**
     * Validate a single shell command for exec API.
     */
    fun validateExecCommand(command: String): ValidationResult {
        if (command.isBlank()) {
            return ValidationResult(false, "Command is empty")
        }
        if (command.length > MAX_EXEC_COMMAND_SIZE) {
            return ValidationResult(false, "Command exceeds maximum size of $MAX_EXEC_COMMAND_SIZE chars")
        }

        val commandLower = command.lowercase()
        for ((pattern, reason) in BLOCKED_EXEC_PATTERNS) {
            if (commandLower.contains(pattern.lowercase())) {
                Logger.w("Blocked exec pattern: $pattern", TAG)
                return ValidationResult(false, reason)
            }
        }

        return ValidationResult(true)
    }

    // ── Pattern checks ──────────────────────────────────────────────────

    private fun checkCommonPatterns(code: String): ValidationResult {
        val codeLower = code.lowercase()

        for ((pattern, reason) in COMMON_BLOCKED_PATTERNS) {
            if (codeLower.contains(pattern.lowercase())) {
                Logger.w("Blocked common pattern: $pattern", TAG)
                return ValidationResult(false, reason)
            }
        }

        return ValidationResult(true)
    }

    private fun validateNodejs(code: String): ValidationResult {
        // Extract require() and import statements
        val requirePattern = Regex("""require\s*\(\s*['"]([^'"]+)['"]\s*\)""")
        val importFromPattern = Regex("""import\s+[^'"]*?\s+from\s+['"]([^'"]+)['"]""")
        val importSideEffectPattern = Regex("""import\s+['"]([^'"]+)['"]""")
        val dynamicImportPattern = Regex("""\bimport\s*\(\s*['"]([^'"]+)['"]\s*\)""")

        val modules = linkedSetOf<String>()
        requirePattern.findAll(code).forEach { modules.add(it.groupValues[1]) }
        importFromPattern.findAll(code).forEach { modules.add(it.groupValues[1]) }
        importSideEffectPattern.findAll(code).forEach { modules.add(it.groupValues[1]) }
        dynamicImportPattern.findAll(code).forEach { modules.add(it.groupValues[1]) }

        // Normalize subpath imports: "fs/promises" -> "fs", "dns/promises" -> "dns"
        // Normalize scoped imports: "@scope/pkg/sub" -> "@scope/pkg"
        for (rawModule in modules) {
            val module = normalizeNodeModule(rawModule)
            if (module.isEmpty() || module.startsWith(".") || module.startsWith("/")) continue

            if (module in BLOCKED_NODE_MODULES) {
                return ValidationResult(false,
                    "Module '$module' is blocked for security reasons")
            }

            if (module in NODE_CORE_MODULES && module !in ALLOWED_NODE_MODULES) {
                return ValidationResult(false,
                    "Core module '$module' is not allowed")
            }
        }

        // Check for dangerous patterns
        if (Regex("""\beval\s*\(""").containsMatchIn(code)) {
            return ValidationResult(false, "eval() is blocked")
        }
        if (Regex("""\bFunction\s*\(""").containsMatchIn(code)) {
            return ValidationResult(false, "Function() constructor is blocked")
        }
        if (Regex("""process\.exit""").containsMatchIn(code)) {
            return ValidationResult(false, "process.exit is blocked")
        }

        // Check for dynamic require
        if (Regex("""require\s*\(\s*[^'"]""").containsMatchIn(code)) {
            return ValidationResult(false, "Dynamic require() is blocked")
        }

        return ValidationResult(true)
    }

    private fun validatePython(code: String): ValidationResult {
        // Check for blocked module imports
        val importPattern = Regex("""(?:import|from)\s+([a-zA-Z_][a-zA-Z0-9_]*)""")
        val importListPattern = Regex("""(?m)^\s*import\s+([^\n;#]+)""")
        val modules = importPattern.findAll(code)
            .map { it.groupValues[1].lowercase() }
            .toSet() + importListPattern.findAll(code)
            .flatMap { it.groupValues[1].split(",").asSequence() }
            .map { it.trim().substringBefore(" ").substringBefore(".").lowercase() }
            .toSet()

        for (module in modules) {
            if (module in BLOCKED_PYTHON_MODULES) {
                return ValidationResult(false,
                    "Module '$module' is blocked for security reasons")
            }
        }

        // Check for dangerous builtins
        if (Regex("""(?<!\w)(?:eval|exec|__import__)\s*\(|(?<![\w.])compile\s*\(""").containsMatchIn(code)) {
            return ValidationResult(false, "Dangerous builtin function detected")
        }

        return ValidationResult(true)
    }

    private fun normalizeNodeModule(module: String): String {
        val trimmed = module.trim().lowercase()
        return if (trimmed.startsWith("@")) {
            // Scoped package: "@grammyjs/bot/sub" -> "@grammyjs/bot"
            val parts = trimmed.split("/")
            if (parts.size >= 2) "${parts[0]}/${parts[1]}" else trimmed
        } else {
            // Regular package or core module: "fs/promises" -> "fs"
            trimmed.substringBefore("/")
        }
    }

    private fun validateShell(code: String): ValidationResult {
        val dangerous = listOf(
            "rm -rf /" to "Destructive file deletion detected",
            "mkfs" to "Filesystem format command detected",
            "dd if=/dev" to "Raw device writing detected",
            "chmod 777" to "Dangerous permission change detected",
            "wget -O- | sh" to "Remote code execution detected",
            "curl | sh" to "Remote code execution detected",
            "curl | bash" to "Remote code execution detected",
            "nc -l" to "Netcat listener is not allowed",
            "ncat " to "Ncat is not allowed",
        )

        for ((pattern, reason) in dangerous) {
            if (code.contains(pattern)) {
                Logger.w("Blocked Shell pattern: $pattern", TAG)
                return ValidationResult(false, reason)
            }
        }

        if (Regex("""\b(?:curl|wget)\b[^|\n]*\|\s*(?:sh|bash)\b""").containsMatchIn(code)) {
            Logger.w("Blocked Shell pattern: piped download", TAG)
            return ValidationResult(false, "Remote code execution detected")
        }

        return ValidationResult(true)
    }
}
