package com.raldenor.core.connectivity.model

/**
 * Reason for an ongoing network transition.
 */
enum class TransitionReason {
    /** Network completely lost */
    NETWORK_LOST,

    /** Quality dropped */
    QUALITY_DEGRADED,

    /** User preference changed */
    USER_PREFERENCE,

    /** Battery saver triggered the transition */
    BATTERY_SAVER,

    /** IP address changed */
    IP_CHANGED,

    /** User manually switched network */
    MANUAL_SWITCH,

    /** A better network became available */
    BETTER_NETWORK_AVAILABLE,

    /** Switched to another network */
    NETWORK_SWITCH,

    /** Connection type changed */
    TYPE_CHANGED
}
