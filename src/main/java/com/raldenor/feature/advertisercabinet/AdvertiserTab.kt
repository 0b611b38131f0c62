/*
 * Lists the five cabinet sections, in declaration order, dashboard through billing.
 */
package com.raldenor.feature.advertisercabinet

enum class AdvertiserTab {
    DASHBOARD,
    CAMPAIGNS,
    AUDIENCE,
    FORMATS,
    BILLING,
}
