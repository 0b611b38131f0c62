/*
 * Implements the worker's assisted factory by passing both run-time arguments to a
 * WifiWatchWorker_Factory, which constructs the worker. The Impl carries no state of its own apart
 * from that delegate.
 */
package com.raldenor.feature.networkprovider;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class WifiWatchWorker_AssistedFactory_Impl implements WifiWatchWorker_AssistedFactory {
  private final WifiWatchWorker_Factory delegateFactory;

  WifiWatchWorker_AssistedFactory_Impl(WifiWatchWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WifiWatchWorker create(Context context, WorkerParameters workerParams) {
    // Each call yields a new worker, because the delegate's get() calls the constructor every
    // time.
    return delegateFactory.get(context, workerParams);
  }

  /**
   * Both static create methods wrap a fresh Impl in InstanceFactory, whose provider returns that
   * one Impl on every get(). The two differ only in the Provider type they return.
   */
  public static Provider<WifiWatchWorker_AssistedFactory> create(
      WifiWatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WifiWatchWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WifiWatchWorker_AssistedFactory> createFactoryProvider(
      WifiWatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WifiWatchWorker_AssistedFactory_Impl(delegateFactory));
  }
}
