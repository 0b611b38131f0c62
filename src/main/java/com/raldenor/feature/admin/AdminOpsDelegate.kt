/*
 * Keeps the admin screen's operations, campaign moderation, audit log and admin list state in one
 * MutableStateFlow, and runs each AdminRepository call in its own coroutine in the injected scope.
 * Each public action launches a coroutine that sets a loading flag, maps the repository result
 * into UI items, and writes the result back with update. One-off outcomes go out on separate
 * buffered channels: toasts and dialogs on effect, and the device-trust signal on opsEvent. Filter
 * setters must update the filter before they reload, because each load reads the filter from state
 * and then checks it again before it writes. Approve and reject keep a per-campaign decision key
 * in state until the outcome is known. The owner merges the slice into its own AdminState with
 * applyTo.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Delegate handling Operational Visibility, Campaign Moderation,
 * Audit Log, and Admin Management workflows.
 *
 * Owns its own [_state] as a StateFlow<OpsState> slice.
 *
 * @constructor takes [adminRepository] and the [scope] its work is launched in.
 */
class AdminOpsDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope
) {
    /**
     * Every change goes through update, so concurrent coroutines edit the latest value and not a
     * snapshot read earlier. Filters, dialog input and decision keys also live here, not only data
     * that was loaded.
     */
    private val _state = MutableStateFlow(OpsState())
    val state: StateFlow<OpsState> = _state.asStateFlow()

    /**
     * The channel is buffered, so send only suspends once the buffer is full. receiveAsFlow hands
     * each effect to only one collector, so two collectors would split the messages between them.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    /** Emitted when the ops overview 403s due to untrusted device. */
    sealed class OpsEvent {
        // A data object, so every emission is the same instance and compares equal.
        data object DeviceTrustRequired : OpsEvent()
    }

    /**
     * This is kept apart from the effect channel so a collector can route the device-trust case to
     * its own handling, not to a generic error message.
     */
    private val _opsEvent = Channel<OpsEvent>(Channel.BUFFERED)
    val opsEvent: Flow<OpsEvent> = _opsEvent.receiveAsFlow()

    // Ops Polling Job
    private var opsPollingJob: Job? = null

    /** Start periodic ops overview polling. */
    fun startOpsPolling(isAdminReady: () -> Boolean, currentSection: () -> AdminSection) {
        // Only a live job blocks a restart. A job that was cancelled or has finished is replaced
        // by a new loop.
        if (opsPollingJob?.isActive == true) return
        opsPollingJob = scope.launch {
            while (true) {
                // The delay comes before the first check, so the first poll runs only after a full
                // 30-second interval. A caller that wants data at once must call loadOpsOverview
                // itself.
                delay(30_000L) // 30 seconds
                // Both conditions are re-read on every tick. Leaving the OPS section pauses
                // fetching without ending the loop.
                if (isAdminReady() && currentSection() == AdminSection.OPS) {
                    // loadOpsOverview launches in the outer scope, not as a child of this loop.
                    // Cancelling the polling job therefore stops further ticks but not a fetch
                    // that is already running.
                    loadOpsOverview()
                }
            }
        }
    }

    /** Stop polling. */
    fun stopOpsPolling() {
        // Setting the field to null as well as cancelling lets a later startOpsPolling pass its
        // isActive guard and start a fresh loop.
        opsPollingJob?.cancel()
        opsPollingJob = null
    }

    // ── Operational Visibility ─────────────────────────────────────────────────

    fun loadOpsOverview() {
        // The overview load has no request-ordering check. If a poll tick and a manual load
        // overlap, whichever response finishes last sets opsOverview.
        scope.launch {
            _state.update { it.copy(opsLoading = true) }
            try {
                when (val result = adminRepository.getOpsOverview()) {
                    is Result.Success -> {
                        _state.update { it.copy(opsLoading = false, opsOverview = result.data) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(opsLoading = false) }
                        // Check device trust requirement
                        val msg = result.error.message.orEmpty()
                        // Both parts must match. A 403 whose message is "Device not trusted"
                        // (case-insensitive) becomes DeviceTrustRequired and shows no error. A 403
                        // saying "forbidden", or a 500, falls through to ShowError with the
                        // message text.
                        if (result.error.code == 403 && (msg.contains("device signature", ignoreCase = true) || msg.contains("device not trusted", ignoreCase = true))) {
                            _opsEvent.send(OpsEvent.DeviceTrustRequired)
                        } else {
                            _effect.send(AdminEffect.ShowError("Failed to load ops overview: $msg"))
                        }
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic Exception handler. Without this,
                // cancelling the scope would be reported to the user as a load failure.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(opsLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load ops overview: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * The loading flag is raised first, and the filter is captured afterwards. The captured value
     * is what the result is checked against when it is written.
     */
    fun loadTasks() {
        scope.launch {
            _state.update { it.copy(tasksLoading = true) }
            val taskFilter = _state.value.taskFilter
            // The when is exhaustive over TaskFilter, so a new enum entry will not compile until
            // it is mapped here. ALL sends a null status to the repository.
            val statusFilter = when (taskFilter) {
                TaskFilter.ALL -> null
                TaskFilter.PENDING -> "pending"
                TaskFilter.RUNNING -> "running"
                TaskFilter.COMPLETED -> "completed"
                TaskFilter.FAILED -> "failed"
            }
            try {
                // Only page 1 is requested, and the list is replaced each time, so no paging is
                // accumulated.
                when (val result = adminRepository.getTasks(statusFilter, 1)) {
                    is Result.Success -> {
                        // Instants become epoch milliseconds. startedAt and completedAt stay null
                        // when absent, and creditsReward is narrowed with toInt.
                        val tasks = result.data.tasks.map { t ->
                            AdminTask(
                                t.id,
                                t.taskType,
                                t.status,
                                t.nodeId,
                                t.userId,
                                t.createdAt.toEpochMilli(),
                                t.startedAt?.toEpochMilli(),
                                t.completedAt?.toEpochMilli(),
                                t.creditsReward.toInt()
                            )
                        }
                        // This drops a result whose filter is stale. Example: the user switches
                        // from PENDING to FAILED, and the PENDING response arrives later. Its
                        // captured filter no longer matches, so state is left as is, and the
                        // FAILED load clears tasksLoading.
                        _state.update { if (it.taskFilter != taskFilter) it else it.copy(tasksLoading = false, tasks = tasks) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(tasksLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load tasks: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(tasksLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load tasks: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * The filter must be written before loadTasks, because loadTasks reads it from state inside
     * its coroutine.
     */
    fun filterTasks(filter: TaskFilter) {
        _state.update { it.copy(taskFilter = filter) }
        loadTasks()
    }

    /**
     * No repository call happens here. The cancel request only runs if the collector shows the
     * dialog and invokes onConfirm. The send is launched because Channel.send suspends.
     */
    fun cancelTask(taskId: String) {
        scope.launch {
            _effect.send(AdminEffect.ShowConfirmDialog(
                title = "Cancel Task",
                message = "Are you sure you want to cancel this task? Credits will be refunded to the user.",
                onConfirm = { performCancelTask(taskId) }
            ))
        }
    }

    /**
     * On success only the matching task's status is patched to "cancelled" in place; the list is
     * not reloaded. Errors leave the list untouched.
     */
    private fun performCancelTask(taskId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.cancelTask(taskId)) {
                    is Result.Success -> {
                        _state.update { s ->
                            s.copy(tasks = s.tasks.map { t ->
                                if (t.id == taskId) t.copy(status = "cancelled") else t
                            })
                        }
                        _effect.send(AdminEffect.ShowSuccess("Task cancelled successfully"))
                    }
                    is Result.Error -> {
                        _effect.send(AdminEffect.ShowError("Failed to cancel task: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to cancel task: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Unlike cancel, retry runs without a confirmation dialog. On success the local status becomes
     * "pending".
     */
    fun retryTask(taskId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.retryTask(taskId)) {
                    is Result.Success -> {
                        _state.update { s ->
                            s.copy(tasks = s.tasks.map { t ->
                                if (t.id == taskId) t.copy(status = "pending") else t
                            })
                        }
                        _effect.send(AdminEffect.ShowSuccess("Task queued for retry"))
                    }
                    is Result.Error -> {
                        _effect.send(AdminEffect.ShowError("Failed to retry task: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to retry task: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    // ── Campaign Moderation ───────────────────────────────────────────────────

    fun loadAdminCampaigns() {
        scope.launch {
            _state.update { it.copy(adminCampaignsLoading = true) }
            // The campaign filter is a raw status string passed to the repository unchanged. It is
            // captured so it can be compared again when the result is written.
            val statusFilter = _state.value.campaignStatusFilter
            try {
                when (val result = adminRepository.getAdminCampaigns(statusFilter, 1)) {
                    is Result.Success -> {
                        // createdAt arrives here as a string and goes through parseTimestamp. A
                        // value that cannot be parsed is shown with the current time, not as an
                        // error.
                        val campaigns = result.data.campaigns.map { c ->
                            AdminCampaignListItem(
                                id = c.id,
                                advertiserId = c.advertiserId,
                                title = c.title,
                                description = c.description,
                                adType = c.adType,
                                targetUrl = c.targetUrl,
                                mediaUrl = c.mediaUrl,
                                budgetCredits = c.budgetCredits,
                                spentCredits = c.spentCredits,
                                status = c.status,
                                rejectionReason = c.rejectionReason,
                                createdAt = parseTimestamp(c.createdAt)
                            )
                        }
                        // This is the same stale-filter guard as for tasks: a response for a
                        // filter the user has left is ignored.
                        _state.update { if (it.campaignStatusFilter != statusFilter) it else it.copy(adminCampaignsLoading = false, adminCampaigns = campaigns) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(adminCampaignsLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load campaigns: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(adminCampaignsLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load campaigns: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    fun filterAdminCampaigns(status: String?) {
        _state.update { it.copy(campaignStatusFilter = status) }
        loadAdminCampaigns()
    }

    /**
     * A decision key already in state for this campaign is reused. Otherwise a random UUID is
     * created and stored before the request, so a repeat after a failure or an exception sends the
     * same key.
     */
    fun approveCampaign(campaignId: String) {
        scope.launch {
            val existingKey = _state.value.campaignDecisionKeys[campaignId]
            val key = existingKey ?: UUID.randomUUID().toString()

            if (existingKey == null) {
                _state.update { it.copy(campaignDecisionKeys = it.campaignDecisionKeys + (campaignId to key)) }
            }
            try {
                when (val result = adminRepository.approveCampaign(campaignId, key)) {
                    is Result.Success -> {
                        val updated = result.data
                        _state.update { s ->
                            val listCampaigns = s.adminCampaigns.map { c ->
                                if (c.id != campaignId) c
                                else c.copy(status = updated.status, rejectionReason = updated.rejectionReason)
                            }
                            // The open review is patched only when it shows this same campaign and
                            // has already loaded.
                            val updatedReview = if (s.selectedCampaignId == campaignId && s.campaignReview != null) {
                                s.campaignReview.copy(status = updated.status, rejectionReason = updated.rejectionReason)
                            } else {
                                s.campaignReview
                            }

                            // The key is removed on success, so a later decision on the same
                            // campaign gets a fresh UUID.
                            s.copy(
                                adminCampaigns = listCampaigns,
                                campaignDecisionKeys = s.campaignDecisionKeys - campaignId,
                                campaignReview = updatedReview
                            )
                        }
                        _effect.send(AdminEffect.ShowSuccess("Campaign approved"))
                        // This reads state after the update. If this campaign is open,
                        // openCampaignReview clears the review and fetches it again, so events and
                        // notes show the new decision.
                        if (_state.value.selectedCampaignId == campaignId) openCampaignReview(campaignId)
                    }
                    is Result.Error -> {
                        // Only a 409 discards the key, so the next attempt uses a new one. Any
                        // other error, and any exception, keeps the stored key for the next try.
                        if (result.error.code == 409) {
                            // Conflict: drop the stored decision key
                            _state.update { it.copy(campaignDecisionKeys = it.campaignDecisionKeys - campaignId) }
                        }
                        _effect.send(AdminEffect.ShowError("Failed to approve: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to approve campaign: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Opening the dialog always starts with empty input, even if text was left from an earlier
     * campaign.
     */
    fun showRejectDialog(campaignId: String) {
        _state.update { it.copy(rejectDialogCampaignId = campaignId, rejectReasonInput = "") }
    }

    fun updateRejectReason(value: String) = _state.update { it.copy(rejectReasonInput = value) }

    /**
     * Nothing happens if no dialog is open. The reason is trimmed, so input of "   " is blank, and
     * the dialog stays open with no request and no message.
     */
    fun confirmRejectCampaign() {
        val campaignId = _state.value.rejectDialogCampaignId ?: return
        val reason = _state.value.rejectReasonInput.trim()
        if (reason.isNotBlank()) {
            // Only the dialog id is cleared. The typed reason stays in rejectReasonInput until
            // showRejectDialog or dismissRejectDialog clears it.
            _state.update { it.copy(rejectDialogCampaignId = null) }
            rejectCampaign(campaignId, reason)
        }
    }

    fun dismissRejectDialog() {
        _state.update { it.copy(rejectDialogCampaignId = null, rejectReasonInput = "") }
    }

    /**
     * This follows approveCampaign's key handling, reusing, storing, dropping on success or 409.
     * When the response carries no rejectionReason, the reason typed locally is shown instead.
     */
    private fun rejectCampaign(campaignId: String, reason: String) {
        scope.launch {
            val existingKey = _state.value.campaignDecisionKeys[campaignId]
            val key = existingKey ?: UUID.randomUUID().toString()

            if (existingKey == null) {
                _state.update { it.copy(campaignDecisionKeys = it.campaignDecisionKeys + (campaignId to key)) }
            }
            try {
                when (val result = adminRepository.rejectCampaign(campaignId, reason, key)) {
                    is Result.Success -> {
                        val updated = result.data
                        _state.update { s ->
                            val listCampaigns = s.adminCampaigns.map { c ->
                                if (c.id != campaignId) c
                                else c.copy(status = updated.status, rejectionReason = updated.rejectionReason ?: reason)
                            }
                            // The list item and an open review for this campaign are patched
                            // together, so both show the same status and reason.
                            val updatedReview = if (s.selectedCampaignId == campaignId && s.campaignReview != null) {
                                s.campaignReview.copy(status = updated.status, rejectionReason = updated.rejectionReason ?: reason)
                            } else {
                                s.campaignReview
                            }

                            s.copy(
                                adminCampaigns = listCampaigns,
                                campaignDecisionKeys = s.campaignDecisionKeys - campaignId,
                                campaignReview = updatedReview
                            )
                        }
                        _effect.send(AdminEffect.ShowSuccess("Campaign rejected"))
                        if (_state.value.selectedCampaignId == campaignId) openCampaignReview(campaignId)
                    }
                    is Result.Error -> {
                        if (result.error.code == 409) {
                            _state.update { it.copy(campaignDecisionKeys = it.campaignDecisionKeys - campaignId) }
                        }
                        _effect.send(AdminEffect.ShowError("Failed to reject: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to reject campaign: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Every review field is reset before fetching, so no data from the previously opened campaign
     * is left showing while the new one loads.
     */
    fun openCampaignReview(campaignId: String) {
        scope.launch {
            _state.update {
                it.copy(
                    selectedCampaignId = campaignId,
                    campaignReviewLoading = true,
                    campaignReview = null,
                    campaignReviewStats = null,
                    campaignReviewEvents = emptyList(),
                    campaignReviewNotes = emptyList(),
                    campaignReviewNoteInput = ""
                )
            }

            try {
                // Stats, events and notes are fetched one after another, and only after the detail
                // succeeds. If any of the three fails, that part is left null or empty with no
                // error shown.
                when (val detailResult = adminRepository.getAdminCampaignDetail(campaignId)) {
                    is Result.Success -> {
                        val c = detailResult.data
                        // Load nested summaries
                        val statsResult = adminRepository.getAdminCampaignStats(campaignId)
                        val eventsResult = adminRepository.getAdminCampaignEvents(campaignId)
                        val notesResult = adminRepository.getAdminCampaignNotes(campaignId, 1)

                        // If the user closed or switched reviews while these requests ran,
                        // selectedCampaignId no longer matches and every result is dropped.
                        _state.update { s -> if (s.selectedCampaignId != campaignId) s else
                            s.copy(
                                campaignReviewLoading = false,
                                campaignReview = AdminCampaignReviewDetail(
                                    id = c.id,
                                    advertiserId = c.advertiserId,
                                    title = c.title,
                                    description = c.description,
                                    adType = c.adType,
                                    targetUrl = c.targetUrl,
                                    mediaUrl = c.mediaUrl,
                                    targetCountries = c.targetCountries,
                                    targetDeviceTypes = c.targetDeviceTypes,
                                    budgetCredits = c.budgetCredits,
                                    spentCredits = c.spentCredits,
                                    cpmCredits = c.cpmCredits,
                                    dailyBudgetCredits = c.dailyBudgetCredits,
                                    status = c.status,
                                    rejectionReason = c.rejectionReason,
                                    reviewedBy = c.reviewedBy,
                                    reviewedAt = c.reviewedAt?.toEpochMilli(),
                                    startAt = c.startAt?.toEpochMilli(),
                                    endAt = c.endAt?.toEpochMilli(),
                                    createdAt = c.createdAt.toEpochMilli(),
                                    updatedAt = c.updatedAt.toEpochMilli()
                                ),
                                campaignReviewStats = (statsResult as? Result.Success)?.let { ss ->
                                    AdminCampaignStatsUi(
                                        ss.data.totalImpressions,
                                        ss.data.totalClicks,
                                        ss.data.totalCost,
                                        ss.data.activeNodes,
                                        ss.data.ctr
                                    )
                                },
                                campaignReviewEvents = (eventsResult as? Result.Success)?.data.orEmpty().map { e ->
                                    AdminCampaignEventUi(e.id, e.eventType, e.actorId, e.createdAt.toEpochMilli(), e.details)
                                }.sortedByDescending { it.createdAt },
                                campaignReviewNotes = (notesResult as? Result.Success)?.data.orEmpty().map { n ->
                                    AdminCampaignNoteUi(n.id, n.moderatorId, n.note, n.createdAt.toEpochMilli())
                                }.sortedByDescending { it.createdAt }
                            )
                        }
                    }
                    is Result.Error -> {
                        // A failed detail load clears the loading flag but leaves
                        // selectedCampaignId set, so the review stays open with no content.
                        _state.update { it.copy(campaignReviewLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load campaign: ${detailResult.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(campaignReviewLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load campaign: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Clearing selectedCampaignId also makes any openCampaignReview still running discard its
     * result at the selection check.
     */
    fun closeCampaignReview() {
        _state.update {
            it.copy(
                selectedCampaignId = null,
                campaignReviewLoading = false,
                campaignReview = null,
                campaignReviewStats = null,
                campaignReviewEvents = emptyList(),
                campaignReviewNotes = emptyList(),
                campaignReviewNoteInput = ""
            )
        }
    }

    fun updateCampaignReviewNoteInput(value: String) = _state.update { it.copy(campaignReviewNoteInput = value) }

    /**
     * The campaign id and note are read inside the coroutine, not at the call. Nothing is sent
     * when no review is open or the trimmed note is blank.
     */
    fun addCampaignReviewNote() {
        scope.launch {
            val campaignId = _state.value.selectedCampaignId ?: return@launch
            val note = _state.value.campaignReviewNoteInput.trim()
            if (note.isBlank()) return@launch
            try {
                when (val r = adminRepository.addAdminCampaignNote(campaignId, note)) {
                    is Result.Success -> {
                        val created = r.data
                        // The created note is put first, which matches the newest-first order, and
                        // the input is cleared.
                        _state.update { s ->
                            s.copy(
                                campaignReviewNotes = listOf(
                                    AdminCampaignNoteUi(created.id, created.moderatorId, created.note, created.createdAt.toEpochMilli())
                                ) + s.campaignReviewNotes,
                                campaignReviewNoteInput = ""
                            )
                        }
                        _effect.send(AdminEffect.ShowSuccess("Note added"))
                        // A full reload follows, which resets the notes list again, so the note
                        // prepended above is replaced by the server's list.
                        openCampaignReview(campaignId)
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError("Failed to add note: ${r.error.message}"))
                    is Result.Loading -> Unit
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to add note: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    // ── Audit Log ──────────────────────────────────────────────────────────────

    fun loadAuditLog() {
        scope.launch {
            _state.update { it.copy(auditLogsLoading = true) }
            try {
                // Only page 1 is loaded. The audit log has no filter and no stale-result check, so
                // overlapping loads keep whichever finishes last.
                when (val result = adminRepository.getAuditLog(page = 1)) {
                    is Result.Success -> {
                        val logs = result.data.logs.map { l ->
                            AuditLogItem(
                                id = l.id,
                                adminEmail = l.adminEmail,
                                action = l.action,
                                resourceType = l.resourceType,
                                resourceId = l.resourceId,
                                createdAt = l.createdAt.toEpochMilli()
                            )
                        }
                        _state.update { it.copy(auditLogsLoading = false, auditLogs = logs) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(auditLogsLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load audit log: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(auditLogsLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load audit log: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    // ── Admin Management ───────────────────────────────────────────────────────

    fun loadAdmins() {
        scope.launch {
            _state.update { it.copy(adminsLoading = true) }
            try {
                when (val result = adminRepository.getAdmins()) {
                    is Result.Success -> {
                        // lastLoginAt stays null when absent. Both timestamps become epoch
                        // milliseconds.
                        val admins = result.data.map { d ->
                            AdminItem(
                                id = d.id,
                                email = d.email,
                                displayName = d.displayName,
                                role = d.role,
                                isActive = d.isActive,
                                lastLoginAt = d.lastLoginAt?.toEpochMilli(),
                                createdAt = d.createdAt.toEpochMilli()
                            )
                        }
                        _state.update { it.copy(adminsLoading = false, admins = admins) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(adminsLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load admins: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(adminsLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load admins: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Removal has no confirmation step. On success the admin is filtered out of the local list
     * instead of reloading it.
     */
    fun deleteAdmin(adminId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.deleteAdmin(adminId)) {
                    is Result.Success -> {
                        _state.update { s -> s.copy(admins = s.admins.filter { it.id != adminId }) }
                        _effect.send(AdminEffect.ShowSuccess("Admin removed"))
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError("Failed: ${result.error.message}"))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to remove admin: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    // ── Private Helpers ─────────────────────────────────────────────────────────

    private fun parseTimestamp(timestamp: String): Long = try {
        // Instant.parse expects an ISO-8601 instant in UTC with a trailing Z. Any string that
        // fails to parse falls back to the current clock time.
        Instant.parse(timestamp).toEpochMilli()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        System.currentTimeMillis()
    }

    /**
     * Apply this delegate's OpsState slice onto the AdminState.
     */
    fun applyTo(adminState: AdminState): AdminState {
        // The slice is read once, so the copy reflects a single state value. Fields not listed
        // here keep their value from adminState, and a new OpsState field has to be added here to
        // reach AdminState.
        val s = _state.value
        return adminState.copy(
            opsLoading = s.opsLoading,
            opsOverview = s.opsOverview,
            tasks = s.tasks,
            tasksLoading = s.tasksLoading,
            taskFilter = s.taskFilter,
            adminCampaigns = s.adminCampaigns,
            adminCampaignsLoading = s.adminCampaignsLoading,
            campaignStatusFilter = s.campaignStatusFilter,
            rejectDialogCampaignId = s.rejectDialogCampaignId,
            rejectReasonInput = s.rejectReasonInput,
            campaignDecisionKeys = s.campaignDecisionKeys,
            selectedCampaignId = s.selectedCampaignId,
            campaignReviewLoading = s.campaignReviewLoading,
            campaignReview = s.campaignReview,
            campaignReviewStats = s.campaignReviewStats,
            campaignReviewEvents = s.campaignReviewEvents,
            campaignReviewNotes = s.campaignReviewNotes,
            campaignReviewNoteInput = s.campaignReviewNoteInput,
            admins = s.admins,
            adminsLoading = s.adminsLoading,
            auditLogs = s.auditLogs,
            auditLogsLoading = s.auditLogsLoading
        )
    }
}
