/*
 * Holds an account's kind, currency and available amount, all as plain strings.
 */
package com.raldenor.feature.customercabinet

data class WalletOtherAccountUi(
  val kind: String,
  val currency: String,
  val available: String
)
