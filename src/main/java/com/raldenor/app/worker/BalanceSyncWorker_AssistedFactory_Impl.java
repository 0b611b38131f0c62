/*
 * Implements the BalanceSyncWorker assisted factory by forwarding each create call to a
 * BalanceSyncWorker_Factory, which adds the injected dependencies. The two static methods each
 * wrap a new instance in an InstanceFactory. One is typed as a javax.inject Provider and the other
 * as Dagger's own Provider, so each kind of caller gets a provider that returns that same wrapper.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BalanceSyncWorker_AssistedFactory_Impl implements BalanceSyncWorker_AssistedFactory {
  private final BalanceSyncWorker_Factory delegateFactory;

  BalanceSyncWorker_AssistedFactory_Impl(BalanceSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BalanceSyncWorker create(Context appContext, WorkerParameters workerParams) {
    // The context and parameters are passed on unchanged; the delegate resolves the four injected
    // services for this call.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<BalanceSyncWorker_AssistedFactory> create(
      BalanceSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BalanceSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Gives the same result as create(...) but is typed as dagger.internal.Provider. Each call
   * builds a separate wrapper around the delegate.
   */
  public static dagger.internal.Provider<BalanceSyncWorker_AssistedFactory> createFactoryProvider(
      BalanceSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BalanceSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
