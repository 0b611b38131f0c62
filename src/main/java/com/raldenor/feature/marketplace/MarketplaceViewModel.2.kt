package com.raldenor.feature.marketplace

/**
 * File-private tag, so other files can declare their own TAG without clashing.
 */
private const val TAG = "MarketplaceViewModel"
