/*
 * Bundles four strings that label the exchange entry and its states.
 */
package com.raldenor.feature.auth.roleselection

data class ExchangeEntryLabels(
    val title: String,
    val simpleCta: String,
    val unavailable: String,
    val retry: String,
)
