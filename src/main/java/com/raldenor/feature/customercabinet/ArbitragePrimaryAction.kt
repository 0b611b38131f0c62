/*
 * Primary arbitrage action mode: either claim or disabled.
 */
package com.raldenor.feature.customercabinet

internal enum class ArbitragePrimaryAction { Claim, Disabled }
