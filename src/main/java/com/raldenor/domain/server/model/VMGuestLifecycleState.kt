/*
 * Lifecycle states of a guest VM, with a case-insensitive parser for state strings read from the
 * wire.
 */
package com.raldenor.domain.server.model

enum class VMGuestLifecycleState {
    Provisioning,
    Active,
    Suspended,
    Destroyed,
    Failed,
    Unknown;

    companion object {
        /**
         * Null or unlisted values give Unknown, and "requested" maps to Provisioning; for example,
         * "ACTIVE" gives Active.
         */
        fun fromWire(value: String?): VMGuestLifecycleState =
            when (value?.lowercase()) {
                "provisioning", "requested" -> Provisioning
                "active" -> Active
                "suspended" -> Suspended
                "destroyed" -> Destroyed
                "failed" -> Failed
                else -> Unknown
            }
    }
}
