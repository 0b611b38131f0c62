/*
 * Implements the NodeHealthWorker assisted factory by forwarding to NodeHealthWorker_Factory. The
 * Context and WorkerParameters supplied at run time go straight to the delegate's get, which adds
 * the injected dependencies. Both static methods wrap a new instance in an InstanceFactory: one is
 * typed as the javax Provider and the other as Dagger's own Provider.
 */
package com.raldenor.app.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class NodeHealthWorker_AssistedFactory_Impl implements NodeHealthWorker_AssistedFactory {
  private final NodeHealthWorker_Factory delegateFactory;

  NodeHealthWorker_AssistedFactory_Impl(NodeHealthWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NodeHealthWorker create(Context appContext, WorkerParameters workerParams) {
    // Each call builds a new worker, and the delegate reads its providers again for it.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<NodeHealthWorker_AssistedFactory> create(
      NodeHealthWorker_Factory delegateFactory) {
    // InstanceFactory returns this same impl object on every get().
    return InstanceFactory.create(new NodeHealthWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<NodeHealthWorker_AssistedFactory> createFactoryProvider(
      NodeHealthWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NodeHealthWorker_AssistedFactory_Impl(delegateFactory));
  }
}
