/*
 * Pairs each history filter with an API value and a display label; the API value is null only for
 * ALL.
 */
package com.raldenor.feature.referral.viewmodel

enum class HistoryFilter(val apiValue: String?, val label: String) {
    ALL(null, "Все"),
    FINISHED("finished", "Завершён"),
    EXPIRED("expired", "Истёк"),
    CANCELLED("cancelled", "Отменён")
}
