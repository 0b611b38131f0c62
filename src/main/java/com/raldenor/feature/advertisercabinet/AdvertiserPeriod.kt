/*
 * Lists the three selectable time spans: today, week and month.
 */
package com.raldenor.feature.advertisercabinet

enum class AdvertiserPeriod {
    TODAY,
    WEEK,
    MONTH,
}
