/*
 * Creates CacheCleaner from five cached-data DAOs: profile, balance, gamification, referral and
 * wallet. Each DAO is held as a Provider and resolved only when get runs. get passes the five
 * resolved DAOs to newInstance, which calls the constructor in the same order. The five types are
 * all distinct, so the compiler rejects any misordered argument.
 */
package com.raldenor.core.data.cache;

import com.raldenor.core.data.room.dao.CachedBalanceDao;
import com.raldenor.core.data.room.dao.CachedGamificationDao;
import com.raldenor.core.data.room.dao.CachedProfileDao;
import com.raldenor.core.data.room.dao.CachedReferralDao;
import com.raldenor.core.data.room.dao.CachedWalletDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheCleaner_Factory implements Factory<CacheCleaner> {
  /**
   * All five Provider fields are set once in the constructor and never reassigned. Each one is
   * read only inside get.
   */
  private final Provider<CachedProfileDao> profileDaoProvider;

  private final Provider<CachedBalanceDao> balanceDaoProvider;

  private final Provider<CachedGamificationDao> gamificationDaoProvider;

  private final Provider<CachedReferralDao> referralDaoProvider;

  private final Provider<CachedWalletDao> walletDaoProvider;

  public CacheCleaner_Factory(Provider<CachedProfileDao> profileDaoProvider,
      Provider<CachedBalanceDao> balanceDaoProvider,
      Provider<CachedGamificationDao> gamificationDaoProvider,
      Provider<CachedReferralDao> referralDaoProvider,
      Provider<CachedWalletDao> walletDaoProvider) {
    this.profileDaoProvider = profileDaoProvider;
    this.balanceDaoProvider = balanceDaoProvider;
    this.gamificationDaoProvider = gamificationDaoProvider;
    this.referralDaoProvider = referralDaoProvider;
    this.walletDaoProvider = walletDaoProvider;
  }

  @Override
  public CacheCleaner get() {
    // Java resolves the Providers left to right: profile, balance, gamification, referral, then
    // wallet. A failure in any one of them stops construction before the later DAOs are fetched,
    // and each successful call returns a new CacheCleaner.
    return newInstance(profileDaoProvider.get(), balanceDaoProvider.get(), gamificationDaoProvider.get(), referralDaoProvider.get(), walletDaoProvider.get());
  }

  public static CacheCleaner_Factory create(Provider<CachedProfileDao> profileDaoProvider,
      Provider<CachedBalanceDao> balanceDaoProvider,
      Provider<CachedGamificationDao> gamificationDaoProvider,
      Provider<CachedReferralDao> referralDaoProvider,
      Provider<CachedWalletDao> walletDaoProvider) {
    // Passes the five Providers through unchanged. Nothing is resolved until get is called on the
    // returned factory.
    return new CacheCleaner_Factory(profileDaoProvider, balanceDaoProvider, gamificationDaoProvider, referralDaoProvider, walletDaoProvider);
  }

  public static CacheCleaner newInstance(CachedProfileDao profileDao, CachedBalanceDao balanceDao,
      CachedGamificationDao gamificationDao, CachedReferralDao referralDao,
      CachedWalletDao walletDao) {
    return new CacheCleaner(profileDao, balanceDao, gamificationDao, referralDao, walletDao);
  }
}
