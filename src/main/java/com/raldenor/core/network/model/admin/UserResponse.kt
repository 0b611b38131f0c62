/*
 * Wraps a single admin user detail object found under the JSON key user.
 */
package com.raldenor.core.network.model.admin

data class UserResponse(val user: AdminUserDetailDto)
