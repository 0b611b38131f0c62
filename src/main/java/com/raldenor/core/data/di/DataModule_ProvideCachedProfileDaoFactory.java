/*
 * Supplies CachedProfileDao by passing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedProfileDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedProfileDaoFactory implements Factory<CachedProfileDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedProfileDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedProfileDao get() {
    // Each call resolves the database and repeats the module call; this factory holds no DAO.
    return provideCachedProfileDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedProfileDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedProfileDaoFactory(dbProvider);
  }

  public static CachedProfileDao provideCachedProfileDao(RaldeNorDatabase db) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException, so null
    // never reaches a caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedProfileDao(db));
  }
}
