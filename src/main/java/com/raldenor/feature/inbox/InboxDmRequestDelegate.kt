/*
 * Runs the inbox's DM-request, direct-conversation and referral-contact actions as coroutines in
 * the supplied scope, calling ConversationUseCase and writing each outcome into the shared
 * MutableStateFlow of InboxState. Most actions set a busy or loading flag and clear the error
 * message, await a Result from the use case, then update state again on success or failure. When
 * the failure has no message, the error falls back to a string resource. Whenever dmRequestsState
 * is replaced, its showDialog is copied into dialogsState.showDmRequestDialog so the two flags
 * stay equal. List refreshes and opening a conversation are handed back to the owner through
 * onReloadConversations and onSelectConversation.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Delegate that handles all DM-request and referral-contact operations
 * and their associated [InboxState] sub-states ([DmRequestsState],
 * [ReferralState]).
 */
class InboxDmRequestDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val conversationUseCase: ConversationUseCase,
    private val onReloadConversations: (ConversationFilter) -> Unit,
    private val onSelectConversation: (String) -> Unit,
) {
    // ── Public methods ──────────────────────────────────────────────────

    fun loadDmRequests() {
        // Each call launches its own coroutine, so repeated or overlapping calls can finish in any
        // order, and the last update to land wins.
        scope.launch {
            // StateFlow.update retries its lambda if another writer changes the value in between,
            // so these lambdas must stay free of side effects and only build a new state.
            state.update {
                val dmRequests = it.dmRequestsState.copy(isLoading = true)
                it.copy(
                    dmRequestsState = dmRequests,
                    // Keep the dialog flag in sync with the DM-request state
                    dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                    errorUiState = it.errorUiState.copy(message = null),
                )
            }
            // The date formatter is passed as a function reference, so the use case formats
            // request timestamps before they reach state.
            conversationUseCase.loadDmRequests(InboxMappers::formatDateTime)
                .onSuccess { result ->
                    state.update {
                        // Both request lists are replaced wholesale with the fetched result rather
                        // than merged with what was shown before.
                        val dmRequests = it.dmRequestsState.copy(
                            incomingRequests = result.incoming,
                            outgoingRequests = result.outgoing,
                            isLoading = false,
                        )
                        it.copy(
                            dmRequestsState = dmRequests,
                            dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                            errorUiState = it.errorUiState.copy(message = null),
                        )
                    }
                }.onFailure { error ->
                    state.update {
                        // On failure, the previously shown lists are kept and only the loading
                        // flag is cleared.
                        val dmRequests = it.dmRequestsState.copy(isLoading = false)
                        it.copy(
                            dmRequestsState = dmRequests,
                            dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                            errorUiState = it.errorUiState.copy(
                                message = error.message ?: appContext.getString(R.string.inbox_error_load_requests)
                            ),
                        )
                    }
                }
        }
    }

    /**
     * directConversationState.isCreating is the busy flag here and is shared with startDmWithUser,
     * so either call finishing clears it for both.
     */
    fun createDmRequest(toUserId: String, introText: String?) {
        scope.launch {
            state.update { it.copy(directConversationState = it.directConversationState.copy(isCreating = true), errorUiState = it.errorUiState.copy(message = null)) }
            conversationUseCase.createDmRequest(toUserId, introText)
                .onSuccess {
                    state.update {
                        // A successful send closes the request dialog and resets the intro text to
                        // an empty string.
                        val dmRequests = it.dmRequestsState.copy(showDialog = false, introText = "")
                        val withDmRequests = it.copy(
                            dmRequestsState = dmRequests,
                            dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                        )
                        // The profile sheet is hidden too, and a second mirroring pass copies both
                        // dialog flags back: showDmRequestDialog (false) into dmRequestsState, and
                        // showUserProfileSheet positionally into the first constructor parameter
                        // of profileSheetState.
                        val dialogs = withDmRequests.dialogsState.copy(showUserProfileSheet = false)
                        // Dialog flags are mirrored into the DM-request and profile-sheet states
                        val withDialogs = withDmRequests.copy(
                            dialogsState = dialogs,
                            dmRequestsState = withDmRequests.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            profileSheetState = withDmRequests.profileSheetState.copy(dialogs.showUserProfileSheet),
                        )
                        withDialogs.copy(
                            directConversationState = withDialogs.directConversationState.copy(isCreating = false),
                            errorUiState = withDialogs.errorUiState.copy(message = null),
                        )
                    }
                    // These run after the state update; loadDmRequests launches its own coroutine,
                    // so this block does not wait for the reload to finish.
                    loadDmRequests()
                    onReloadConversations(ConversationFilter.ALL)
                }.onFailure { error ->
                    state.update {
                        it.copy(
                            directConversationState = it.directConversationState.copy(isCreating = false),
                            errorUiState = it.errorUiState.copy(
                                message = error.message ?: appContext.getString(R.string.inbox_error_send_request_unknown)
                            ),
                        )
                    }
                }
        }
    }

    /**
     * Unlike createDmRequest, this opens a conversation directly instead of sending a request, and
     * it navigates to the conversation on success.
     */
    fun startDmWithUser(userId: String) {
        scope.launch {
            state.update { it.copy(directConversationState = it.directConversationState.copy(isCreating = true), errorUiState = it.errorUiState.copy(message = null)) }
            conversationUseCase.createDirectConversation(userId).fold(
                onSuccess = { convId ->
                    state.update { it.copy(directConversationState = it.directConversationState.copy(isCreating = false), errorUiState = it.errorUiState.copy(message = null)) }
                    if (convId != null) {
                        // A successful result with a null id only clears the busy flag. With an
                        // id, the list is reloaded before the conversation is selected.
                        onReloadConversations(ConversationFilter.ALL)
                        onSelectConversation(convId)
                    }
                },
                onFailure = { error ->
                    state.update {
                        it.copy(
                            directConversationState = it.directConversationState.copy(isCreating = false),
                            errorUiState = it.errorUiState.copy(
                                message = error.message ?: appContext.getString(R.string.inbox_error_create_conversation)
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Referral loading has its own isLoading flag and never touches errorUiState.
     */
    fun loadReferralContacts() {
        scope.launch {
            state.update { it.copy(referralState = it.referralState.copy(isLoading = true)) }
            conversationUseCase.loadReferralContacts()
                .onSuccess { result ->
                    state.update {
                        it.copy(referralState = it.referralState.copy(
                            sponsor = result.sponsor,
                            contacts = result.referrals,
                            isLoading = false,
                        ))
                    }
                }.onFailure {
                    // A failure only clears the loading flag, so the previous sponsor and contacts
                    // stay visible and no message is shown.
                    state.update { it.copy(referralState = it.referralState.copy(isLoading = false)) }
                }
        }
    }

    /**
     * No busy flag is set while accepting, so the UI gets no progress state from this method.
     */
    fun acceptDmRequest(requestId: String) {
        scope.launch {
            // On success, the error is cleared, both the request list and the conversation list
            // are reloaded, and the returned conversation is opened only if its id is non-null.
            conversationUseCase.acceptDmRequest(requestId).fold(
                onSuccess = { convId ->
                    state.update { it.copy(errorUiState = it.errorUiState.copy(message = null)) }
                    loadDmRequests()
                    onReloadConversations(ConversationFilter.ALL)
                    if (convId != null) onSelectConversation(convId)
                },
                onFailure = { error ->
                    state.update { it.copy(errorUiState = it.errorUiState.copy(message = error.message ?: appContext.getString(R.string.inbox_error_accept_request_unknown))) }
                },
            )
        }
    }

    /**
     * Rejecting removes the request from the local list instead of reloading it from the use case.
     */
    fun rejectDmRequest(requestId: String) {
        scope.launch {
            conversationUseCase.rejectDmRequest(requestId)
                .onSuccess {
                    state.update {
                        // filterNot drops every incoming entry with a matching id. An id that is
                        // not in the list leaves it unchanged, and the outgoing list is left
                        // alone.
                        val dmRequests = it.dmRequestsState.copy(
                            incomingRequests = it.dmRequestsState.incomingRequests.filterNot { req -> req.id == requestId }
                        )
                        it.copy(
                            dmRequestsState = dmRequests,
                            dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                            errorUiState = it.errorUiState.copy(message = null),
                        )
                    }
                }.onFailure { error ->
                    state.update { it.copy(errorUiState = it.errorUiState.copy(message = error.message ?: appContext.getString(R.string.inbox_error_reject_request_unknown))) }
                }
        }
    }

    /**
     * This mirrors rejectDmRequest but works on outgoing requests.
     */
    fun cancelDmRequest(requestId: String) {
        scope.launch {
            conversationUseCase.cancelDmRequest(requestId)
                .onSuccess {
                    state.update {
                        // For example, with outgoing ids [a, b] and requestId b, the list becomes
                        // [a]. The mirrored dialog flag is recomputed from the unchanged
                        // showDialog.
                        val dmRequests = it.dmRequestsState.copy(
                            outgoingRequests = it.dmRequestsState.outgoingRequests.filterNot { req -> req.id == requestId }
                        )
                        it.copy(
                            dmRequestsState = dmRequests,
                            dialogsState = it.dialogsState.copy(showDmRequestDialog = dmRequests.showDialog),
                            errorUiState = it.errorUiState.copy(message = null),
                        )
                    }
                }.onFailure { error ->
                    state.update { it.copy(errorUiState = it.errorUiState.copy(message = error.message ?: appContext.getString(R.string.inbox_error_cancel_request_unknown))) }
                }
        }
    }

}
