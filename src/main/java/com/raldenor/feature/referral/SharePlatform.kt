/*
 * Enumerates the platform choices available for sharing in the referral feature.
 */
package com.raldenor.feature.referral

enum class SharePlatform {
    TELEGRAM, WHATSAPP, INSTAGRAM, TWITTER, COPY_LINK, SHARE_SHEET
}
