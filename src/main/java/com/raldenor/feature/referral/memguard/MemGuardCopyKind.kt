/*
 * Two-value enum that tells a receiver copy from a transfer copy.
 */
package com.raldenor.feature.referral.memguard

enum class MemGuardCopyKind { RECEIVER, TRANSFER }
