/*
 * Runs one live order preview for the view model. It first checks that the revision and preview
 * token it was started under are still current and the session still bound, then sends the draft,
 * and checks again after the reply. It then sets the attempt to READY with a new place key, to
 * EXPIRED, or back to NONE with a reason, or it starts recovery.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrderDraft
import com.raldenor.core.data.repository.ExchangeOrdersRepository
import java.util.UUID

internal class StartLivePreviewAction(
    private val rev: Long,
    private val model: ReadOnlyOrdersViewModel,
    private val token: Long,
    private val repository: ExchangeOrdersRepository,
    private val draft: ExchangeOrderDraft,
) {
    suspend fun run() {
        // Drop the request when a newer revision or preview has superseded it.
        if (rev != model.revision || token != model.previewToken || !model.liveBound()) return
        // Each run sends new correlation and idempotency ids.
        val requestCorrelationId = UUID.randomUUID().toString()
        val idempotencyKey = "android-exchange-preview-${UUID.randomUUID()}"
        val outcome = repository.previewOrder(draft, requestCorrelationId, idempotencyKey)
        // Checked again after the reply, since an edit, reset or session change may have happened
        // while waiting.
        if (rev != model.revision || token != model.previewToken || !model.liveBound()) return
        // On failure, "exchange_attempt_pending" runs recovery, "preview_expired" marks EXPIRED,
        // and any other message becomes the reason.
        outcome.fold(
            onSuccess = { preview ->
                val readyUntil = preview.readyUntilMonoMs
                if (preview.accepted && preview.executionSupported && readyUntil != null) {
                    // Only an accepted, executable preview with a deadline gets a place key and
                    // READY, and is passed to scheduleExpiry.
                    model.livePlaceKey = "android-exchange-order-${UUID.randomUUID()}"
                    model.updateLive { it.copy(attempt = SimpleLiveAttempt.READY, reason = null, preview = preview) }
                    model.scheduleExpiry(readyUntil, rev, token, preview.previewId)
                } else {
                    // A refused preview goes back to NONE with its reason code, or "unknown" when
                    // the code is blank.
                    model.updateLive {
                        it.copy(
                            attempt = SimpleLiveAttempt.NONE,
                            reason = preview.reasonCode.ifBlank { "unknown" },
                            preview = null,
                        )
                    }
                }
            },
            onFailure = { error ->
                when (error.message) {
                    "exchange_attempt_pending" -> model.recoverLive()
                    "preview_expired" ->
                        model.updateLive { it.copy(attempt = SimpleLiveAttempt.EXPIRED, preview = null) }
                    else ->
                        model.updateLive {
                            it.copy(
                                attempt = SimpleLiveAttempt.NONE,
                                reason = error.message ?: "unknown",
                                preview = null,
                            )
                        }
                }
            },
        )
    }
}
