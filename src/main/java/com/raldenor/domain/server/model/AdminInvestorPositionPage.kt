/*
 * Bundles a list of investor positions with a separate integer total.
 */
package com.raldenor.domain.server.model

data class AdminInvestorPositionPage(
    val items: List<AdminInvestorPositionDomain>,
    val total: Int,
)
