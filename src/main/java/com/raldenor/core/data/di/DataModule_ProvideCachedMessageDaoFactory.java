/*
 * Supplies CachedMessageDao by passing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedMessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedMessageDaoFactory implements Factory<CachedMessageDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedMessageDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedMessageDao get() {
    // Nothing is cached: every call resolves the database and requests the DAO again.
    return provideCachedMessageDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedMessageDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedMessageDaoFactory(dbProvider);
  }

  public static CachedMessageDao provideCachedMessageDao(RaldeNorDatabase db) {
    // A null result from the module triggers a NullPointerException in checkNotNullFromProvides
    // instead of being returned.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedMessageDao(db));
  }
}
