/*
 * Immutable snapshot of the private VM list, starting in loading with no VMs and no error.
 */
package com.raldenor.feature.privatevm

import com.raldenor.domain.server.model.VMGuest

data class PrivateVmListState(
    val isLoading: Boolean = true,
    val vms: List<VMGuest> = emptyList(),
    val error: String? = null
)
