/*
 * BannerManager shows banners with a higher weight first.
 */
package com.raldenor.core.common.messaging

enum class BannerPriority(val weight: Int) {
    Normal(0),
    High(1),
    Urgent(2),
}
