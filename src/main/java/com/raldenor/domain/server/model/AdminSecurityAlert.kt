/*
 * Flat record of one security alert; every field defaults to an empty string, so it builds with no
 * arguments.
 */
package com.raldenor.domain.server.model

data class AdminSecurityAlert(
    val id: String = "",
    val severity: String = "",
    val type: String = "",
    val message: String = "",
    val ip: String = "",
    val userId: String = "",
    val createdAt: String = ""
)
