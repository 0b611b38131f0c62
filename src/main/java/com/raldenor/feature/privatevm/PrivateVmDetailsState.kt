/*
 * An immutable snapshot that starts as loading, with no guest, no errors and no confirmation open;
 * rescue errors are held apart from the general error.
 */
package com.raldenor.feature.privatevm

import com.raldenor.domain.server.model.VMGuest

data class PrivateVmDetailsState(
    val isLoading: Boolean = true,
    val vm: VMGuest? = null,
    val error: String? = null,
    val rescueInProgress: Boolean = false,
    val rescueError: String? = null,
    val rescueRateLimitRetryAfterSec: Int? = null,
    val rescueServiceUnavailable: Boolean = false,
    val showEnableRescueConfirm: Boolean = false,
    val showDisableRescueConfirm: Boolean = false
)
