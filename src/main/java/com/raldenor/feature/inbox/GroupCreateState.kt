/*
 * Holds state for the group creation flow: visibility, a step counter starting at 1, the group
 * name, the chosen and searched participants, and flags for creation and search in progress.
 */
package com.raldenor.feature.inbox

data class GroupCreateState(
    val show: Boolean = false,
    val step: Int = 1,
    val groupName: String = "",
    val isCreating: Boolean = false,
    val selectedParticipants: List<DirectUserSuggestionUi> = emptyList(),
    val participantQuery: String = "",
    val participantResults: List<DirectUserSuggestionUi> = emptyList(),
    val isSearchingParticipants: Boolean = false,
)
