/*
 * Supplies AdvertiserCampaignDao by passing the RaldeNorDatabase from dbProvider to
 * DataModule.INSTANCE. Before the result reaches any consumer, it is checked for null.
 */
package com.raldenor.core.data.di;

import com.raldenor.core.data.room.RaldeNorDatabase;
import com.raldenor.core.data.room.dao.AdvertiserCampaignDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideAdvertiserCampaignDaoFactory implements Factory<AdvertiserCampaignDao> {
  private final Provider<RaldeNorDatabase> dbProvider;

  public DataModule_ProvideAdvertiserCampaignDaoFactory(Provider<RaldeNorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AdvertiserCampaignDao get() {
    // The database is resolved on every call, and the module is asked again each time. Whether the
    // same DAO comes back depends on DataModule.
    return provideAdvertiserCampaignDao(dbProvider.get());
  }

  public static DataModule_ProvideAdvertiserCampaignDaoFactory create(
      Provider<RaldeNorDatabase> dbProvider) {
    return new DataModule_ProvideAdvertiserCampaignDaoFactory(dbProvider);
  }

  public static AdvertiserCampaignDao provideAdvertiserCampaignDao(RaldeNorDatabase db) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so no
    // caller ever receives a null DAO.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideAdvertiserCampaignDao(db));
  }
}
