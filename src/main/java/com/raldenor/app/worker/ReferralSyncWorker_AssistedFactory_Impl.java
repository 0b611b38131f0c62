/*
 * Implements the ReferralSyncWorker assisted factory by forwarding each create call to a
 * ReferralSyncWorker_Factory, which adds the referral API, DAO and token provider. The two static
 * methods each wrap one new implementation in an InstanceFactory, so the provider they return
 * gives back that same object on every call.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ReferralSyncWorker_AssistedFactory_Impl implements ReferralSyncWorker_AssistedFactory {
  private final ReferralSyncWorker_Factory delegateFactory;

  ReferralSyncWorker_AssistedFactory_Impl(ReferralSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ReferralSyncWorker create(Context appContext, WorkerParameters workerParams) {
    // Only the context and parameters come from the caller; everything else comes from the
    // delegate's providers.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<ReferralSyncWorker_AssistedFactory> create(
      ReferralSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ReferralSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same result as create, but typed as dagger.internal.Provider instead of javax.inject.Provider.
   */
  public static dagger.internal.Provider<ReferralSyncWorker_AssistedFactory> createFactoryProvider(
      ReferralSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ReferralSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
