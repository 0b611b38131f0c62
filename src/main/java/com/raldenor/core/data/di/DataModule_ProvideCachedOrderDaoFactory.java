/*
 * Supplies CachedOrderDao by passing the RaldeNorDatabase from dbProvider to DataModule.INSTANCE.
 * The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedOrderDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedOrderDaoFactory implements Factory<CachedOrderDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedOrderDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedOrderDao get() {
    // The database is resolved and the module is asked anew on each call; no DAO is kept here.
    return provideCachedOrderDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedOrderDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedOrderDaoFactory(dbProvider);
  }

  public static CachedOrderDao provideCachedOrderDao(RaldeNorDatabase db) {
    // checkNotNullFromProvides throws NullPointerException when the module yields null, so callers
    // never see null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedOrderDao(db));
  }
}
