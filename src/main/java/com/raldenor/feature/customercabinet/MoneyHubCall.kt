/*
 * Suspends on the view model's moneyHubRepository and returns whatever getMoneyHub yields.
 */
package com.raldenor.feature.customercabinet

internal suspend fun WalletViewModel.moneyHubCall() = moneyHubRepository.getMoneyHub()
