/*
 * The only effect is a copy request: text tagged with identity, request number, kind and optional
 * snapshot.
 */
package com.raldenor.feature.referral.memguard

sealed interface MemGuardUiEffect {
    data class CopyText(
        val identity: MemGuardUiIdentity,
        val request: Long,
        val kind: MemGuardCopyKind,
        val text: String,
        val snapshot: MemGuardSnapshotView? = null,
    ) : MemGuardUiEffect
}
