package com.raldenor.feature.referral.memguard

internal enum class MemGuardCopyKind { RECEIVER, TRANSFER }
