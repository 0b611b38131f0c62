/*
 * Groups the wallet asset rows, a total portfolio USD string, a partial flag and other-account
 * rows.
 */
package com.raldenor.feature.customercabinet

data class WalletMoneyHubView(
  val assets: List<WalletAssetUi>,
  val totalPortfolioUsd: String,
  val portfolioPartial: Boolean,
  val otherAccounts: List<WalletOtherAccountUi>
)
