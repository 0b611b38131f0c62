package com.raldenor.feature.referral.memguard

/**
 * Equality and hashCode include the four function properties, which compare by reference, so two
 * instances with identical strings but separately created lambdas are never equal; copy() keeps
 * the same lambdas and stays equal.
 */
data class MemGuardLabels(
    val title: String,
    val intro: String,
    val back: String,
    val windows: String,
    val transfer: String,
    val windowsNote: String,
    val available: String,
    val issued: String,
    val reserved: String,
    val unknown: String,
    val updated: String,
    val check: String,
    val signIn: String,
    val amount: String,
    val calculate: String,
    val quote: String,
    val baseNew: String,
    val bonusNew: String,
    val totalNew: String,
    val carry: String,
    val availableAfter: String,
    val quoteStale: String,
    val network: String,
    val token: String,
    val ownWallet: String,
    val receiver: String,
    val copyAddress: String,
    val copied: String,
    val transferCopied: String,
    val manualCopy: String,
    val close: String,
    val walletNeeded: String,
    val openWallet: String,
    val history: String,
    val noPayments: String,
    val more: String,
    val result: String,
    val paid: String,
    val carryBefore: String,
    val carryAfter: String,
    val rulesVersion: String,
    val accumulation: (String, String) -> String,
    val confirmations: (String, String) -> String,
    val bonusRate: (String) -> String,
    val notice: (MemGuardNotice) -> String
)
