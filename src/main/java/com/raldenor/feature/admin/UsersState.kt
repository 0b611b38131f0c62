/*
 * Holds user list state; by default the list is empty, not loading, and the search query is blank.
 */
package com.raldenor.feature.admin

data class UsersState(
    val users: List<AdminUser> = emptyList(),
    val usersLoading: Boolean = false,
    val userSearchQuery: String = "",
)
