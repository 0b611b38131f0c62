package com.raldenor.core.designsystem.theme

/**
 * Accent colors for the gateway/advertiser role.
 */
object PNColors {
    /**
     * Aliases of the role tokens so callers can reach them through PNColors.
     */
    val AdvertiserAccent = RoleAdvertiserAccent
    val AdvertiserAccentLight = RoleAdvertiserAccentLight
}
