/*
 * Implements the ContextSnapshotSyncWorker assisted factory by forwarding each create call to a
 * ContextSnapshotSyncWorker_Factory, which supplies the repository. The static methods wrap a new
 * instance in an InstanceFactory, typed either as a javax.inject Provider or as Dagger's Provider.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ContextSnapshotSyncWorker_AssistedFactory_Impl implements ContextSnapshotSyncWorker_AssistedFactory {
  private final ContextSnapshotSyncWorker_Factory delegateFactory;

  ContextSnapshotSyncWorker_AssistedFactory_Impl(ContextSnapshotSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ContextSnapshotSyncWorker create(Context appContext, WorkerParameters workerParams) {
    // The delegate resolves the ContextSnapshotRepository on each call, so each worker gets
    // whatever that provider returns at that moment.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<ContextSnapshotSyncWorker_AssistedFactory> create(
      ContextSnapshotSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ContextSnapshotSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Equivalent to create(...) except for the Provider type returned. Each call builds its own
   * wrapper.
   */
  public static dagger.internal.Provider<ContextSnapshotSyncWorker_AssistedFactory> createFactoryProvider(
      ContextSnapshotSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ContextSnapshotSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
