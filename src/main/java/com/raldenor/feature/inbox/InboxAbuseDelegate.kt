/*
 * Runs the inbox's block, unblock, report, mute, pin and archive actions through
 * ConversationUseCase and folds each outcome into the shared InboxState flow. Each action launches
 * a coroutine in the supplied scope and waits for a result handled with onSuccess and onFailure.
 * On success it rewrites state in one atomic update. On failure it stores the exception message,
 * or a localized fallback read from appContext, in errorUiState. Success paths also re-derive
 * mirrored fields: the DM-request dialog and profile sheet flags follow dialogsState, and
 * searchState follows conversationListState, so the copies never drift apart.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.core.common.messaging.MutedConversationCache
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Abuse/safety delegate of the inbox.
 *
 * Owns all abuse/safety operations: blockUser, unblockUser, reportConversation, toggleMute,
 * toggleMuteWithDuration, togglePin, archiveConversation, unarchiveConversation,
 * and the private helper durationToExpiryMillis.
 */
internal class InboxAbuseDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val conversationUseCase: ConversationUseCase,
    private val mutedConversationCache: MutedConversationCache,
    private val onReloadConversations: (ConversationFilter) -> Unit,
) {
    // ── Block / Unblock ───────────────────────────────────────────────────────

    fun blockUser(userId: String) {
        // The use-case call suspends, so it runs inside the caller's scope and the caller returns
        // at once; the outcome is applied to state later.
        scope.launch {
            conversationUseCase
                .blockUser(userId)
                .onSuccess {
                    state.update { s ->
                        val dialogs = s.dialogsState.copy(showBlockDialog = false)
                        // dmRequestsState and profileSheetState are re-derived from the new
                        // dialogs value so they stay in step with dialogsState; only the block
                        // dialog flag actually changes here.
                        s.copy(
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                    // Runs after the update, so state.value already holds the closed dialog; the
                    // current filter is reused so the reload keeps what the user was viewing.
                    onReloadConversations(state.value.conversationListState.activeFilter)
                }.onFailure { e ->
                    state.update {
                        // A failure leaves the block dialog open and writes only the error, so the
                        // user can retry from the same dialog.
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_block_unknown),
                                ),
                        )
                    }
                }
        }
    }

    /**
     * Unlike blockUser, success here neither touches dialogs nor triggers a reload; it only clears
     * any earlier error.
     */
    fun unblockUser(userId: String) {
        scope.launch {
            conversationUseCase
                .unblockUser(userId)
                .onSuccess {
                    // Passing null clears the error slot that the failure branch fills.
                    state.update {
                        it.copy(errorUiState = it.errorUiState.copy(null))
                    }
                }.onFailure { e ->
                    state.update {
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_unblock_unknown),
                                ),
                        )
                    }
                }
        }
    }

    // ── Report ────────────────────────────────────────────────────────────────

    fun reportConversation(
        conversationId: String,
        reason: String,
    ) {
        // Blank includes whitespace-only text, for example "  ". No use-case call is made in that
        // case.
        if (reason.isBlank()) {
            // This runs synchronously on the caller's thread, before any coroutine, so the
            // validation error appears immediately.
            state.update {
                it.copy(
                    errorUiState = it.errorUiState.copy(appContext.getString(R.string.inbox_error_report_reason)),
                )
            }
            // Returning here leaves the report dialog open, so the user can enter a reason and try
            // again.
            return
        }
        scope.launch {
            conversationUseCase
                .reportConversation(conversationId, reason)
                .onSuccess {
                    state.update { s ->
                        val dialogs = s.dialogsState.copy(showReportDialog = false)
                        // On success the report dialog closes and the stored reason is reset to an
                        // empty string, so the next report starts blank.
                        s.copy(
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            moderationState = s.moderationState.copy(reportReason = ""),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                }.onFailure { e ->
                    state.update {
                        // On failure the typed reason and the open dialog are kept, so only the
                        // error text changes.
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_send_report_unknown),
                                ),
                        )
                    }
                }
        }
    }

    // ── Mute / Pin ────────────────────────────────────────────────────────────

    fun toggleMute(
        conversationId: String,
        muted: Boolean,
    ) {
        // Mute with "forever", unmute with an empty duration.
        val duration = if (muted) "forever" else ""
        // A true value maps to "forever", which durationToExpiryMillis turns into Long.MAX_VALUE.
        // A false value maps to "", which becomes null and so means unmuted.
        toggleMuteWithDuration(conversationId, duration)
    }

    /**
     * The duration string is passed to the use case unchanged and is converted to an absolute
     * expiry only after the call succeeds.
     */
    fun toggleMuteWithDuration(
        conversationId: String,
        duration: String,
    ) {
        scope.launch {
            conversationUseCase
                .toggleMuteWithDuration(conversationId, duration)
                .onSuccess {
                    // The expiry is computed after the server call returns, so "1h" counts from
                    // the moment of success, not from the moment of the request.
                    val mutedUntil = durationToExpiryMillis(duration)
                    // The cache is written before the UI state, with null for an unmute, so later
                    // readers of the cache see the same expiry that the list shows.
                    mutedConversationCache.setMutedUntilMillis(conversationId, mutedUntil)
                    // Any non-null expiry counts as muted. The flag is derived from the expiry, so
                    // the two values cannot disagree.
                    val nowMuted = mutedUntil != null
                    state.update { s ->
                        val updated =
                            s.conversationListState.conversations.map { c ->
                                if (c.id == conversationId) {
                                    // Only the entry with a matching id changes; if no entry
                                    // matches, the list is copied unchanged but the dialogs and
                                    // error are still reset.
                                    c.copy(isMuted = nowMuted, mutedUntilMillis = mutedUntil)
                                } else {
                                    c
                                }
                            }
                        val clSyncedForMute = s.conversationListState.copy(conversations = updated)
                        // Clearing muteTargetConversationId together with hiding the sheet stops a
                        // later sheet from acting on this conversation again.
                        val dialogs =
                            s.dialogsState.copy(showMuteDurationSheet = false, muteTargetConversationId = null)
                        // moderationState.isMuted is set to the same value written to the list
                        // entry, keeping both views consistent.
                        s.copy(
                            conversationListState = clSyncedForMute,
                            searchState =
                                s.searchState.copy(
                                    showConversationSearch = clSyncedForMute.showSearch,
                                    conversationQuery = clSyncedForMute.searchQuery,
                                ),
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            moderationState = s.moderationState.copy(isMuted = nowMuted),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                }.onFailure { e ->
                    state.update {
                        // On failure the mute sheet stays open and the list and cache are
                        // untouched.
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_mute_unknown),
                                ),
                        )
                    }
                }
        }
    }

    fun togglePin(
        conversationId: String,
        pinned: Boolean,
    ) {
        // The new pinned value is sent as given rather than flipped from current state, so
        // repeated calls with the same value are idempotent on the client side.
        scope.launch {
            conversationUseCase
                .togglePin(conversationId, pinned)
                .onSuccess {
                    // After the change, the list is re-sorted with pinned entries first, then by
                    // lastActivityAt from newest to oldest. For example, an older pinned chat A
                    // comes before a newer unpinned chat B.
                    state.update { s ->
                        val updated =
                            s.conversationListState.conversations
                                .map { c ->
                                    if (c.id == conversationId) c.copy(isPinned = pinned) else c
                                }.sortedWith(
                                    compareByDescending<ConversationUi> { it.isPinned }
                                        .thenByDescending { it.lastActivityAt },
                                )
                        val clSyncedForPin = s.conversationListState.copy(conversations = updated)
                        // Pinning also closes the user profile sheet, presumably because the
                        // action can start from that sheet.
                        val dialogs = s.dialogsState.copy(showUserProfileSheet = false,)
                        // The profile sheet's show flag is copied from dialogs, so it becomes
                        // false here together with showUserProfileSheet.
                        s.copy(
                            conversationListState = clSyncedForPin,
                            searchState =
                                s.searchState.copy(
                                    showConversationSearch = clSyncedForPin.showSearch,
                                    conversationQuery = clSyncedForPin.searchQuery,
                                ),
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                }.onFailure { e ->
                    state.update {
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(e.message ?: appContext.getString(R.string.inbox_error_pin)),
                        )
                    }
                }
        }
    }

    // ── Archive / Unarchive ───────────────────────────────────────────────────

    fun archiveConversation(conversationId: String) {
        scope.launch {
            conversationUseCase
                .archiveConversation(conversationId)
                .onSuccess {
                    // The archived conversation is dropped from the list locally instead of
                    // reloading it, so the row disappears without waiting for a fetch.
                    state.update { s ->
                        val updated = s.conversationListState.conversations.filter { it.id != conversationId }
                        // The list keeps its search fields, and searchState is rebuilt from them,
                        // so an active search stays open after the removal.
                        val clSyncedForArchive = s.conversationListState.copy(conversations = updated)
                        val dialogs = s.dialogsState.copy(showUserProfileSheet = false,)
                        s.copy(
                            conversationListState = clSyncedForArchive,
                            searchState =
                                s.searchState.copy(
                                    showConversationSearch = clSyncedForArchive.showSearch,
                                    conversationQuery = clSyncedForArchive.searchQuery,
                                ),
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                }.onFailure { e ->
                    state.update {
                        // The fallback string is only used when e.message is null, so the argument
                        // passed to it is null in that case.
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_generic, e.message),
                                ),
                        )
                    }
                }
        }
    }

    fun unarchiveConversation(conversationId: String) {
        scope.launch {
            conversationUseCase
                .unarchiveConversation(conversationId)
                .onSuccess {
                    // Unarchive also removes the row, because it leaves whichever list is shown,
                    // which presumably is the archive view. No reload is requested, unlike
                    // blockUser.
                    state.update { s ->
                        val updated = s.conversationListState.conversations.filter { it.id != conversationId }
                        val clSyncedForUnarchive = s.conversationListState.copy(conversations = updated)
                        val dialogs = s.dialogsState.copy(showUserProfileSheet = false,)
                        // Apart from the removal, this update matches archiveConversation's: the
                        // profile sheet closes and the error is cleared.
                        s.copy(
                            conversationListState = clSyncedForUnarchive,
                            searchState =
                                s.searchState.copy(
                                    showConversationSearch = clSyncedForUnarchive.showSearch,
                                    conversationQuery = clSyncedForUnarchive.searchQuery,
                                ),
                            dmRequestsState =
                                s.dmRequestsState.copy(showDialog = dialogs.showDmRequestDialog),
                            dialogsState = dialogs,
                            profileSheetState =
                                s.profileSheetState.copy(show = dialogs.showUserProfileSheet),
                            errorUiState = s.errorUiState.copy(null),
                        )
                    }
                }.onFailure { e ->
                    state.update {
                        it.copy(
                            errorUiState =
                                it.errorUiState.copy(
                                    e.message ?: appContext.getString(R.string.inbox_error_generic, e.message),
                                ),
                        )
                    }
                }
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    /** Convert a duration string to absolute expiry timestamp (ms). Returns null for unmuting. */
    private fun durationToExpiryMillis(duration: String): Long? {
        // An empty duration is the unmute signal. The null it returns is what callers treat as
        // "not muted".
        if (duration.isEmpty()) return null
        val now = System.currentTimeMillis()
        // The offsets are in milliseconds. 3_600_000 is 60 × 60 × 1000, 28_800_000 is eight hours,
        // and 86_400_000 is twenty-four hours. For example, with now at 1_000, "1h" gives
        // 3_601_000. Any string not listed, like "forever", yields Long.MAX_VALUE, so it behaves
        // as an indefinite mute.
        return when (duration) {
            "1h" -> now + 3_600_000L
            "8h" -> now + 28_800_000L
            "1d" -> now + 86_400_000L
            "forever" -> Long.MAX_VALUE
            else -> Long.MAX_VALUE
        }
    }
}
