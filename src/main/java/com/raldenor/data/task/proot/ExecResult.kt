package com.raldenor.data.task.proot

data class ExecResult(
    val exitCode: Int,
    val stdout: String,
    val stderr: String
) {
    /**
     * Only exit code 0 counts as success; the stream contents are never consulted.
     */
    val isSuccess: Boolean get() = exitCode == 0

    /** stdout, or stderr when stdout is empty */
    val output: String get() = stdout.ifEmpty { stderr }
}
