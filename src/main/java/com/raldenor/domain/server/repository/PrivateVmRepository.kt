package com.raldenor.domain.server.repository

import com.raldenor.domain.server.model.UfwApplyResult
import com.raldenor.domain.server.model.UfwChange
import com.raldenor.domain.server.model.VMGuest

/**
 * Domain-layer contract for the user's own VMs.
 */
interface PrivateVmRepository {
    /** Lists the user's VMs. */
    suspend fun listMyVMs(): Result<List<VMGuest>>

    /** Fetches the details of a single VM. */
    suspend fun getVMDetails(guestId: String): Result<VMGuest>

    /** Enables rescue mode on the VM. */
    suspend fun enableRescue(guestId: String): Result<VMGuest>

    /** Disables rescue mode on the VM. */
    suspend fun disableRescue(guestId: String): Result<VMGuest>

    /**
     * Reads the UFW change history of the VM, at most [limit]
     * entries (default 10).
     */
    suspend fun ufwHistory(
        guestId: String,
        limit: Int = 10,
    ): Result<List<UfwChange>>

    /**
     * Applies a UFW rule to the VM.
     */
    suspend fun applyUfwRule(
        guestId: String,
        rule: String,
        strictProbe: Boolean,
    ): Result<UfwApplyResult>
}
