/*
 * Request body carrying the last read sequence number, sent under the JSON key last_read_seq.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class MarkReadRequest(
    @SerializedName("last_read_seq") val lastReadSeq: Long,
)
