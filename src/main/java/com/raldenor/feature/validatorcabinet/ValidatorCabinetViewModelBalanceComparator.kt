package com.raldenor.feature.validatorcabinet

import com.raldenor.domain.marketplace.model.Transaction

/** Orders transactions by creation time, newest first. */
class ValidatorCabinetViewModelBalanceComparator<T> : Comparator<Transaction> {
  override fun compare(a: Transaction, b: Transaction): Int {
    // b comes before a, so the newest transaction sorts first.
    return compareValues(b.createdAt, a.createdAt)
  }
}
