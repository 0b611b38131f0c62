/*
 * Drives the inbox's group and conversation actions (create group, add a member, leave, delete)
 * against ConversationUseCase and writes the results into one shared MutableStateFlow<InboxState>.
 * Each public method reads any input from the current state synchronously, then launches a
 * coroutine on the supplied scope, awaits a Result and folds it into a state update. Success paths
 * can hand control back to the owner through the onLoadConversations and onSelectConversation
 * callbacks. Failure paths put the throwable's message, or a localized fallback string, into
 * errorUiState.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.feature.inbox.R
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns no state of its own; every change goes through state.update, which retries its lambda on
 * concurrent writes, so each lambda here only builds a new InboxState from the one passed in.
 */
class InboxGroupDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val conversationUseCase: ConversationUseCase,
    private val onLoadConversations: (ConversationFilter) -> Unit,
    private val onSelectConversation: (String) -> Unit,
) {

    /**
     * On success the group form is reset to a fresh GroupCreateState, the list is reloaded with
     * the ALL filter, and the new conversation is selected when the use case returns a non-null
     * id.
     */
    fun createGroup() {
        val groupName = state.value.groupCreateState.groupName.trim()
        // Trimming happens first, so "  Team  " is sent as "Team", while "   " returns here
        // without launching anything or touching state.
        if (groupName.isBlank()) return

        scope.launch {
            // Sets the busy flag and clears any earlier error before the network call, so an old
            // message does not stay on screen during a retry.
            state.update { it.copy(groupCreateState = it.groupCreateState.copy(isCreating = true), errorUiState = it.errorUiState.copy(message = null)) }
            // Participants are read inside the coroutine, after the busy flag is set, so any
            // selection made before that read is included.
            val participantIds = state.value.groupCreateState.selectedParticipants.map { it.id }
            conversationUseCase.createGroup(groupName, participantIds).fold(
                onSuccess = { conversationId ->
                    state.update { it.copy(groupCreateState = GroupCreateState()) }
                    onLoadConversations(ConversationFilter.ALL)
                    conversationId?.let { onSelectConversation(it) }
                },
                onFailure = { throwable ->
                    state.update {
                        // Only isCreating is reset, which leaves the name and chosen participants
                        // in place for another attempt.
                        it.copy(
                            groupCreateState = it.groupCreateState.copy(isCreating = false),
                            errorUiState = it.errorUiState.copy(
                                message = throwable.message ?: appContext.getString(R.string.inbox_error_create_conversation_unknown)
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Reads the pending user id from groupInfoState, trims it and skips blank ids; only a success
     * clears that id and closes the add-member dialog.
     */
    fun addGroupMember(conversationId: String) {
        val userId = state.value.groupInfoState.addMemberUserId.trim()
        if (userId.isBlank()) return

        scope.launch {
            // Unlike createGroup, this does not clear errorUiState, so an earlier message stays
            // until something else replaces it.
            state.update { it.copy(groupInfoState = it.groupInfoState.copy(isAddingMember = true)) }
            conversationUseCase.addGroupMember(conversationId, userId).fold(
                onSuccess = {
                    state.update {
                        // Resets the busy flag, empties the input and hides the dialog in one
                        // atomic update, then reloads the list.
                        it.copy(
                            groupInfoState = it.groupInfoState.copy(
                                isAddingMember = false,
                                addMemberUserId = "",
                                showAddMemberDialog = false,
                            ),
                        )
                    }
                    onLoadConversations(ConversationFilter.ALL)
                },
                onFailure = { throwable ->
                    state.update {
                        // On failure the typed user id and the open dialog are kept, and only the
                        // busy flag is dropped.
                        it.copy(
                            groupInfoState = it.groupInfoState.copy(isAddingMember = false),
                            errorUiState = it.errorUiState.copy(
                                message = throwable.message ?: appContext.getString(R.string.inbox_error_create_conversation_unknown)
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Has no busy flag and no input check; any id is passed straight to the use case.
     */
    fun leaveGroup(conversationId: String) {
        scope.launch {
            conversationUseCase.leaveGroup(conversationId).fold(
                onSuccess = {
                    state.update {
                        // Clearing the selection and messages closes the open chat; the search and
                        // presence fields are then copied from this updated chat state so the two
                        // copies stay equal.
                        val updatedChat = it.chatMessagesState.copy(
                            selectedConversationId = null,
                            messages = emptyList(),
                        )
                        // Search and presence states mirror the chat state
                        it.copy(
                            groupInfoState = it.groupInfoState.copy(show = false),
                            chatMessagesState = updatedChat,
                            searchState = it.searchState.copy(
                                showMessageSearch = updatedChat.showSearch,
                                messageQuery = updatedChat.searchQuery,
                                messageResults = updatedChat.searchResults,
                                isSearchingMessages = updatedChat.isSearching,
                            ),
                            presenceState = it.presenceState.copy(
                                typingUsers = updatedChat.typingUsers,
                                otherParticipantLastReadSeq = updatedChat.otherParticipantLastReadSeq,
                            ),
                        )
                    }
                    onLoadConversations(ConversationFilter.ALL)
                },
                onFailure = { throwable ->
                    state.update {
                        // On failure only the error message changes; the chat stays open.
                        it.copy(
                            errorUiState = it.errorUiState.copy(
                                message = throwable.message ?: appContext.getString(R.string.inbox_error_leave_group)
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * On success the list is pruned locally instead of being reloaded, and the open chat is closed
     * only if it was the deleted conversation.
     */
    fun deleteConversation(conversationId: String) {
        scope.launch {
            conversationUseCase.deleteConversation(conversationId).fold(
                onSuccess = {
                    state.update {
                        // filterNot drops every entry with a matching id: for ids [a, b, c],
                        // deleting b leaves [a, c].
                        val updatedList = it.conversationListState.copy(
                            conversations = it.conversationListState.conversations.filterNot { convo -> convo.id == conversationId },
                        )
                        // Search state mirrors the conversation list search
                        val listUpdated = it.copy(
                            conversationListState = updatedList,
                            searchState = it.searchState.copy(
                                showConversationSearch = updatedList.showSearch,
                                conversationQuery = updatedList.searchQuery,
                            ),
                        )
                        // This compares against the InboxState selectedConversationId after the
                        // list update, not against chatMessagesState.
                        if (listUpdated.selectedConversationId == conversationId) {
                            val updatedChatMessagesState = listUpdated.chatMessagesState.copy(
                                selectedConversationId = null,
                                messages = emptyList(),
                            )
                            // With b selected and b deleted, the chat selection and messages are
                            // cleared, and the message search and presence fields are copied from
                            // that cleared chat state.
                            listUpdated.copy(
                                chatMessagesState = updatedChatMessagesState,
                                searchState = listUpdated.searchState.copy(
                                    showMessageSearch = updatedChatMessagesState.showSearch,
                                    messageQuery = updatedChatMessagesState.searchQuery,
                                    messageResults = updatedChatMessagesState.searchResults,
                                    isSearchingMessages = updatedChatMessagesState.isSearching,
                                ),
                                presenceState = listUpdated.presenceState.copy(
                                    typingUsers = updatedChatMessagesState.typingUsers,
                                    otherParticipantLastReadSeq = updatedChatMessagesState.otherParticipantLastReadSeq,
                                ),
                            )
                        } else {
                            // With a selected and b deleted, only the list and conversation search
                            // change.
                            listUpdated
                        }
                    }
                },
                onFailure = { throwable ->
                    state.update {
                        it.copy(
                            errorUiState = it.errorUiState.copy(
                                message = throwable.message ?: appContext.getString(R.string.inbox_error_delete_conversation)
                            ),
                        )
                    }
                },
            )
        }
    }
}
