/*
 * Abstraction for loading the money hub snapshot, with the outcome wrapped in a Result.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.MoneyHubResponse

interface MoneyHubRepository {
    suspend fun getMoneyHub(): Result<MoneyHubResponse>
}
