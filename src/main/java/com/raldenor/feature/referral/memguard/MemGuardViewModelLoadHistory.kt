/*
 * Fetches one history page for an identity and merges it into UI state, storing the page's account
 * version and next cursor. Each step compares request with historyRequest, so a superseded call
 * changes nothing. Conflicts, version changes or pending refreshes restart from the first page,
 * replacing the list instead of appending.
 */
package com.raldenor.feature.referral.memguard

import com.raldenor.domain.referral.model.MemGuardReferralException
import java.util.concurrent.CancellationException

internal suspend fun MemGuardViewModel.loadHistoryPage(
    reload: Boolean,
    id: MemGuardUiIdentity,
    next: String?,
    request: Long,
    expectedVersion: String?
) {
    var resetAfterStaleLicense = reload
    try {
        val page = try {
            readHistoryPage(id, next)
        } catch (error: MemGuardReferralException) {
            // On a continuation read, a conflict becomes null so the restart below handles it; a
            // reload rethrows it.
            if (!reload && ownedVersionConflict(error, id)) null else throw error
        }
        if (page != null && (!requireOwner(id, page.userId) || request != historyRequest)) return
        var resolved = page
        // A missing page, a changed account version or a pending refresh restarts the history from its first page.
        if (!resetAfterStaleLicense && (resolved == null || resolved.accountVersion != expectedVersion ||
                mutableState.value.historyRefreshNeeded)
        ) {
            invalidateHistory(id)
            resolved = readHistoryPage(id, null)
            // The restarted first page replaces the current rows instead of extending them.
            resetAfterStaleLicense = true
        }
        val loaded = resolved ?: return
        // Checked again because the restart read may return another owner or finish after a newer
        // request.
        if (!requireOwner(id, loaded.userId) || request != historyRequest) return
        historyVersion = loaded.accountVersion
        cursor = loaded.nextCursor
        val rows = loaded.items.map { receipt ->
            MemGuardPaymentRow(
                id = receipt.paymentId,
                acceptedAt = receipt.acceptedAt,
                amountRaw = receipt.amountRaw,
                notice = memGuardPaymentNotice(receipt.status),
                receiptId = receipt.receiptId
            )
        }
        update(id) {
            val list = (if (resetAfterStaleLicense) rows else it.history + rows)
                .distinctBy { row -> row.id }
            it.copy(
                history = list,
                hasMoreHistory = loaded.nextCursor != null,
                historyLoaded = true,
                historyRefreshNeeded = false,
                historyNotice = null
            )
        }
    } catch (error: CancellationException) {
        // Cancellation must propagate, not show up as a history error.
        throw error
    } catch (error: Exception) {
        // Only a current, unsuperseded call reports failure, and a refresh is also flagged if
        // nothing has loaded yet.
        if (current(id) && request == historyRequest) {
            update(id) {
                it.copy(
                    historyRefreshNeeded = it.historyRefreshNeeded || !it.historyLoaded,
                    historyNotice = readFailureNotice(error)
                )
            }
        }
    } finally {
        // An older call that finishes late must not clear a newer call's loading flag.
        if (request == historyRequest) {
            update(id) { it.copy(historyLoading = false) }
        }
    }
}
