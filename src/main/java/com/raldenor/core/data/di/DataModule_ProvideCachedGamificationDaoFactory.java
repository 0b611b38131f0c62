/*
 * Supplies CachedGamificationDao by handing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedGamificationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedGamificationDaoFactory implements Factory<CachedGamificationDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedGamificationDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedGamificationDao get() {
    // The database and the DAO are both looked up afresh on each call; nothing is kept between
    // calls.
    return provideCachedGamificationDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedGamificationDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedGamificationDaoFactory(dbProvider);
  }

  public static CachedGamificationDao provideCachedGamificationDao(RaldeNorDatabase db) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException, so a null
    // DAO never reaches a consumer.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedGamificationDao(db));
  }
}
