/*
 * Runs the inbox dialog for starting a direct conversation: opening and closing it, a debounced
 * user search, choosing a target by picking a suggestion or typing a UUID, and asking the use case
 * to create the conversation. Every method writes into the shared MutableStateFlow<InboxState>
 * through state.update and the private with* helpers, which also copy mirrored fields into sibling
 * sub-states. One tracked job holds the pending search, and a new query, a pick, a clear, a close
 * or onCleared cancels it. After a successful create, the owner's callbacks reload the
 * conversation list and select the new conversation.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The caller supplies the coroutine scope, the state flow and the callbacks, so coroutines
 * launched here live as long as that scope and every write lands in state the owner also reads.
 */
internal class InboxDirectConversationDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val conversationUseCase: ConversationUseCase,
    private val onLoadReferralContacts: () -> Unit,
    private val onLoadConversations: (ConversationFilter) -> Unit,
    private val onSelectConversation: (String) -> Unit
) {
    /**
     * Holds only the latest debounced search, so each new query can cancel the one before it.
     */
    private var directSearchJob: Job? = null

    /**
     * Resets the query, results, target and error before showing the dialog, so a reopened dialog
     * starts empty instead of showing the previous session.
     */
    fun openCreateDirectDialog() {
        state.update {
            it.withSearchState { search ->
                search.copy(
                    directQuery = "",
                    directResults = emptyList(),
                    isSearchingDirectUsers = false
                )
            }.withDialogsState { dialogs ->
                dialogs.copy(showCreateDirectDialog = true)
            }.withDirectConversationState { direct ->
                direct.copy(
                    targetUserId = "",
                    selectedTarget = null
                )
            }.withErrorUiState { error -> error.copy(message = null) }
        }
        onLoadReferralContacts()
    }

    fun closeCreateDirectDialog() {
        // Cancelled before the reset so a search still waiting or running cannot write results
        // into the closed dialog afterwards.
        directSearchJob?.cancel()
        state.update {
            it.withSearchState { search ->
                search.copy(
                    directQuery = "",
                    directResults = emptyList(),
                    isSearchingDirectUsers = false
                )
            }.withDialogsState { dialogs ->
                dialogs.copy(showCreateDirectDialog = false)
            }.withDirectConversationState { direct ->
                direct.copy(
                    targetUserId = "",
                    selectedTarget = null
                )
            }.withErrorUiState { error -> error.copy(message = null) }
        }
    }

    /**
     * The raw text is stored as directQuery so the field shows exactly what was typed, while the
     * trimmed text drives the UUID check and the search.
     */
    fun updateDirectSearchQuery(value: String) {
        val normalized = value.trim()
        // A typed id such as " 123e4567-e89b-12d3-a456-426614174000 " parses once trimmed, so it
        // becomes targetUserId directly; text that does not parse leaves the target empty.
        val isUuid = runCatching { UUID.fromString(normalized) }.isSuccess
        state.update {
            it.withSearchState { search ->
                search.copy(directQuery = value)
            }.withDirectConversationState { direct ->
                direct.copy(
                    targetUserId = if (isUuid) normalized else "",
                    selectedTarget = if (isUuid) {
                        // Keeps a fuller preview, such as one built by pickDirectUser, when its id
                        // equals the typed id; otherwise falls back to an id-only preview.
                        direct.selectedTarget?.takeIf { target -> target.id == normalized }
                            ?: normalized.toSelectedTargetPreview()
                    } else null
                )
            }
        }
        // Cancelled even for short input, so results from an older query cannot arrive after the
        // field has been shortened.
        directSearchJob?.cancel()
        val query = normalized
        // For example, "a" or " a " trims to length 1, so the results are cleared and no search
        // runs; "ab" starts a search after the delay.
        if (query.length < 2) {
            state.update {
                it.withSearchState { search ->
                    search.copy(
                        isSearchingDirectUsers = false,
                        directResults = emptyList()
                    )
                }
            }
            return
        }
        // Cancelling during the 250 ms delay means no request is made, and isSearchingDirectUsers
        // is set only after the delay, so fast typing does not make the loading flag flicker.
        directSearchJob = scope.launch {
            // Debounce typing before querying users
            delay(250)
            state.update {
                it.withSearchState { search -> search.copy(isSearchingDirectUsers = true) }
                    .withErrorUiState { error -> error.copy(message = null) }
            }
            // Uses the trimmed query captured above, and the result list replaces directResults
            // even when it is empty.
            val users = conversationUseCase.searchUsers(query)
            state.update {
                it.withSearchState { search ->
                    search.copy(
                        isSearchingDirectUsers = false,
                        directResults = users
                    )
                }
            }
        }
    }

    /**
     * Builds a full preview from the suggestion's fields and clears the query so the suggestion
     * list disappears once a user is chosen.
     */
    fun pickDirectUser(user: DirectUserSuggestionUi) {
        directSearchJob?.cancel()
        state.update {
            it.withSearchState { search ->
                search.copy(
                    directQuery = "",
                    directResults = emptyList(),
                    isSearchingDirectUsers = false
                )
            }.withDirectConversationState { direct ->
                direct.copy(
                    targetUserId = user.id,
                    selectedTarget = DirectTargetPreviewUi(
                        id = user.id,
                        displayName = user.displayName,
                        username = user.username,
                        avatarUrl = user.avatarUrl
                    )
                )
            }.withErrorUiState { error -> error.copy(message = null) }
        }
    }

    /**
     * Unlike typed input, this id is not checked as a UUID; only a blank id gives an empty target
     * with no preview.
     */
    fun selectDirectTarget(userId: String) {
        val normalized = userId.trim()
        state.update {
            it.withSearchState { search ->
                search.copy(
                    directQuery = "",
                    directResults = emptyList(),
                    isSearchingDirectUsers = false
                )
            }.withDirectConversationState { direct ->
                direct.copy(
                    targetUserId = normalized,
                    selectedTarget = normalized.takeIf { id -> id.isNotBlank() }?.toSelectedTargetPreview()
                )
            }.withErrorUiState { error -> error.copy(message = null) }
        }
    }

    /**
     * Clears both the search and the chosen target, returning the dialog to its just-opened
     * contents without closing it.
     */
    fun clearSelectedDirectTarget() {
        directSearchJob?.cancel()
        state.update {
            it.withSearchState { search ->
                search.copy(
                    directQuery = "",
                    directResults = emptyList(),
                    isSearchingDirectUsers = false
                )
            }.withDirectConversationState { direct ->
                direct.copy(targetUserId = "", selectedTarget = null)
            }.withErrorUiState { error -> error.copy(message = null) }
        }
    }

    /**
     * The target is read when the method is called, before the coroutine starts, so later changes
     * to the selection do not affect this request.
     */
    fun createDirectConversation() {
        val targetRaw = state.value.directConversationState.targetUserId.trim()
        scope.launch {
            state.update {
                it.withDirectConversationState { direct -> direct.copy(isCreating = true) }
                    .withErrorUiState { error -> error.copy(message = null) }
            }
            val result = conversationUseCase.createDirectConversation(targetRaw)
            // On success the dialog is closed, its search and target are reset, and the list
            // filter is switched to ALL in a single update.
            if (result.isSuccess) {
                // getOrNull can still be null if the successful value itself is null; then only
                // the list reload happens.
                val conversationId = result.getOrNull()
                state.update {
                    it.withSearchState { search ->
                        search.copy(
                            directQuery = "",
                            directResults = emptyList(),
                            isSearchingDirectUsers = false
                        )
                    }.withDialogsState { dialogs ->
                        dialogs.copy(showCreateDirectDialog = false)
                    }.withConversationListState { list ->
                        list.copy(activeFilter = ConversationFilter.ALL)
                    }.withDirectConversationState { direct ->
                        direct.copy(
                            isCreating = false,
                            targetUserId = "",
                            selectedTarget = null
                        )
                    }.withErrorUiState { error -> error.copy(message = null) }
                }
                // Loads with ALL, matching the filter just written to state, so the new
                // conversation can appear whatever filter was active before.
                onLoadConversations(ConversationFilter.ALL)
                // Selection runs after the reload has been requested, handing control to the
                // owner's conversation screen.
                if (conversationId != null) onSelectConversation(conversationId)
            } else {
                val error = result.exceptionOrNull()
                if (error == null) return@launch
                // Clears the creating flag and shows the exception's message, or the localized
                // fallback string when the exception has no message.
                state.update {
                    it.withDirectConversationState { direct ->
                        direct.copy(isCreating = false)
                    }.withErrorUiState { errorUi ->
                        errorUi.copy(
                            message = error.message ?: appContext.getString(R.string.inbox_error_create_conversation_unknown)
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the search job is cancelled here; a create coroutine keeps running for as long as the
     * supplied scope allows.
     */
    fun onCleared() {
        directSearchJob?.cancel()
    }

    /**
     * Makes a preview carrying only the id; its other fields keep the defaults of
     * DirectTargetPreviewUi.
     */
    private fun String.toSelectedTargetPreview(): DirectTargetPreviewUi = DirectTargetPreviewUi(id = this)

    // Applies a search change and mirrors the shared fields into the list and chat states.
    private inline fun InboxState.withSearchState(transform: (SearchState) -> SearchState): InboxState {
        // The mirrored list and chat fields are always recopied from the new search state, so any
        // value written directly into those copies is overwritten the next time search state
        // changes.
        val next = transform(searchState)
        val syncedList = conversationListState.copy(
            searchQuery = next.conversationQuery,
            showSearch = next.showConversationSearch
        )
        val syncedChat = chatMessagesState.copy(
            isSearching = next.isSearchingMessages,
            searchQuery = next.messageQuery,
            searchResults = next.messageResults,
            showSearch = next.showMessageSearch
        )
        // All three sub-states are replaced in one copy, so collectors never see the search state
        // out of step with its mirrors.
        return copy(conversationListState = syncedList, chatMessagesState = syncedChat, searchState = next)
    }

    // Applies a dialogs change and mirrors the dialog flags into the DM request and profile sheet states.
    private inline fun InboxState.withDialogsState(transform: (DialogsState) -> DialogsState): InboxState {
        // The DM request and profile sheet flags come from the dialogs state every time, so that
        // state is what decides them.
        val next = transform(dialogsState)
        val syncedDmRequests = dmRequestsState.copy(showDialog = next.showDmRequestDialog)
        val syncedProfile = profileSheetState.copy(show = next.showUserProfileSheet)
        return copy(dmRequestsState = syncedDmRequests, dialogsState = next, profileSheetState = syncedProfile)
    }

    // Applies a conversation list change and mirrors the search fields into the search state.
    private inline fun InboxState.withConversationListState(
        transform: (ConversationListState) -> ConversationListState
    ): InboxState {
        // Needed because createDirectConversation changes the list filter through this helper; the
        // list's search fields are copied back so searchState keeps matching them.
        val next = transform(conversationListState)
        val syncedSearch = searchState.copy(
            showConversationSearch = next.showSearch,
            conversationQuery = next.searchQuery
        )
        return copy(conversationListState = next, searchState = syncedSearch)
    }

    /**
     * Direct conversation state has no mirrored fields, so this helper just replaces it.
     */
    private inline fun InboxState.withDirectConversationState(
        transform: (DirectConversationState) -> DirectConversationState
    ): InboxState = copy(directConversationState = transform(directConversationState))

    private inline fun InboxState.withErrorUiState(transform: (ErrorUiState) -> ErrorUiState): InboxState =
        copy(errorUiState = transform(errorUiState))
}
