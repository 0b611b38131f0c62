package com.raldenor.feature.advertisercabinet

/** Ad creative format. */
enum class CampaignFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE }
