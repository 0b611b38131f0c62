package com.raldenor.feature.customercabinet

/** What the single screen currently shows. */
enum class SimpleView { PRACTICE, LIVE, BOOTSTRAP, CATALOG_ERROR, NO_MARKETS, MARKET_UNAVAILABLE }
