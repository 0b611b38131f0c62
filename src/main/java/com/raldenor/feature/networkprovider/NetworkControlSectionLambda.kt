/*
 * Wraps the network control section's arguments in an object that Compose can call as a
 * two-argument function, forwarding every value to networkControlSectionContent.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composer

internal class NetworkControlSectionLambda(
    private val enabled: Boolean,
    private val index: Int,
    private val startTime: Long,
    private val bytes: Long,
    private val count: Int,
    private val total: Int,
    private val onChange: (Int) -> Unit,
    private val key: Int
) : Function2<Composer, Int, Unit> {
  public override fun invoke(p1: Composer, p2: Int) {
    // The Composer and Int from the runtime are passed last, after the captured values.
    networkControlSectionContent(enabled, index, startTime, bytes, count, total, onChange,
        key, p1, p2)
  }
}
