/*
 * The default id comes from System.nanoTime at creation, so BannerManager shows banners of equal
 * priority oldest first.
 */
package com.raldenor.core.common.messaging

data class BannerItem(
    val id: Long = System.nanoTime(),
    val title: String,
    val body: String = "",
    val deepLink: String? = null,
    val style: BannerStyle = BannerStyle.Info,
    val priority: BannerPriority = BannerPriority.Normal,
    val durationMs: Long = 4000,
    val iconLetter: String? = null,
)
