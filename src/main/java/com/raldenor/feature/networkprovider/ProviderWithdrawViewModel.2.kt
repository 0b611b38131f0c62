package com.raldenor.feature.networkprovider

/**
 * As a const val this string is inlined into callers at compile time, so changing it needs them
 * recompiled.
 */
const val WITHDRAWALS_CLOSED_TESTING = "withdrawals_closed_testing"
