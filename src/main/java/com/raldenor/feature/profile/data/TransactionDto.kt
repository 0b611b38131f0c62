/*
 * One transaction record; description, block number and gas used are nullable, the rest required.
 */
package com.raldenor.feature.profile.data

data class TransactionDto(
    val tx_hash: String,
    val type: String,
    val amount: String,
    val timestamp: String,
    val status: String,
    val description: String?,
    val block_number: Long?,
    val gas_used: String?,
)
