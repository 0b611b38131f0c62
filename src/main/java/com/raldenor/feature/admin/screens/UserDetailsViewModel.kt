/*
 * Drives an admin screen for one user. It reads the user id from saved navigation state, loads the
 * user, ledger, referral children and notes from AdminRepository, and publishes them as one
 * StateFlow. The UI sends UserDetailsIntent values to onIntent, which either edits dialog and
 * input fields directly or launches a coroutine that calls the repository. One-time outcomes such
 * as messages and navigation go through a buffered channel exposed as effect, so each is delivered
 * to a single collector. Balance changes and anonymization reload the whole screen after success,
 * while ban, unban and note changes patch the state in place.
 */
package com.raldenor.feature.admin.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UserDetailsViewModel @Inject constructor(
    private val adminRepository: AdminRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Falls back to an empty string when the argument is absent. The init block treats empty as
     * invalid and never sends it to the repository.
     */
    private val userId: String = savedStateHandle.get<String>("userId") ?: ""

    /**
     * Single source of truth for the screen. Every change goes through update, so coroutines
     * finishing at the same time each apply their copy to the latest value.
     */
    private val _state = MutableStateFlow(UserDetailsState())
    val state: StateFlow<UserDetailsState> = _state.asStateFlow()

    /**
     * Buffered so that send from launched coroutines does not suspend while no collector is
     * attached, up to the buffer capacity.
     */
    private val _effect = Channel<UserDetailsEffect>(Channel.BUFFERED)
    val effect: Flow<UserDetailsEffect> = _effect.receiveAsFlow()

    init {
        // A missing user id cannot be loaded; report it instead
        if (userId.isEmpty()) {
            // The error goes into both state and effect: the state keeps it shown after
            // recomposition, and the effect raises a one-time message.
            _state.update { it.copy(isLoading = false, error = "Invalid user ID") }
            viewModelScope.launch { _effect.send(UserDetailsEffect.ShowError("Invalid user ID")) }
        } else {
            loadUserDetails()
        }
    }

    fun onIntent(intent: UserDetailsIntent) {
        when (intent) {
            is UserDetailsIntent.Refresh -> loadUserDetails()
            is UserDetailsIntent.ToggleBan -> {
                // ToggleBan does nothing until a user has loaded. A banned user is unbanned at
                // once with no dialog. Otherwise the ban dialog opens with an empty reason, so a
                // previous entry is not reused.
                val user = _state.value.user ?: return
                if (user.isBanned) {
                    unbanUser()
                } else {
                    _state.update { it.copy(showBanDialog = true, banReasonInput = "") }
                }
            }
            is UserDetailsIntent.GoBack -> {
                // Effects are sent from a coroutine because Channel.send is a suspending call.
                viewModelScope.launch { _effect.send(UserDetailsEffect.NavigateBack) }
            }
            // Balance dialog
            is UserDetailsIntent.ShowBalanceDialog -> {
                // Opening the dialog resets all three inputs. The operation defaults to "add", and
                // submitBalanceChange treats any value other than "subtract" as adding.
                _state.update {
                    it.copy(
                        showBalanceDialog = true,
                        balanceAmount = "",
                        balanceOperation = "add",
                        balanceReason = ""
                    )
                }
            }
            is UserDetailsIntent.HideBalanceDialog -> {
                // Hiding also clears the loading flag. A request already in flight still completes
                // and may then close the dialog or report its result.
                _state.update { it.copy(showBalanceDialog = false, balanceActionLoading = false) }
            }
            is UserDetailsIntent.UpdateBalanceAmount -> {
                _state.update { it.copy(balanceAmount = intent.amount) }
            }
            is UserDetailsIntent.UpdateBalanceOperation -> {
                _state.update { it.copy(balanceOperation = intent.operation) }
            }
            is UserDetailsIntent.UpdateBalanceReason -> {
                _state.update { it.copy(balanceReason = intent.reason) }
            }
            is UserDetailsIntent.SubmitBalanceChange -> {
                submitBalanceChange()
            }
            // Notes
            is UserDetailsIntent.UpdateUserNote -> {
                _state.update { it.copy(userNoteInput = intent.value) }
            }
            is UserDetailsIntent.SubmitUserNote -> {
                submitUserNote()
            }
            is UserDetailsIntent.ShowAnonymizeDialog -> {
                _state.update { it.copy(showAnonymizeDialog = true) }
            }
            is UserDetailsIntent.HideAnonymizeDialog -> {
                _state.update { it.copy(showAnonymizeDialog = false, anonymizeLoading = false) }
            }
            is UserDetailsIntent.ConfirmAnonymize -> anonymizeUser()
            // Ban
            is UserDetailsIntent.ShowBanDialog -> {
                _state.update { it.copy(showBanDialog = true, banReasonInput = "") }
            }
            is UserDetailsIntent.HideBanDialog -> {
                _state.update { it.copy(showBanDialog = false, banActionLoading = false) }
            }
            is UserDetailsIntent.UpdateBanReason -> {
                _state.update { it.copy(banReasonInput = intent.reason) }
            }
            is UserDetailsIntent.ConfirmBan -> confirmBanUser()
            // Inbox navigation
            is UserDetailsIntent.NavigateToInbox -> {
                viewModelScope.launch {
                    _effect.send(UserDetailsEffect.NavigateToInbox(userId))
                }
            }
        }
    }

    private fun loadUserDetails() {
        viewModelScope.launch {
            // Clears any earlier error at the start of each load, including a Refresh after a
            // failure.
            _state.update { it.copy(isLoading = true, error = null) }

            // Load user info (critical - fail if this fails)
            when (val result = adminRepository.getUserById(userId)) {
                is Result.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message ?: "Failed to load user"
                        )
                    }
                    // On failure, data from an earlier successful load stays in state beside the
                    // error.
                    _effect.send(UserDetailsEffect.ShowError(result.error.message ?: "Failed to load user"))
                    return@launch
                }
                is Result.Success -> {
                    val user = result.data

                    // Track dossier view, fire and forget
                    viewModelScope.launch {
                        adminRepository.trackDossierView(userId)
                    }

                    // Load ledger
                    val ledger = when (val ledgerResult =
                        adminRepository.getUserLedger(userId, page = 1)) {
                        is Result.Success -> ledgerResult.data
                        else -> emptyList()
                    }

                    // Load referral children
                    val children = when (val childrenResult =
                        adminRepository.getUserReferralTree(userId)) {
                        is Result.Success -> childrenResult.data
                        else -> emptyList()
                    }

                    // Load notes
                    val notes = when (val notesResult =
                        adminRepository.getUserNotes(userId, 1)) {
                        is Result.Success -> notesResult.data
                        else -> emptyList()
                    }

                    // Written in one update so the UI never shows the user without the secondary
                    // lists.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            user = user,
                            ledgerEntries = ledger,
                            referralChildren = children,
                            userNotes = notes
                        )
                    }

                    // Fetch admin me to set canBanUsers
                    viewModelScope.launch {
                        val meResult = adminRepository.getAdminMe()
                        if (meResult is Result.Success) {
                            _state.update { state ->
                                state.copy(
                                    canBanUsers = meResult.data.permissions.canBanUsers
                                )
                            }
                        }
                    }
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun submitBalanceChange() {
        // The snapshot is taken before launching, so the amount, operation and reason come from
        // the moment of submit, not from later edits.
        val currentState = _state.value
        // An empty or non-numeric amount makes submit a silent no-op. Example: amount "250" with
        // operation "subtract" gives micro = -250, while "abc" returns here.
        val amount = currentState.balanceAmount.toLongOrNull() ?: return
        val micro = if (currentState.balanceOperation == "subtract") -amount else amount

        viewModelScope.launch {
            _state.update { it.copy(balanceActionLoading = true) }

            // A blank reason is replaced with a default text before sending.
            val reason = currentState.balanceReason.ifBlank { "Admin balance adjustment" }
            when (val result = adminRepository.changeUserBalance(userId, micro, reason)) {
                is Result.Success -> {
                    _state.update {
                        it.copy(balanceActionLoading = false, showBalanceDialog = false)
                    }
                    _effect.send(UserDetailsEffect.ShowSuccess("Balance updated"))
                    // Reloads everything instead of patching the balance locally. That reload also
                    // resets isLoading and refetches the permissions.
                    loadUserDetails() // Refresh to get updated balance
                }
                is Result.Error -> {
                    _state.update { it.copy(balanceActionLoading = false) }
                    _effect.send(UserDetailsEffect.ShowError("Failed to change balance: ${result.error.message}"))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun unbanUser() {
        // Returns silently when no user is loaded or the user is not banned, so no activate
        // request is sent for an active user.
        val user = _state.value.user ?: return
        if (!user.isBanned) return
        viewModelScope.launch {
            // Unban uses isActionLoading, which is separate from banActionLoading used by the ban
            // dialog.
            _state.update { it.copy(isActionLoading = true) }
            // Unbanning is toggleUser with active = true. On success the local user is patched
            // with the ban flag off and the reason cleared, with no reload.
            when (val result = adminRepository.toggleUser(userId, active = true)) {
                is Result.Success -> {
                    _state.update {
                        it.copy(
                            isActionLoading = false,
                            user = it.user?.copy(isBanned = false, banReason = null)
                        )
                    }
                    _effect.send(UserDetailsEffect.ShowSuccess("User unbanned"))
                }
                is Result.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(UserDetailsEffect.ShowError("Failed to unban: ${result.error.message}"))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun confirmBanUser() {
        // A trimmed reason is required. A blank one leaves the dialog open and sends nothing. On
        // success, the same trimmed text is stored locally as banReason.
        val reason = _state.value.banReasonInput.trim()
        if (reason.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(banActionLoading = true) }
            // Banning is the same toggleUser call with active = false plus the reason.
            when (val result = adminRepository.toggleUser(userId, active = false, reason = reason)) {
                is Result.Success -> {
                    _state.update {
                        it.copy(
                            banActionLoading = false,
                            showBanDialog = false,
                            user = it.user?.copy(isBanned = true, banReason = reason)
                        )
                    }
                    _effect.send(UserDetailsEffect.ShowSuccess("User banned"))
                }
                is Result.Error -> {
                    _state.update { it.copy(banActionLoading = false) }
                    _effect.send(UserDetailsEffect.ShowError("Failed to ban: ${result.error.message}"))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun submitUserNote() {
        // Blank or whitespace-only notes are ignored with no message, and the trimmed text is what
        // gets sent.
        val note = _state.value.userNoteInput.trim()
        if (note.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(userNoteSubmitting = true) }
            when (val result = adminRepository.addUserNote(userId, note)) {
                is Result.Success -> {
                    // The new note is put first in the list. The input is cleared only on success,
                    // so typed text survives a failed submit.
                    _state.update { s ->
                        s.copy(
                            userNoteSubmitting = false,
                            userNotes = listOf(result.data) + s.userNotes,
                            userNoteInput = ""
                        )
                    }
                    _effect.send(UserDetailsEffect.ShowSuccess("Note added"))
                }
                is Result.Error -> {
                    _state.update { it.copy(userNoteSubmitting = false) }
                    _effect.send(UserDetailsEffect.ShowError("Failed to add note: ${result.error.message}"))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun anonymizeUser() {
        val user = _state.value.user ?: return
        // A user that already has anonymizedAt set is skipped, as is the case where no user is
        // loaded.
        if (user.anonymizedAt != null) return
        viewModelScope.launch {
            _state.update { it.copy(anonymizeLoading = true) }
            // A fixed reason text is sent on every anonymization request. It cannot be edited from
            // this screen.
            when (val result = adminRepository.anonymizeUser(
                userId,
                "GDPR anonymization requested from Android admin panel",
                true
            )) {
                is Result.Success -> {
                    _state.update { it.copy(anonymizeLoading = false, showAnonymizeDialog = false) }
                    _effect.send(UserDetailsEffect.ShowSuccess("User anonymized"))
                    // Reloads so the screen shows the user's anonymized fields from the server.
                    loadUserDetails()
                }
                is Result.Error -> {
                    _state.update { it.copy(anonymizeLoading = false) }
                    _effect.send(UserDetailsEffect.ShowError("Failed to anonymize user: ${result.error.message}"))
                }
                is Result.Loading -> {}
            }
        }
    }
}
