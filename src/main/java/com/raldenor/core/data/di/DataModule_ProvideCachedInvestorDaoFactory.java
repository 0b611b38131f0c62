/*
 * Supplies CachedInvestorDao by passing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedInvestorDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedInvestorDaoFactory implements Factory<CachedInvestorDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedInvestorDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedInvestorDao get() {
    // Each call resolves the database and asks the module again; this factory stores no DAO.
    return provideCachedInvestorDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedInvestorDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedInvestorDaoFactory(dbProvider);
  }

  public static CachedInvestorDao provideCachedInvestorDao(RaldeNorDatabase db) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never receive null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedInvestorDao(db));
  }
}
