package com.raldenor.feature.advertisercabinet

/** Wallet app the user pays the top-up from. */
enum class WalletType { METAMASK, TRONLINK, ETH_OTHER }
