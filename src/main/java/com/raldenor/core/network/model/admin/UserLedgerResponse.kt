/*
 * One page of admin ledger entries; with no @SerializedName, the JSON keys must match the property
 * names exactly.
 */
package com.raldenor.core.network.model.admin

data class UserLedgerResponse(
    val entries: List<AdminLedgerEntryDto>,
    val total: Int,
    val limit: Int,
    val offset: Int,
)
