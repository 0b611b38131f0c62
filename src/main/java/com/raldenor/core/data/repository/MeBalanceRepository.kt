/*
 * Single suspend read of the current balance, wrapped in a Result.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.MeBalanceDto

interface MeBalanceRepository {
    suspend fun getMeBalance(): Result<MeBalanceDto>
}
