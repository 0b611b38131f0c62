/*
 * Holds code to deploy plus optional settings; any field left null has no value chosen here.
 */
package com.raldenor.data.server.command

data class DeployConfig(
    val code: String,
    val timeoutMs: Long? = null,
    val mode: String? = null,
    val language: String? = null,
    val packages: List<String>? = null,
    val entrypoint: String? = null,
    val vmPort: Int? = null,
)
