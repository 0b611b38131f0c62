/*
 * Holds one immutable snapshot of an admin user's details: the user, ledger entries, referral
 * children and notes, plus separate busy flags and text inputs for balance, anonymize, note and
 * ban actions.
 */
package com.raldenor.feature.admin.screens

import com.raldenor.domain.server.model.AdminLedgerEntry
import com.raldenor.domain.server.model.AdminReferralNode
import com.raldenor.domain.server.model.AdminUser
import com.raldenor.domain.server.model.AdminUserNote

/**
 * A default instance starts with isLoading true, no user and empty lists, so loading shows before
 * data arrives; balanceOperation starts as "add".
 */
data class UserDetailsState(
    val isLoading: Boolean = true,
    val isActionLoading: Boolean = false,
    val user: AdminUser? = null,
    val ledgerEntries: List<AdminLedgerEntry> = emptyList(),
    val referralChildren: List<AdminReferralNode> = emptyList(),
    val userNotes: List<AdminUserNote> = emptyList(),
    val error: String? = null,
    val showBalanceDialog: Boolean = false,
    val balanceAmount: String = "",
    val balanceOperation: String = "add",
    val balanceReason: String = "",
    val balanceActionLoading: Boolean = false,
    val showAnonymizeDialog: Boolean = false,
    val anonymizeLoading: Boolean = false,
    val userNoteInput: String = "",
    val userNoteSubmitting: Boolean = false,
    val showBanDialog: Boolean = false,
    val banReasonInput: String = "",
    val banActionLoading: Boolean = false,
    val canBanUsers: Boolean = true
)
