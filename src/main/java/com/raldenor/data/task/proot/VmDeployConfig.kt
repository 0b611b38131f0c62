package com.raldenor.data.task.proot

/**
 * Deployment configuration for executing user code inside the VM environment.
 *
 * Holds the code, its language, the packages to install, the entry file and the port.
 */
data class VmDeployConfig(
    /** JavaScript, Python, or Shell source code to execute inside the guest. */
    val code: String,

    /** Runtime: "nodejs" (default), "python", or "shell". */
    val language: String = "nodejs",

    /** Packages to install in the guest before execution. */
    val packages: List<String> = emptyList(),

    /** Entry file inside the guest to run. */
    val entrypoint: String = "index.js",

    /** Expected port the deployed code will bind to in the guest. */
    val port: Int = 8081
) {
    companion object {
        /** Node.js runtime (the default language). */
        const val LANG_NODEJS = "nodejs"

        /** Python runtime. */
        const val LANG_PYTHON = "python"

        /** Shell commands executed inside the guest VM. */
        const val LANG_SHELL = "shell"
    }
}
