package com.raldenor.domain.server.model

/** Action of a UFW change-log row, parsed from its wire value. */
enum class UfwAction {
    Apply,
    Probe,
    Rollback,
    Unknown;

    companion object {
        /**
         * Matching ignores case; null or any unrecognised value becomes Unknown, never an
         * exception.
         */
        fun fromWire(value: String?): UfwAction = when (value?.lowercase()) {
            "apply" -> Apply
            "probe" -> Probe
            "rollback" -> Rollback
            else -> Unknown
        }
    }
}
