/*
 * Implements the PushPollWorker assisted factory by forwarding each create call to a
 * PushPollWorker_Factory, which adds the injected dependencies. The two static methods each wrap
 * one new implementation in an InstanceFactory, so the provider they return hands back that same
 * object on every call.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class PushPollWorker_AssistedFactory_Impl implements PushPollWorker_AssistedFactory {
  private final PushPollWorker_Factory delegateFactory;

  PushPollWorker_AssistedFactory_Impl(PushPollWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PushPollWorker create(Context appContext, WorkerParameters workerParams) {
    // The context and parameters pass through unchanged; the delegate supplies the remaining
    // constructor arguments.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<PushPollWorker_AssistedFactory> create(
      PushPollWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PushPollWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same result as create, but typed as dagger.internal.Provider instead of javax.inject.Provider.
   */
  public static dagger.internal.Provider<PushPollWorker_AssistedFactory> createFactoryProvider(
      PushPollWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PushPollWorker_AssistedFactory_Impl(delegateFactory));
  }
}
