/*
 * Versioned list of intent identifier strings; the version defaults to 1.
 */
package com.raldenor.core.data.idempotency

data class ExchangeTerminalIndex(
    val version: Int = 1,
    val intents: List<String>
)
