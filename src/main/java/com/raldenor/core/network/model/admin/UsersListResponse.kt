/*
 * Offset-paged list of admin users; total is a Long, while limit and offset are Int.
 */
package com.raldenor.core.network.model.admin

data class UsersListResponse(
    val users: List<AdminUserDto>,
    val total: Long,
    val limit: Int,
    val offset: Int,
)
