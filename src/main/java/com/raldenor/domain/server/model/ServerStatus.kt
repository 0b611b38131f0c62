/*
 * A when over these five states can be exhaustive because the class is sealed.
 */
package com.raldenor.domain.server.model

/**
 * Domain-level server lifecycle states.
 */
sealed class ServerStatus {
    data object Stopped : ServerStatus()
    data class Starting(val port: Int) : ServerStatus()
    /**
     * isSecure defaults to false, so omitting it reports a non-secure server.
     */
    data class Running(val port: Int, val localIp: String, val isSecure: Boolean = false) : ServerStatus()
    data class Error(val message: String) : ServerStatus()
    data object Stopping : ServerStatus()
}
