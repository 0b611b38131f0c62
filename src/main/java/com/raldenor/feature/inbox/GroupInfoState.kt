/*
 * Tracks the group info view, its add-member dialog and the user id being added.
 */
package com.raldenor.feature.inbox

data class GroupInfoState(
    val show: Boolean = false,
    val showAddMemberDialog: Boolean = false,
    val addMemberUserId: String = "",
    val isAddingMember: Boolean = false,
)
