/*
 * Wraps a user's role; an explicit JSON null overrides the "user" default.
 */
package com.raldenor.core.network.api

data class UserRoleDto(
	val role: String? = "user",
)
