/*
 * Gson-mapped result of applying a rule: a status and a required apply change ID, plus optional
 * change IDs and error texts for a probe and a rollback.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

/**
 * The nullable fields are null whenever the reply leaves them out.
 */
data class UfwApplyResponseDto(
    @SerializedName("status") val status: String,
    @SerializedName("apply_change_id") val applyChangeId: Long,
    @SerializedName("probe_change_id") val probeChangeId: Long? = null,
    @SerializedName("rollback_change_id") val rollbackChangeId: Long? = null,
    @SerializedName("rule") val rule: String? = null,
    @SerializedName("probe_error") val probeError: String? = null,
    @SerializedName("rollback_error") val rollbackError: String? = null
)
