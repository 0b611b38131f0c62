/*
 * Reports a server deploy's status, with nullable mode, tunnelUrl and codeLength.
 */
package com.raldenor.domain.marketplace.model

data class DeployResult(
    val serverId: String,
    val status: String,
    val mode: String?,
    val tunnelUrl: String?,
    val codeLength: Int?
)
