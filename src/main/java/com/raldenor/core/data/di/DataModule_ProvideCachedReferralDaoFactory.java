/*
 * Supplies CachedReferralDao by passing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedReferralDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedReferralDaoFactory implements Factory<CachedReferralDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedReferralDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedReferralDao get() {
    // Nothing is cached: every call resolves the database again and asks the module for the DAO.
    return provideCachedReferralDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedReferralDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedReferralDaoFactory(dbProvider);
  }

  public static CachedReferralDao provideCachedReferralDao(RaldeNorDatabase db) {
    // checkNotNullFromProvides throws NullPointerException on a null module result, so callers get
    // a DAO or an exception, never null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedReferralDao(db));
  }
}
