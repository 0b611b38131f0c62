/*
 * Hands out CachedBalanceDao to the dependency graph. A null from the module stops the lookup
 * instead of letting null reach a consumer.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedBalanceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CachedBalanceDao by asking DataModule for it with the RaldeNorDatabase from
 * dbProvider.
 */
public final class DataModule_ProvideCachedBalanceDaoFactory implements Factory<CachedBalanceDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedBalanceDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedBalanceDao get() {
    // Each call resolves the database again and repeats the module call. No DAO is kept in this
    // factory.
    return provideCachedBalanceDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedBalanceDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedBalanceDaoFactory(dbProvider);
  }

  public static CachedBalanceDao provideCachedBalanceDao(RaldeNorDatabase db) {
    // If provideCachedBalanceDao returns null, checkNotNullFromProvides throws
    // NullPointerException at this point, before any consumer sees a null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedBalanceDao(db));
  }
}
