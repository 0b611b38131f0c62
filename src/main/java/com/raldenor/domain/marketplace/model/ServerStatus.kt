/*
 * Maps server status strings to enum constants; any unrecognized string is read as STOPPED instead
 * of throwing.
 */
package com.raldenor.domain.marketplace.model

enum class ServerStatus(val value: String) {
    STARTING("starting"),
    RUNNING("running"),
    STOPPED("stopped"),
    ERROR("error"),
    MIGRATING("migrating");

    companion object {
        fun fromValue(value: String): ServerStatus {
            return entries.find { it.value == value } ?: STOPPED
        }
    }
}
