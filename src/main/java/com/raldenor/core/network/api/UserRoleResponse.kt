/*
 * Response envelope that nests the role inside a profile object.
 */
package com.raldenor.core.network.api

data class UserRoleResponse(
    val profile: UserRoleDto,
)
