/*
 * Compares reward streams by streamType alone, so two streams of the same type tie at zero.
 */
package com.raldenor.feature.validatorcabinet

import com.raldenor.core.network.model.validator.DistributedLedgerRewardStreamResponse

/** Orders reward streams by their stream type, ascending. */
class DistributedLedgerStreamTypeComparator<T> : Comparator<DistributedLedgerRewardStreamResponse> {
  override fun compare(a: DistributedLedgerRewardStreamResponse, b: DistributedLedgerRewardStreamResponse): Int {
    // compareValues applies the natural order of streamType and ranks null below any value.
    return compareValues(a.streamType, b.streamType)
  }
}
