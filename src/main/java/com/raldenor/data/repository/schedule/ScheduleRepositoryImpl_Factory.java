/*
 * Supplies ScheduleRepositoryImpl instances through Dagger's Factory interface, combining a local
 * ScheduleDao with a remote ScheduleApi. get() pulls one value from each stored Provider and hands
 * both to newInstance, which runs the constructor. The public constructor and create() only store
 * the Providers without resolving them.
 */
package com.raldenor.data.repository.schedule;

import com.raldenor.core.data.room.dao.ScheduleDao;
import com.raldenor.core.network.api.ScheduleApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleRepositoryImpl_Factory implements Factory<ScheduleRepositoryImpl> {
  private final Provider<ScheduleDao> scheduleDaoProvider;

  private final Provider<ScheduleApi> scheduleApiProvider;

  public ScheduleRepositoryImpl_Factory(Provider<ScheduleDao> scheduleDaoProvider,
      Provider<ScheduleApi> scheduleApiProvider) {
    this.scheduleDaoProvider = scheduleDaoProvider;
    this.scheduleApiProvider = scheduleApiProvider;
  }

  @Override
  public ScheduleRepositoryImpl get() {
    // Java evaluates arguments left to right, so the DAO Provider is queried before the API
    // Provider on every call.
    return newInstance(scheduleDaoProvider.get(), scheduleApiProvider.get());
  }

  public static ScheduleRepositoryImpl_Factory create(Provider<ScheduleDao> scheduleDaoProvider,
      Provider<ScheduleApi> scheduleApiProvider) {
    return new ScheduleRepositoryImpl_Factory(scheduleDaoProvider, scheduleApiProvider);
  }

  public static ScheduleRepositoryImpl newInstance(ScheduleDao scheduleDao,
      ScheduleApi scheduleApi) {
    return new ScheduleRepositoryImpl(scheduleDao, scheduleApi);
  }
}
