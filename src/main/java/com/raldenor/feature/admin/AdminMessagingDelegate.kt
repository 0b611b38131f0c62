/*
 * Keeps the admin messaging screen's state in one MutableStateFlow of MessagingState and sends
 * one-off success and error notices as AdminEffect values through a buffered channel. Field
 * handlers change state at once on the calling thread. Action methods launch a coroutine on the
 * given scope, read a snapshot of the state, validate it, call AdminRepository, then write the
 * outcome back to state and send an effect. The areas covered are push sending with a preview
 * dialog and a 30-second cooldown, the support queue with agent assignment, admin direct messages,
 * managed in-app messages with their create form, segments and push history. applyTo copies the
 * snapshot into an AdminState for the caller to merge.
 */
package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch


/**
 * Delegate handling in-app messaging and push notification sending.
 * Covers message target selection and the send flow with konfirmasi dialog.
 *
 * @param adminRepository Repository for admin operations
 * @param scope Coroutine scope for async operations
 * @param context Android context
 */
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context
) {

    /**
     * Single source of truth for every messaging field. All writes go through update, which
     * applies the lambda atomically and retries it on contention, so a lambda can run more than
     * once and should stay free of side effects.
     */
    private val _state = MutableStateFlow(MessagingState())
    /**
     * Read-only view handed to observers. applyTo also reads this same snapshot when it builds an
     * AdminState.
     */
    val state: StateFlow<MessagingState> = _state.asStateFlow()

    /**
     * A buffered channel holds effects sent while nobody is collecting, so a notice raised during
     * a configuration change is not lost. If the buffer fills, send suspends the sending coroutine
     * until a collector catches up.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each effect to exactly one collector. Two simultaneous collectors would
     * split the effects between them rather than each seeing all of them.
     */
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    // ========== Message text handlers ==========

    /** Update teks pesan di form messaging. */
    fun updateMessageText(text: String) {
        // The text is stored as typed, with no trimming. Blank and length checks happen only
        // later, in sendMessage.
        _state.update { it.copy(messageText = text) }
    }

    // ========== Push notification handlers ==========

    /** Update URL gambar notifikasi push. */
    fun updatePushImageUrl(value: String) {
        // The value is stored raw. sendMessage trims it and turns an empty result into null before
        // it calls the repository.
        _state.update { it.copy(pushImageUrl = value) }
    }

    /** Update URL aksi notifikasi push. */
    fun updatePushActionUrl(value: String) {
        // Like the image URL, this is trimmed and null-if-empty only when sendMessage runs.
        _state.update { it.copy(pushActionUrl = value) }
    }

    /** Set segment target untuk notifikasi push. */
    fun setPushTargetSegment(segmentId: String?) {
        // Null means no segment is chosen. When the target is SEGMENT, sendMessage rejects a null
        // or blank id, and previewBeforeSend counts it as zero recipients.
        _state.update { it.copy(pushTargetSegmentId = segmentId) }
    }

    /** Update jadwal pengiriman notifikasi push. */
    fun updatePushScheduleAt(value: String) {
        // Kept as free text. sendMessage passes the trimmed string through unchanged, and a
        // non-empty value also selects the scheduled variant of the success message.
        _state.update { it.copy(pushScheduleAt = value) }
    }

    // ========== Message target handlers ==========

    /** Set target penerima pesan (semua/active user/per segment/selected). */
    fun setMessageTarget(target: MessageTarget) {
        // Changing the target does not clear selectedUserIds or pushTargetSegmentId. Those values
        // survive switching away and back, but only the one matching the current target is sent.
        _state.update { it.copy(messageTarget = target) }
    }

    /** Toggle user ID dalam daftar selected. */
    fun toggleUserSelection(userId: String) {
        // Both the membership test and the rebuild happen inside one update lambda, so the toggle
        // works on the latest set even when updates run concurrently.
        _state.update { current ->
            val newSelection = if (userId in current.selectedUserIds) {
                // Removing an id that is present flips it off. For example, with {a, b}, toggling
                // b leaves {a}.
                current.selectedUserIds - userId
            } else {
                // Adding relies on set semantics, so a single id can never appear twice in the
                // selection.
                current.selectedUserIds + userId
            }
            current.copy(selectedUserIds = newSelection)
        }
    }

    // ========== Message clear ==========

    /** Bersihkan state form pesan. */
    fun clearMessage() {
        // Resets the same form fields that a successful send clears. messageTarget, the cooldown
        // and the dialog flags are left as they are.
        _state.update { it.copy(
            messageText = "",
            selectedUserIds = emptySet(),
            pushImageUrl = "",
            pushActionUrl = "",
            pushTargetSegmentId = null,
            pushScheduleAt = ""
        ) }
    }

    // ========== Preview & Send ==========

    /**
     * Preview pesan sebelum dikirim — trigger konfirmasi dialog dengan recipient count.
     * Recipient count dihitung berdasarkan messageTarget yang dipilih.
     *
     * @param totalUsers Jumlah total user
     * @param activeUsers Jumlah user aktif
     * @param segments Daftar segment untuk hitung recipient count
     */
    fun previewBeforeSend(totalUsers: Int, activeUsers: Int, segments: List<SegmentItem>) {
        // Takes one snapshot so that the guards and the recipient count below all agree on the
        // same state.
        val state = _state.value

        // Pastikan tidak ada send in-progress
        if (state.isSendingMessage) return

        // Cek cooldown pengiriman
        if (System.currentTimeMillis() < state.sendCooldownUntil) return

        // Hitung recipient count berdasarkan messageTarget
        val recipientCount: Long = when (state.messageTarget) {
            // The totals come from the caller rather than from this delegate's state, so the count
            // shown is only as fresh as the figures passed in.
            MessageTarget.ALL_USERS -> totalUsers.toLong()
            MessageTarget.ACTIVE_USERS -> activeUsers.toLong()
            // Looks up the chosen segment in the list the caller supplies. A null id or an id
            // missing from that list gives 0. For example, if the id is "s1" and the list holds s1
            // with usersCount 120, the count is 120.
            MessageTarget.SEGMENT -> segments.find { it.id == state.pushTargetSegmentId }?.usersCount ?: 0L
            // Counts the distinct selected ids. Three toggled-on users preview as 3.
            MessageTarget.SELECTED_USERS -> state.selectedUserIds.size.toLong()
        }

        // Only opens the dialog and stores the count. Text and target validation do not run until
        // sendMessage, so the dialog can open for a form that will later be rejected.
        _state.update {
            it.copy(
                showSendConfirmDialog = true,
                previewRecipientCount = recipientCount
            )
        }
    }

    /** Tutup konfirmasi dialog kirim pesan. */
    fun dismissSendConfirmDialog() {
        // Leaves previewRecipientCount as it was. The next previewBeforeSend call overwrites it.
        _state.update {
            it.copy(
                showSendConfirmDialog = false
            )
        }
    }

    /**
     * Sends the composed push notification. The two guards run synchronously. The dialog closes
     * before validation, so a validation error appears with the dialog already dismissed. The flag
     * isSendingMessage is set only after validation passes.
     */
    fun sendMessage() {
        // Prevent double-tap while loading
        if (_state.value.isSendingMessage) return

        // Enforce cooldown between sends
        if (System.currentTimeMillis() < _state.value.sendCooldownUntil) return

        // Dismiss the send confirmation
        _state.update { it.copy(showSendConfirmDialog = false) }

        // The work runs asynchronously, so callers get no result. The outcome arrives only through
        // state and effects.
        scope.launch {
            // The snapshot is taken inside the coroutine, so edits made between the tap and the
            // coroutine starting are included in what is sent.
            val current = _state.value

            // Validate message text
            if (current.messageText.isBlank()) {
                // The blank check comes first, so text of only spaces reports "empty" rather than
                // passing the length check below.
                val msg = context.getString(R.string.admin_error_message_empty)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            // The length is measured on the untrimmed text in UTF-16 units. "hi!!" (4) is
            // rejected, while "  hi " (5, not blank) passes.
            if (current.messageText.length < 5) {
                val msg = context.getString(R.string.admin_error_message_too_short)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            // Together with the check above, this accepts lengths from 5 to 500 inclusive. 501
            // characters fails here.
            if (current.messageText.length > 500) {
                val msg = context.getString(R.string.admin_error_message_too_long)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            // An empty selection is rejected only when the target is SELECTED_USERS. Other targets
            // ignore selectedUserIds.
            if (current.messageTarget == MessageTarget.SELECTED_USERS && current.selectedUserIds.isEmpty()) {
                val msg = context.getString(R.string.admin_error_select_users)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            // isNullOrBlank also rejects an id made only of whitespace, which previewBeforeSend
            // would simply fail to match.
            if (current.messageTarget == MessageTarget.SEGMENT && current.pushTargetSegmentId.isNullOrBlank()) {
                val msg = context.getString(R.string.admin_error_select_segment)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }

            // Set only after every validation passes, so a rejected form never leaves the flag
            // stuck. The guards at the top of the method and of previewBeforeSend read this flag.
            _state.update { it.copy(isSendingMessage = true) }

            // Null user ids and null segment id for other targets mean ALL_USERS and ACTIVE_USERS
            // send identical arguments here. No field distinguishes them in this call.
            val targetUserIds = when (current.messageTarget) {
                MessageTarget.SELECTED_USERS -> current.selectedUserIds.toList()
                else -> null
            }
            val targetSegmentId = when (current.messageTarget) {
                MessageTarget.SEGMENT -> current.pushTargetSegmentId
                else -> null
            }
            // Whitespace-only input becomes null. For example, "   " sends immediately, with no
            // schedule.
            val scheduledAt = current.pushScheduleAt.trim().ifEmpty { null }
            val imageUrl = current.pushImageUrl.trim().ifEmpty { null }
            val actionUrl = current.pushActionUrl.trim().ifEmpty { null }

            try {
                // The title is a fixed literal. Only the body comes from the form.
                when (val result = adminRepository.sendPushNotification(
                    title = "Admin Notification",
                    body = current.messageText,
                    imageUrl = imageUrl,
                    actionUrl = actionUrl,
                    userIds = targetUserIds,
                    targetSegmentId = targetSegmentId,
                    scheduleAt = scheduledAt,
                )) {
                    is Result.Success -> {
                        // Derived from the snapshot, because the state update just below clears
                        // pushScheduleAt before the success text is built.
                        val isScheduled = current.pushScheduleAt.trim().isNotEmpty()
                        val scheduledTime = current.pushScheduleAt.trim()
                        // One update clears the form, starts a 30-second cooldown and releases the
                        // sending flag. A send at time t blocks further sends until t+30000 ms.
                        _state.update {
                            it.copy(
                                messageText = "",
                                selectedUserIds = emptySet(),
                                pushImageUrl = "",
                                pushActionUrl = "",
                                pushTargetSegmentId = null,
                                pushScheduleAt = "",
                                sendCooldownUntil = System.currentTimeMillis() + 30_000L,
                                isSendingMessage = false,
                            )
                        }
                        // MessageSent is sent before the text notice, so a collector sees the two
                        // effects in that order.
                        _effect.send(AdminEffect.MessageSent)
                        val successMsg = if (isScheduled) {
                            context.getString(R.string.admin_messaging_scheduled_success, scheduledTime)
                        } else {
                            context.getString(R.string.admin_success_push_sent)
                        }
                        _effect.send(AdminEffect.ShowSuccess(successMsg))
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isSendingMessage = false) }
                        // Uses the repository error's message as the format argument. The
                        // exception path below substitutes a generic text when the message is
                        // null.
                        val msg = context.getString(R.string.admin_error_send_push, result.error.message)
                        _effect.send(AdminEffect.ShowError(msg))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope still stops the coroutine. Without this,
                // the broader Exception catch below would swallow cancellation, because
                // CancellationException is an Exception.
                throw e
            } catch (e: Exception) {
                // Only the sending flag is reset on an exception. The form stays filled so the
                // admin can retry.
                _state.update { it.copy(isSendingMessage = false) }
                val msg = context.getString(
                    R.string.admin_error_send_push,
                    e.message ?: context.getString(R.string.admin_error_unexpected),
                )
                _effect.send(AdminEffect.ShowError(msg))
            }
        }
    }

    /**
     * Stores the chosen sub-tab, then loads data lazily. Index 1 loads the support queue, 2 loads
     * agents and 3 loads DM messages, each only while its list is empty. Index 3 also requires an
     * existing conversation id. Other indices only store the value.
     */
    fun changeMessagingSubTab(tab: Int) {
        _state.update { it.copy(messagingSubTab = tab) }
        when (tab) {
            // An empty list triggers a load on every visit. A queue that truly has no items is
            // therefore refetched each time the tab opens.
            1 -> if (_state.value.supportQueue.isEmpty()) loadSupportQueue()
            2 -> if (_state.value.agents.isEmpty()) loadMessagingAgents()
            // With no conversation id, nothing is loaded here, which avoids the "start a DM first"
            // error that loadDmMessages would emit.
            3 -> if (_state.value.dmConversationId.isNotBlank() && _state.value.dmMessages.isEmpty()) {
                loadDmMessages()
            }
        }
    }

    // region Support Queue Management

    /**
     * Load support queue (instant messaging support) for the selected queue filter.
     */
    fun loadSupportQueue() {
        // Each call launches an independent coroutine. Earlier loads are not cancelled.
        scope.launch {
            // The loading flag is raised before the filter is read. Every branch below lowers it
            // again.
            _state.update { it.copy(supportQueueLoading = true) }

            // Read inside the coroutine. changeQueueFilter updates the filter synchronously before
            // calling here, so the new filter is the one requested.
            val status = _state.value.selectedQueueFilter
            try {
                val result = adminRepository.getSupportQueue(status)

                when (result) {
                    is Result.Success -> {
                        // Converts repository conversations to UI items field by field. The list
                        // order from the repository is kept.
                        val items = result.data.conversations.map { conv ->
                            SupportQueueItem(
                                id = conv.id,
                                subject = conv.subject,
                                supportStatus = conv.supportStatus,
                                priority = conv.priority,
                                assignedTo = conv.assignedTo,
                                createdAt = conv.createdAt,
                                lastMessageAt = conv.lastMessageAt,
                                unreadCount = conv.unreadCount,
                            )
                        }

                        // Replaces the whole queue and stores the total reported by the
                        // repository, which can differ from items.size when results are paged.
                        _state.update {
                            it.copy(
                                supportQueue = items,
                                supportQueueTotal = result.data.total,
                                supportQueueLoading = false,
                            )
                        }
                    }

                    is Result.Error -> {
                        // On error, the previous queue stays visible. Only the loading flag drops.
                        _state.update {
                            it.copy(
                                supportQueueLoading = false,
                            )
                        }
                        // The error text embeds the repository's message through a format argument
                        // of the string resource.
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(
                                    R.string.admin_error_load_support_queue,
                                    result.error.message
                                ),
                            ),
                        )
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        supportQueueLoading = false,
                    )
                }
                // A null exception message falls back to the generic unexpected-error text before
                // it is embedded.
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_support_queue,
                            errorMsg
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Load messaging agents.
     */
    fun loadMessagingAgents() {
        // Loads agents with the same flag, map and replace pattern as the support queue. It is
        // also triggered by sub-tab 2 and by showAssignDialog.
        scope.launch {
            _state.update { it.copy(agentsLoading = true) }

            try {
                val result = adminRepository.getMessagingAgents()

                when (result) {
                    is Result.Success -> {
                        // Keeps the agent's id and userId as separate fields. Assignment passes an
                        // agent id that the caller picks.
                        val agentItems = result.data.map { agent ->
                            SupportAgentItem(
                                id = agent.id,
                                userId = agent.userId,
                                displayName = agent.displayName,
                                isOnline = agent.isOnline,
                                maxConcurrent = agent.maxConcurrent,
                                activeConversations = agent.activeConversations,
                            )
                        }

                        // The agent list is replaced wholesale. An empty result leaves agents
                        // empty, so showAssignDialog will fetch again next time.
                        _state.update {
                            it.copy(
                                agents = agentItems,
                                agentsLoading = false,
                            )
                        }
                    }

                    is Result.Error -> {
                        // Previously loaded agents stay in place on error.
                        _state.update {
                            it.copy(
                                agentsLoading = false,
                            )
                        }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(
                                    R.string.admin_error_load_agents,
                                    result.error.message
                                ),
                            ),
                        )
                    }

                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        agentsLoading = false,
                    )
                }
                // The message fallback matches the one used for the support queue.
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_agents,
                            errorMsg
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Assigns a conversation and, on success, closes the assign dialog, then reloads the queue so
     * the assignee is shown. No loading flag is set, so repeated taps send repeated requests.
     */
    fun assignTicket(conversationId: String, agentId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.assignConversation(conversationId, agentId)) {
                    is Result.Success -> {
                        // Clearing the conversation id is what closes the assign dialog, since
                        // showAssignDialog opens it by setting that id.
                        _state.update { it.copy(assignDialogConversationId = null) }
                        // The success notice is sent before the reload starts. The reload runs in
                        // its own coroutine and does not block here.
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_ticket_assigned)))
                        // Reuses the filter currently selected, so the refreshed queue keeps the
                        // admin's view.
                        loadSupportQueue()
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_assign, result.error.message)))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // The exception path formats with admin_error_assign_ticket, while a repository
                // error formats with admin_error_assign.
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_assign_ticket, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    /**
     * The status string passes straight through to the repository and into the success text, with
     * no local check.
     */
    fun changeTicketStatus(conversationId: String, status: String) {
        scope.launch {
            try {
                // Runs the change without a loading flag and then refreshes the queue on success.
                when (val result = adminRepository.changeConversationStatus(conversationId, status)) {
                    is Result.Success -> {
                        // The raw status value is the format argument, so the notice shows exactly
                        // the string that was sent.
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_status_changed, status)))
                        // The reload uses the current filter, so a conversation whose new status
                        // no longer matches disappears from the list.
                        loadSupportQueue()
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_change_status, result.error.message)))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // A null exception message falls back to the generic unexpected-error text.
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_change_status, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    /**
     * Setting a non-null conversation id opens the assign dialog for that conversation.
     */
    fun showAssignDialog(conversationId: String) {
        // The dialog opens before agents arrive. It shows whatever agents and agentsLoading hold
        // while the fetch runs.
        _state.update { it.copy(assignDialogConversationId = conversationId) }
        // Load agents if not already loaded
        if (_state.value.agents.isEmpty()) {
            // Fetches agents only when none are cached. A non-empty list is reused even if it is
            // stale.
            loadMessagingAgents()
        }
    }

    fun dismissAssignDialog() {
        // Closes the dialog without touching the agents list, so reopening it does not refetch.
        _state.update { it.copy(assignDialogConversationId = null) }
    }

    fun updateDmTargetUserId(value: String) {
        // Stored raw. startDmConversation trims it and rejects a blank value.
        _state.update { it.copy(dmTargetUserId = value) }
    }

    fun updateDmDraftText(value: String) {
        // Stored raw. sendDmMessage trims it, and clears it only after a successful send.
        _state.update { it.copy(dmDraftText = value) }
    }

    fun changeQueueFilter(filter: String) {
        // The filter is written before the reload is launched. loadSupportQueue reads it back from
        // state.
        _state.update { it.copy(selectedQueueFilter = filter) }
        loadSupportQueue()
    }

    // Starts a direct-message conversation with the user entered in the admin state,
    // reports the outcome as state and effects, and reloads the DM messages on success.
    fun startDmConversation() {
        // Validation happens inside the coroutine, so the blank-id error arrives as an effect
        // rather than as a return value.
        scope.launch {
            // Trimmed before both the check and the request. "  u1 " is sent as "u1".
            val userId = _state.value.dmTargetUserId.trim()
            if (userId.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_enter_user_id)))
                return@launch
            }
            // dmLoading is shared with loadDmMessages, which this method triggers on success.
            _state.update { it.copy(dmLoading = true) }
            try {
                val result = adminRepository.startAdminDM(userId)
                when (result) {
                    is Result.Success -> {
                        // The conversation id must reach state before loadDmMessages runs, because
                        // that method reads the id from state, not from a parameter.
                        _state.update { it.copy(dmConversationId = result.data.id, dmLoading = false) }
                        // Sent before the message load, so the ready notice appears while the
                        // history is still loading.
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_dm_ready)))
                        // dmLoading was just lowered and is raised again immediately by this load.
                        loadDmMessages()
                    }
                    is Result.Error -> {
                        // An earlier dmConversationId, if any, is kept on failure.
                        _state.update { it.copy(dmLoading = false) }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_start_dm, result.error.message)
                            )
                        )
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                // The flag is lowered after the message is built, and both happen before the error
                // effect is sent.
                _state.update { it.copy(dmLoading = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm, errorMsg)))
            }
        }
    }

    /**
     * Fetches up to 100 messages for the current conversation and replaces dmMessages with them.
     * It is called by the DM sub-tab, after a DM starts and after each successful send.
     */
    fun loadDmMessages() {
        scope.launch {
            // Trimmed before use. An id of only spaces counts as missing.
            val conversationId = _state.value.dmConversationId.trim()
            if (conversationId.isBlank()) {
                // Reports that a conversation must be started first, then stops without touching
                // dmLoading.
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm_first)))
                return@launch
            }
            // Raised only after the id check passes, so the guard cannot leave the flag stuck.
            _state.update { it.copy(dmLoading = true) }
            try {
                // The limit of 100 is fixed. The result fully replaces the list, with no merging
                // or paging.
                when (val result = adminRepository.getAdminDMMessages(conversationId = conversationId, limit = 100)) {
                    is Result.Success -> _state.update {
                        // The mapping runs inside the update lambda, which may rerun on
                        // contention. It only builds new items, so rerunning it is harmless.
                        val items = result.data.map { message ->
                            AdminDMMessageItem(
                                id = message.id,
                                seq = message.seq,
                                senderRole = message.senderRole,
                                messageType = message.messageType,
                                textContent = message.textContent,
                                attachments = message.attachments.map { attachment ->
                                    AdminDMMessageAttachmentItem(
                                        kind = attachment.kind,
                                        url = attachment.url,
                                        mimeType = attachment.mimeType,
                                        durationMs = attachment.durationMs,
                                    )
                                },
                                reactions = message.reactions.map { reaction ->
                                    AdminDMReactionItem(
                                        emoji = reaction.emoji,
                                        count = reaction.count,
                                        reacted = reaction.reacted,
                                    )
                                },
                                createdAt = message.createdAt,
                            )
                        }
                        // The loading flag drops in the same update that installs the list, so no
                        // observer sees the new list with loading still on.
                        it.copy(
                            dmLoading = false,
                            dmMessages = items,
                        )
                    }
                    is Result.Error -> {
                        // The existing messages stay visible when loading fails.
                        _state.update { it.copy(dmLoading = false) }
                        _effect.send(
                            AdminEffect.ShowError(context.getString(R.string.admin_error_load_dm, result.error.message)),
                        )
                    }
                    is Result.Loading -> Unit
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // Clears dmLoading for unexpected exceptions as well as for repository errors.
                _state.update { it.copy(dmLoading = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_dm, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    /**
     * Sends the trimmed draft to the current conversation, then reloads the history. It uses
     * dmSending rather than dmLoading, so a send and a load can be in flight together.
     */
    fun sendDmMessage() {
        scope.launch {
            // The same conversation guard as loadDmMessages, with the same error text.
            val conversationId = _state.value.dmConversationId.trim()
            if (conversationId.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm_first)))
                return@launch
            }
            // Trimmed text is sent, so "  hi  " goes out as "hi". The draft field itself keeps its
            // spaces until a success clears it.
            val text = _state.value.dmDraftText.trim()
            if (text.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_message_empty)))
                return@launch
            }

            // Set only after both checks pass, so neither early return leaves it true.
            _state.update { it.copy(dmSending = true) }
            try {
                // Each call draws a fresh random UUID as the client message id. Two taps therefore
                // send two ids rather than repeating one.
                when (val result = adminRepository.sendAdminDMMessage(
                    conversationId = conversationId,
                    text = text,
                    clientMessageId = UUID.randomUUID().toString(),
                )) {
                    is Result.Success -> {
                        // The draft is cleared only here. After any failure it stays in the field
                        // for a retry.
                        _state.update {
                            it.copy(
                                dmSending = false,
                                dmDraftText = "",
                            )
                        }
                        // The refresh is launched separately, so dmSending is already false while
                        // the new list loads.
                        loadDmMessages()
                    }
                    is Result.Error -> {
                        // Only the sending flag is reset, and the draft is kept.
                        _state.update { it.copy(dmSending = false) }
                        _effect.send(
                            AdminEffect.ShowError(context.getString(R.string.admin_error_send_dm, result.error.message)),
                        )
                    }
                    is Result.Loading -> Unit
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // The same recovery as the error branch, with the generic fallback when the
                // exception has no message.
                _state.update { it.copy(dmSending = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_send_dm, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    /**
     * Loads only page 1 of managed in-app messages. Later pages are never requested.
     */
    fun loadManagedMessages() {
        scope.launch {
            // Every outcome branch below lowers this flag again, except Result.Loading.
            _state.update { it.copy(managedMessagesLoading = true) }
            try {
                val result = adminRepository.getMessages(page = 1)
                when (result) {
                    is Result.Success -> {
                        // Renames the counter fields and turns createdAt into epoch milliseconds
                        // for the UI model.
                        val messages = result.data.messages.map { msg ->
                            ManagedMessage(
                                id = msg.id,
                                title = msg.title,
                                body = msg.body,
                                messageType = msg.messageType,
                                targetType = msg.targetType,
                                isActive = msg.isActive,
                                impressions = msg.impressionsCount,
                                clicks = msg.clicksCount,
                                dismisses = msg.dismissCount,
                                priority = msg.priority,
                                createdAt = msg.createdAt.toEpochMilli(),
                            )
                        }
                        // Replaces the whole list. This is also the refresh that runs after a
                        // successful create.
                        _state.update {
                            it.copy(
                                managedMessagesLoading = false,
                                managedMessages = messages,
                            )
                        }
                    }
                    is Result.Error -> {
                        // The previously shown messages remain on error.
                        _state.update { it.copy(managedMessagesLoading = false) }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_load_messages, result.error.message),
                            ),
                        )
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // A null exception message falls back to the generic unexpected-error text.
                _state.update { it.copy(managedMessagesLoading = false) }
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_messages,
                            e.message ?: context.getString(R.string.admin_error_unexpected),
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Sets a message's active flag on the server, then patches only the local copy instead of
     * reloading.
     */
    fun toggleMessageActive(messageId: String, active: Boolean) {
        scope.launch {
            try {
                // No loading flag is set, so the UI switch is not locked while the request runs.
                when (val result = adminRepository.updateMessage(messageId, isActive = active)) {
                    is Result.Success -> {
                        // Updates only the matching id and leaves other entries and the list order
                        // unchanged. An id not in the list changes nothing.
                        _state.update { s ->
                            s.copy(
                                managedMessages = s.managedMessages.map {
                                    // Mirrors the requested value, not a value echoed back from
                                    // the server.
                                    if (it.id == messageId) it.copy(isActive = active) else it
                                },
                            )
                        }
                        // The success string depends on which state the message was switched to.
                        _effect.send(
                            AdminEffect.ShowSuccess(
                                context.getString(
                                    if (active) R.string.admin_success_message_activated
                                    else R.string.admin_success_message_deactivated,
                                ),
                            ),
                        )
                    }
                    is Result.Error -> {
                        // The local list is left unchanged on error.
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_generic, result.error.message),
                            ),
                        )
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // Uses the generic error string for both repository errors and exceptions.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_generic,
                            e.message ?: context.getString(R.string.admin_error_unexpected),
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Deletes on the server, then removes the entry locally without refetching.
     */
    fun deleteManagedMessage(messageId: String) {
        scope.launch {
            try {
                // No loading flag is set, and no confirmation happens at this level.
                val result = adminRepository.deleteMessage(messageId)
                when (result) {
                    is Result.Success -> {
                        // Filtering by id removes every entry with that id and keeps the order of
                        // the rest.
                        _state.update { s ->
                            s.copy(managedMessages = s.managedMessages.filter { it.id != messageId })
                        }
                        // The notice follows the local removal, so the row is already gone when it
                        // shows.
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_message_deleted)))
                    }
                    is Result.Error -> {
                        // A repository error uses the generic string, while an exception below
                        // uses admin_error_delete_message.
                        _effect.send(AdminEffect.ShowError(
                            context.getString(R.string.admin_error_generic, result.error.message)
                        ))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // Embeds the exception message, or the generic unexpected text when it is null.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_delete_message,
                            e.message ?: context.getString(R.string.admin_error_unexpected)
                        )
                    )
                )
            }
        }
    }

    /**
     * Opens the create dialog and loads segments if none are cached yet.
     */
    fun showCreateMessageDialog() {
        // Read before the update so the load decision uses the segments present when the method
        // was called.
        val hasSegments = _state.value.segments.isNotEmpty()
        // The dialog flag is the only field changed. The form keeps whatever values it already
        // holds.
        _state.update {
            it.copy(
                showCreateMessageDialog = true
            )
        }
        // Segments are needed for targeting; fetch them the first time the dialog opens
        if (!hasSegments) {
            // Runs in its own coroutine. The dialog is already visible while segments arrive.
            loadSegments()
        }
    }

    /**
     * Closes the create dialog and resets every form field to its default. It is also called after
     * a successful create.
     */
    fun dismissCreateMessageDialog() {
        // Besides closing the dialog, this resets the form to its defaults, including type
        // "modal", target "all", trigger "app_open", one impression per user, priority "5" and
        // dismissible on. Typed values are not kept for the next opening.
        _state.update {
            it.copy(
                showCreateMessageDialog = false,
                createMessageLoading = false,
                createMessageTitle = "",
                createMessageBody = "",
                createMessageType = "modal",
                createTargetType = "all",
                createTargetSegmentId = null,
                createTargetUserIds = "",
                createDisplayTrigger = "app_open",
                createTriggerScreen = "",
                createTriggerDelaySeconds = "",
                createImageUrl = "",
                createPrimaryButtonText = "",
                createPrimaryButtonAction = "",
                createSecondaryButtonText = "",
                createSecondaryButtonAction = "",
                createStartAt = "",
                createEndAt = "",
                createMaxImpressionsPerUser = "1",
                createPriority = "5",
                createIsDismissible = true,
            )
        }
    }

    /**
     * Routes one enum-tagged edit to its matching string field. The segment id and the dismissible
     * flag have their own setters.
     */
    fun updateCreateMessageField(field: CreateMessageField, value: String) {
        // The when is an expression on an enum, so it must be exhaustive. Adding a
        // CreateMessageField constant fails to compile until a branch is added here.
        _state.update {
            when (field) {
                // All values are stored exactly as typed. Trimming and parsing happen only in
                // createInAppMessage.
                CreateMessageField.TITLE -> it.copy(createMessageTitle = value)
                CreateMessageField.BODY -> it.copy(createMessageBody = value)
                CreateMessageField.MESSAGE_TYPE -> it.copy(createMessageType = value)
                CreateMessageField.TARGET_TYPE -> it.copy(createTargetType = value)
                CreateMessageField.TARGET_USER_IDS -> it.copy(createTargetUserIds = value)
                CreateMessageField.DISPLAY_TRIGGER -> it.copy(createDisplayTrigger = value)
                CreateMessageField.TRIGGER_SCREEN -> it.copy(createTriggerScreen = value)
                CreateMessageField.TRIGGER_DELAY_SECONDS -> it.copy(createTriggerDelaySeconds = value)
                CreateMessageField.IMAGE_URL -> it.copy(createImageUrl = value)
                CreateMessageField.PRIMARY_BUTTON_TEXT -> it.copy(createPrimaryButtonText = value)
                CreateMessageField.PRIMARY_BUTTON_ACTION -> it.copy(createPrimaryButtonAction = value)
                CreateMessageField.SECONDARY_BUTTON_TEXT -> it.copy(createSecondaryButtonText = value)
                CreateMessageField.SECONDARY_BUTTON_ACTION -> it.copy(createSecondaryButtonAction = value)
                CreateMessageField.START_AT -> it.copy(createStartAt = value)
                CreateMessageField.END_AT -> it.copy(createEndAt = value)
                // Kept as text. createInAppMessage parses it and falls back to 1 when it is not an
                // integer.
                CreateMessageField.MAX_IMPRESSIONS -> it.copy(createMaxImpressionsPerUser = value)
                // Kept as text. createInAppMessage parses it and falls back to 5 when it is not an
                // integer.
                CreateMessageField.PRIORITY -> it.copy(createPriority = value)
            }
        }
    }

    fun setCreateMessageDismissible(value: Boolean) {
        // A plain Boolean, so it bypasses the string field router.
        _state.update { it.copy(createIsDismissible = value) }
    }

    fun setCreateMessageTargetSegment(segmentId: String?) {
        // Null clears the choice. For target type "segment", createInAppMessage rejects a null or
        // blank id.
        _state.update { it.copy(createTargetSegmentId = segmentId) }
    }

    // Validates the create-message form, submits it to the repository and reports the outcome.
    fun createInAppMessage() {
        // Every validation error returns before createMessageLoading is raised, so a failed check
        // never leaves the form locked.
        scope.launch {
            // One snapshot feeds both the validation and the request, so edits made meanwhile are
            // not mixed in.
            val s = _state.value
            val title = s.createMessageTitle.trim()
            val body = s.createMessageBody.trim()

            // Checked after trimming, so a title of only spaces is rejected.
            if (title.isBlank() || body.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_title_body_required)))
                return@launch
            }
            // Compares against the literal target type "segment", which must match the values
            // written through TARGET_TYPE.
            if (s.createTargetType == "segment" && s.createTargetSegmentId.isNullOrBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_select_segment_for_type)))
                return@launch
            }
            // Splits on commas, trims, and drops empty parts. "a, ,b," gives [a, b], and "" or " ,
            // " gives null. The result is passed for every target type, not only "users".
            val userIds = s.createTargetUserIds.split(",").map { it.trim() }.filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
            // isNullOrEmpty covers the null from takeIf, so a target type of "users" with no
            // usable ids is rejected.
            if (s.createTargetType == "users" && userIds.isNullOrEmpty()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_enter_user_ids)))
                return@launch
            }

            // Non-numeric text such as "abc" becomes null, which is sent as no delay.
            val triggerDelay = s.createTriggerDelaySeconds.trim().toIntOrNull()
            // Falls back to 1 when the text is not an integer. "" or "x" both send 1.
            val impMax = s.createMaxImpressionsPerUser.trim().toIntOrNull() ?: 1
            // Falls back to 5, so a cleared priority field still sends 5.
            val priority = s.createPriority.trim().toIntOrNull() ?: 5

            // Raised only after all checks pass. Every branch below lowers it again, except
            // Result.Loading.
            _state.update { it.copy(createMessageLoading = true) }

            try {
            // Optional text fields become null when blank but are otherwise sent untrimmed. Only
            // the title and body were trimmed above.
            when (
                val result = adminRepository.createMessage(
                    title = title,
                    body = body,
                    messageType = s.createMessageType,
                    targetType = s.createTargetType,
                    imageUrl = s.createImageUrl.takeIf { it.isNotBlank() },
                    primaryButtonText = s.createPrimaryButtonText.takeIf { it.isNotBlank() },
                    primaryButtonAction = s.createPrimaryButtonAction.takeIf { it.isNotBlank() },
                    secondaryButtonText = s.createSecondaryButtonText.takeIf { it.isNotBlank() },
                    secondaryButtonAction = s.createSecondaryButtonAction.takeIf { it.isNotBlank() },
                    displayTrigger = s.createDisplayTrigger,
                    targetSegmentId = s.createTargetSegmentId?.takeIf { it.isNotBlank() },
                    targetUserIds = userIds,
                    triggerScreen = s.createTriggerScreen.takeIf { it.isNotBlank() },
                    triggerDelaySeconds = triggerDelay,
                    startAt = s.createStartAt.takeIf { it.isNotBlank() },
                    endAt = s.createEndAt.takeIf { it.isNotBlank() },
                    maxImpressionsPerUser = impMax,
                    priority = priority,
                    isDismissible = s.createIsDismissible,
                )
            ) {
                is Result.Success -> {
                    // The reset also lowers createMessageLoading, so the success path needs no
                    // separate flag update.
                    dismissCreateMessageDialog()
                    // Refreshes page 1 so the new message appears in the list.
                    loadManagedMessages()
                    // Sent after the dialog closes and the refresh is launched.
                    _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_message_created)))
                }
                is Result.Error -> {
                    // The dialog stays open with its input intact, so the admin can correct the
                    // form and resubmit.
                    _state.update { it.copy(createMessageLoading = false) }
                    _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_generic, result.error.message)))
                }
                is Result.Loading -> {}
            }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // Unlocks the form on an unexpected exception. The exception uses a different
                // string resource than repository errors do.
                _state.update { it.copy(createMessageLoading = false) }
                // A null exception message falls back to the generic unexpected-error text.
                val errMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_create_message, errMsg)))
            }
        }
    }

    /**
     * Fetches all segments and replaces the cached list. It is triggered by
     * showCreateMessageDialog when the cache is empty.
     */
    fun loadSegments() {
        scope.launch {
            // Every outcome branch below lowers this flag again, except Result.Loading.
            _state.update { it.copy(segmentsLoading = true) }
            try {
                when (val result = adminRepository.getSegments()) {
                    is Result.Success -> {
                        // The flag and the new list land in one update, so observers never see one
                        // without the other.
                        _state.update {
                            it.copy(
                                segmentsLoading = false,
                                segments = result.data.map { seg ->
                                    SegmentItem(
                                        id = seg.id,
                                        name = seg.name,
                                        description = seg.description,
                                        segmentType = seg.segmentType,
                                        usersCount = seg.usersCount,
                                        isDynamic = seg.isDynamic,
                                        createdAt = seg.createdAt.toEpochMilli()
                                    )
                                }
                            )
                        }
                    }
                    is Result.Error -> {
                        // Cached segments stay in place when the fetch fails.
                        _state.update { it.copy(segmentsLoading = false) }
                        // The resource is fully qualified, which points to the same R class the
                        // rest of this package uses.
                        val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_load_segments, result.error.message)
                        _effect.send(AdminEffect.ShowError(errorMessage))
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(segmentsLoading = false) }
                // Uses the exception message when present, otherwise the generic unexpected text.
                val fallbackMessage = e.message ?: context.getString(com.raldenor.feature.admin.R.string.admin_error_unexpected)
                val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_load_segments, fallbackMessage)
                _effect.send(AdminEffect.ShowError(errorMessage))
            }
        }
    }

    /**
     * Deletes on the server, then drops the segment from the local cache without refetching.
     */
    fun deleteSegment(segmentId: String) {
        scope.launch {
            try {
                // No loading flag is set, and no confirmation happens at this level.
                when (val result = adminRepository.deleteSegment(segmentId)) {
                    is Result.Success -> {
                        // Only the segments list changes. Ids held in pushTargetSegmentId or
                        // createTargetSegmentId are left as they are.
                        _state.update { it.copy(segments = it.segments.filter { seg -> seg.id != segmentId }) }
                        val successMessage = context.getString(com.raldenor.feature.admin.R.string.admin_success_segment_deleted)
                        _effect.send(AdminEffect.ShowSuccess(successMessage))
                    }
                    is Result.Error -> {
                        // A repository error uses the generic string, while an exception uses
                        // admin_error_delete_segment.
                        val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_generic, result.error.message)
                        _effect.send(AdminEffect.ShowError(errorMessage))
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                val fallbackMessage = e.message ?: context.getString(com.raldenor.feature.admin.R.string.admin_error_unexpected)
                // Embeds the fallback text computed on the line above.
                val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_delete_segment, fallbackMessage)
                _effect.send(AdminEffect.ShowError(errorMessage))
            }
        }
    }

    /**
     * Loads only page 1 of push history, with the same flag, map and replace pattern as the other
     * loaders.
     */
    fun loadPushHistory() {
        scope.launch {
            _state.update { it.copy(pushHistoryLoading = true) }
            try {
                // The page number is fixed at 1 and passed positionally.
                when (val result = adminRepository.getPushHistory(1)) {
                    is Result.Success -> {
                        // Arguments are positional, so their order must match the PushHistoryItem
                        // constructor. Reordering its parameters would silently swap any fields of
                        // the same type.
                        val history = result.data.notifications.map { push ->
                            PushHistoryItem(
                                push.id,
                                push.title,
                                push.body,
                                push.targetType,
                                push.targetCount,
                                push.sentCount,
                                push.deliveredCount,
                                push.openedCount,
                                push.status,
                                push.sentAt?.toEpochMilli(),
                                push.createdAt.toEpochMilli(),
                            )
                        }
                        // The flag and the new list are set in one update.
                        _state.update { it.copy(pushHistory = history, pushHistoryLoading = false) }
                    }
                    is Result.Error -> {
                        // The previous history stays on error.
                        _state.update { it.copy(pushHistoryLoading = false) }
                        _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_push_history, result.error.message)))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation for the same reason as in sendMessage.
                throw e
            } catch (e: Exception) {
                // Lowers the flag before building and sending the error.
                _state.update { it.copy(pushHistoryLoading = false) }
                val msg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_push_history, msg)))
            }
        }
    }

    /**
     * Copies every MessagingState field into the given AdminState and returns the merged copy. A
     * field added to MessagingState must also be added here, or the returned AdminState keeps its
     * old value for it.
     */
    fun applyTo(adminState: AdminState): AdminState {
        // Reads one snapshot, so all copied fields come from the same state version even while
        // coroutines keep updating.
        val s = _state.value
        // Only the listed fields are overwritten. Everything else in adminState passes through
        // unchanged.
        return adminState.copy(
            messageText = s.messageText,
            messageTarget = s.messageTarget,
            selectedUserIds = s.selectedUserIds,
            isSendingMessage = s.isSendingMessage,
            pushImageUrl = s.pushImageUrl,
            pushActionUrl = s.pushActionUrl,
            pushTargetSegmentId = s.pushTargetSegmentId,
            pushScheduleAt = s.pushScheduleAt,
            showSendConfirmDialog = s.showSendConfirmDialog,
            previewRecipientCount = s.previewRecipientCount,
            sendCooldownUntil = s.sendCooldownUntil,
            messagingSubTab = s.messagingSubTab,
            supportQueue = s.supportQueue,
            supportQueueLoading = s.supportQueueLoading,
            supportQueueTotal = s.supportQueueTotal,
            agents = s.agents,
            agentsLoading = s.agentsLoading,
            selectedQueueFilter = s.selectedQueueFilter,
            assignDialogConversationId = s.assignDialogConversationId,
            dmTargetUserId = s.dmTargetUserId,
            dmConversationId = s.dmConversationId,
            dmDraftText = s.dmDraftText,
            dmMessages = s.dmMessages,
            dmLoading = s.dmLoading,
            dmSending = s.dmSending,
            pushHistory = s.pushHistory,
            pushHistoryLoading = s.pushHistoryLoading,
            managedMessages = s.managedMessages,
            managedMessagesLoading = s.managedMessagesLoading,
            showCreateMessageDialog = s.showCreateMessageDialog,
            createMessageLoading = s.createMessageLoading,
            createMessageTitle = s.createMessageTitle,
            createMessageBody = s.createMessageBody,
            createMessageType = s.createMessageType,
            createTargetType = s.createTargetType,
            createTargetSegmentId = s.createTargetSegmentId,
            createTargetUserIds = s.createTargetUserIds,
            createDisplayTrigger = s.createDisplayTrigger,
            createTriggerScreen = s.createTriggerScreen,
            createTriggerDelaySeconds = s.createTriggerDelaySeconds,
            createImageUrl = s.createImageUrl,
            createPrimaryButtonText = s.createPrimaryButtonText,
            createPrimaryButtonAction = s.createPrimaryButtonAction,
            createSecondaryButtonText = s.createSecondaryButtonText,
            createSecondaryButtonAction = s.createSecondaryButtonAction,
            createStartAt = s.createStartAt,
            createEndAt = s.createEndAt,
            createMaxImpressionsPerUser = s.createMaxImpressionsPerUser,
            createPriority = s.createPriority,
            createIsDismissible = s.createIsDismissible,
            segments = s.segments,
            segmentsLoading = s.segmentsLoading,
        )
    }
}
