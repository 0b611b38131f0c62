/*
 * Adapts NodeWorker_Factory to the NodeWorker_AssistedFactory interface, so Hilt can pass in the
 * two values that WorkManager supplies at run time. The two static methods wrap a single instance
 * in an InstanceFactory, so every lookup returns that same adapter.
 */
package com.raldenor.data.task.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class NodeWorker_AssistedFactory_Impl implements NodeWorker_AssistedFactory {
  private final NodeWorker_Factory delegateFactory;

  NodeWorker_AssistedFactory_Impl(NodeWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NodeWorker create(Context appContext, WorkerParameters workerParams) {
    // The context and parameters go straight to the delegate, which adds the injected
    // dependencies.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<NodeWorker_AssistedFactory> create(
      NodeWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NodeWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but returns Dagger's own Provider type.
   */
  public static dagger.internal.Provider<NodeWorker_AssistedFactory> createFactoryProvider(
      NodeWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NodeWorker_AssistedFactory_Impl(delegateFactory));
  }
}
