/*
 * Holds the user search reply, a list under the JSON key users.
 */
package com.raldenor.core.network.api

data class SearchMessagingUsersResponse(
    val users: List<MessagingUserSearchDto>,
)
