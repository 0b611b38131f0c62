/*
 * String values for a finance gate's state; LIMITED is the fallback when the response gives none.
 */
package com.raldenor.core.data.repository

object NetworkJournalFinanceGateState {
    const val ROADMAP = "ROADMAP"
    const val FULL = "FULL"
    const val BETA = "BETA"
    const val LIMITED = "LIMITED"
    const val BLOCKED = "BLOCKED"
}
