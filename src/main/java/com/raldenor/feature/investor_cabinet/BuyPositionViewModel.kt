package com.raldenor.feature.investor_cabinet

const val BUY_PREVIEW_REQUIRED = "investor_buy_preview_required"

const val BUY_PREVIEW_UNAVAILABLE = "investor_buy_preview_unavailable"

/**
 * The two constants above are members, so checks against this set treat them as known.
 */
val BUY_KNOWN_CODES = setOf(
    "below_minimum",
    "minimum_investment",
    "allocation_exceeded",
    "insufficient_balance",
    "insufficient_pnode_gas",
    "preview_incomplete",
    "price_changed",
    "unsupported_currency",
    "price_unavailable",
    "purchase_unavailable",
    BUY_PREVIEW_REQUIRED,
    BUY_PREVIEW_UNAVAILABLE,
)
