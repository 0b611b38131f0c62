/*
 * Request body pairing a list of admin permissions with an optional role, null by default.
 */
package com.raldenor.core.network.model.admin

data class PermissionsRequest(
    val permissions: List<AdminPermission>,
    val role: AdminRole? = null,
)
