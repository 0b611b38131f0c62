package com.raldenor.core.data.repository

/**
 * rejection_reason'ы, при которых результат покупки позиции неоднозначен.
 */
internal val PURCHASE_AMBIGUOUS_REJECTIONS = setOf(
    "failed to purchase position",
    "purchase_failed",
)
