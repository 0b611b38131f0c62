/*
 * Implements the InvestorSyncWorker assisted factory by forwarding each create call to an
 * InvestorSyncWorker_Factory held for its whole lifetime. The two static methods wrap a new
 * instance in an InstanceFactory; they differ only in returning a javax.inject Provider or
 * Dagger's Provider.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InvestorSyncWorker_AssistedFactory_Impl implements InvestorSyncWorker_AssistedFactory {
  private final InvestorSyncWorker_Factory delegateFactory;

  InvestorSyncWorker_AssistedFactory_Impl(InvestorSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InvestorSyncWorker create(Context appContext, WorkerParameters workerParams) {
    // The context and parameters are passed on unchanged; any injected dependencies are added by
    // the delegate's get().
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Each call builds a new wrapper, but the returned provider hands back that same wrapper every
   * time.
   */
  public static Provider<InvestorSyncWorker_AssistedFactory> create(
      InvestorSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InvestorSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Equivalent to create(...) except for the dagger.internal.Provider return type.
   */
  public static dagger.internal.Provider<InvestorSyncWorker_AssistedFactory> createFactoryProvider(
      InvestorSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InvestorSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
