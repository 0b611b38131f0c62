/*
 * Supplies CachedContextSnapshotDao by handing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedContextSnapshotDaoFactory implements Factory<CachedContextSnapshotDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedContextSnapshotDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedContextSnapshotDao get() {
    // Nothing is cached here: every call resolves the database and asks the module for the DAO
    // again.
    return provideCachedContextSnapshotDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedContextSnapshotDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedContextSnapshotDaoFactory(dbProvider);
  }

  public static CachedContextSnapshotDao provideCachedContextSnapshotDao(RaldeNorDatabase db) {
    // checkNotNullFromProvides throws NullPointerException when the module yields null, so callers
    // of get or of this method never receive null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedContextSnapshotDao(db));
  }
}
