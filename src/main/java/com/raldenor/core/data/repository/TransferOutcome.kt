/*
 * Defines three fixed outcome constants that repository code returns for a transfer.
 */
package com.raldenor.core.data.repository

enum class TransferOutcome {
    COMPLETED,
    PENDING_APPROVAL,
    ALREADY_REGISTERED,
}
