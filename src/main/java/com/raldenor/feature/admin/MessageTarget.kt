package com.raldenor.feature.admin

/** Type of user targeting for admin messages. */
enum class MessageTarget {
    ALL_USERS,
    ACTIVE_USERS,
    SEGMENT,
    SELECTED_USERS,
}
