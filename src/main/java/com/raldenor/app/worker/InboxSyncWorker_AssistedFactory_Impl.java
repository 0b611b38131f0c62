/*
 * Implements the InboxSyncWorker assisted factory by forwarding each create call to an
 * InboxSyncWorker_Factory, which adds NavApi and TokenProvider. The two static methods wrap a new
 * instance in an InstanceFactory, for javax.inject callers and for Dagger callers respectively.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InboxSyncWorker_AssistedFactory_Impl implements InboxSyncWorker_AssistedFactory {
  private final InboxSyncWorker_Factory delegateFactory;

  InboxSyncWorker_AssistedFactory_Impl(InboxSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InboxSyncWorker create(Context appContext, WorkerParameters workerParams) {
    // Only the run-time context and parameters come from the caller; the delegate resolves the two
    // services on each call.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<InboxSyncWorker_AssistedFactory> create(
      InboxSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create(...) but typed as dagger.internal.Provider. Each call builds a separate
   * wrapper.
   */
  public static dagger.internal.Provider<InboxSyncWorker_AssistedFactory> createFactoryProvider(
      InboxSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
