/*
 * Empties the cached profile, balance, gamification, referral and wallet tables through their DAOs
 * as one injected singleton. The clears run one after another in that fixed order, and if one
 * throws, the later ones do not run.
 */
package com.raldenor.core.data.cache

import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.dao.CachedProfileDao
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.data.room.dao.CachedWalletDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CacheCleaner @Inject constructor(
    private val profileDao: CachedProfileDao,
    private val balanceDao: CachedBalanceDao,
    private val gamificationDao: CachedGamificationDao,
    private val referralDao: CachedReferralDao,
    private val walletDao: CachedWalletDao,
) {
    suspend fun clearAll() {
        profileDao.clear()
        balanceDao.clear()
        gamificationDao.clear()
        referralDao.clear()
        walletDao.clear()
    }
}
