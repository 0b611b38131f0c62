package com.raldenor.domain.server.model

/**
 * UFW change-log statuses, parsed from their wire values (`applied`,
 * `probe_ok`, `probed_failed_rolled_back`, `rolled_back`, `failed`).
 *
 * Do NOT collapse `ProbedFailedRolledBack` into `RolledBack` — they're a
 * required distinction: the probe-fail-then-rollback chain is the
 * auto-rollback guarantee, and a UI that conflates it can't render the
 * right toast/notification.
 */
enum class UfwRuleStatus {
    Applied,
    ProbeOk,
    ProbedFailedRolledBack,
    RolledBack,
    Failed,
    Unknown;

    /**
     * Only ProbedFailedRolledBack counts; a plain RolledBack is not an auto-rollback.
     */
    val isAutoRollback: Boolean get() = this == ProbedFailedRolledBack

    companion object {
        /**
         * Accepts both probe_ok and probed_ok; matching ignores case, and null or unrecognised
         * values become Unknown.
         */
        fun fromWire(value: String?): UfwRuleStatus = when (value?.lowercase()) {
            "applied" -> Applied
            "probe_ok", "probed_ok" -> ProbeOk
            "probed_failed_rolled_back" -> ProbedFailedRolledBack
            "rolled_back" -> RolledBack
            "failed" -> Failed
            else -> Unknown
        }
    }
}
