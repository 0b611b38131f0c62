/*
 * Tabs of the investor cabinet, each paired with a lowercase string code matching its name.
 */
package com.raldenor.core.data.datastore

/**
 * Investor Cabinet tab options
 */
enum class InvestorCabinetTab(val code: String) {
    DASHBOARD("dashboard"),
    REVENUE("revenue"),
    REFERRALS("referrals"),
    PAYOUTS("payouts"),
    POOL("pool"),
    DOCS("docs"),
}
