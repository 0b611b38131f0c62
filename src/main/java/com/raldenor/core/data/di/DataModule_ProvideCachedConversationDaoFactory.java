/*
 * Supplies CachedConversationDao to the dependency graph by passing the RaldeNorDatabase from
 * dbProvider to DataModule.INSTANCE. The result is null-checked before it is returned.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.CachedConversationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideCachedConversationDaoFactory implements Factory<CachedConversationDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideCachedConversationDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedConversationDao get() {
    // Every call resolves the database again and repeats the module call. This factory stores no
    // DAO.
    return provideCachedConversationDao(dbProvider.get());
  }

  public static DataModule_ProvideCachedConversationDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideCachedConversationDaoFactory(dbProvider);
  }

  /**
   * Static so callers already holding a RaldeNorDatabase can skip the Provider. The null check
   * still applies.
   */
  public static CachedConversationDao provideCachedConversationDao(RaldeNorDatabase db) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException, so the
    // method returns either a DAO or nothing at all.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCachedConversationDao(db));
  }
}
