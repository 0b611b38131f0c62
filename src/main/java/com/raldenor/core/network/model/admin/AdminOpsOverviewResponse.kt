/*
 * Top level of the ops overview reply, pairing two Long timestamps with the grouped queue counts.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminOpsOverviewResponse(
    @SerializedName("updated_at") val updatedAt: Long,
    @SerializedName("server_time") val serverTime: Long,
    val queues: AdminOpsQueuesDto,
)
