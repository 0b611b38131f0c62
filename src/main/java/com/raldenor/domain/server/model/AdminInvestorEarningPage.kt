/*
 * Bundles a list of earning records with a separate integer total.
 */
package com.raldenor.domain.server.model

data class AdminInvestorEarningPage(
    val items: List<AdminInvestorEarningDomain>,
    val total: Int,
)
