package com.raldenor.feature.customercabinet

data class WalletAssetUi(
  val assetType: String,
  val available: String,  // decimal string
  val usdPrice: String,
  val usdValue: String,
  val needsGasCta: Boolean = false
) {
  /**
   * Compares assetType exactly as given, unlike isSwapSupported, which uppercases it before the
   * lookup.
   */
  fun isTransferSupported(): Boolean = assetType in com.raldenor.feature.customercabinet.TRANSFER_SUPPORTED_ASSETS

  // Swap needs a supported asset and a positive balance.
  fun isSwapSupported(swapAssets: Set<String>): Boolean =
    assetType.uppercase() in swapAssets && (available.toDoubleOrNull() ?: 0.0) > 0
}
