/*
 * Gson maps one node's work: an optional profile plus optional lists of storage, validation,
 * availability-challenge and restore items, each read from its snake_case key.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so callers must handle a missing key or JSON null as no profile or
 * no items.
 */
data class DistributedLedgerNodeWorkResponse(
    @SerializedName("profile") val profile: DistributedLedgerProfileResponse?,
    @SerializedName("storage_assignments") val storageAssignments: List<DistributedLedgerStorageAssignmentResponse>?,
    @SerializedName("validation_assignments") val validationAssignments: List<DistributedLedgerValidationAssignmentResponse>?,
    @SerializedName("availability_challenges") val availabilityChallenges: List<DistributedLedgerChallengeResponse>?,
    @SerializedName("restore_requests") val restoreRequests: List<DistributedLedgerRestoreRequestViewResponse>?,
)
