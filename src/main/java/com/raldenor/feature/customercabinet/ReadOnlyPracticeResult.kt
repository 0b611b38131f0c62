/*
 * Holds a confirmed practice draft and the reference it was drawn against.
 */
package com.raldenor.feature.customercabinet

data class ReadOnlyPracticeResult(
    val marketSymbol: String?,
    val draft: ReadOnlyOrderDraft,
    val referencePrice: String?,
    val illustrative: Boolean,
)
